package basic.common.base;

/**
 * Presenter基础接口(标记)
 */
public interface BasePresenter {
}
