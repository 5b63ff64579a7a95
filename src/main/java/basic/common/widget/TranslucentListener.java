/*
 * Callback interface whose done method reports that the window has finished turning translucent.
 */
package basic.common.widget;

/**
 * 窗口转为半透明完成的回调
 */
public interface TranslucentListener {

    void done();
}
