package basic.common.widget;

/**
 * 页面转为透明(半透明窗口)完成后的回调
 */
public interface TranslucentListener {
    void done();
}
