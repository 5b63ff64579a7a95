/*
 * Callback for a plain click and for a long click that carries an id and a type.
 */
package basic.common.widget.view;

public interface OnClickEventCallback {
    public void onClick();

    public void onLongClick(int id, int type);
}
