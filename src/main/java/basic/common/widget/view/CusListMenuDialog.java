/*
 * Bottom menu that shows a string array in a ListView and styles each row as hint, warning or
 * normal from a parallel int array, with an optional cancel row. A click on a non-hint row
 * dismisses the dialog and then reports the adapter and position, so the listener can read the
 * text with getItem. The inner adapter reads the dialog's items and styles directly. Both the
 * adapter and the click handler use getStyle, so they agree on which rows are inert.
 */
package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 底部弹出的列表菜单，点击一项回调后关闭
 */
public class CusListMenuDialog extends Dialog {

    /**
     * 提示行：灰色小字，不可点击
     */
    public static final int ITEM_STYLE_HINT = 0;
    /**
     * 警示操作：红字
     */
    public static final int ITEM_STYLE_WARN = -1;

    /**
     * May be null, which gives an empty list; getCount guards for null.
     */
    private String[] items;
    /**
     * Parallel to items; it may be null or shorter than items, and rows without an entry are
     * normal.
     */
    private int[] itemStyles;
    private onDialogItemClickListener positionClickListener;
    private MenuAdapter adapter;

    public CusListMenuDialog(Context context, String[] items) {
        this(context, items, true);
    }

    /**
     * @param showCancel 是否显示底部"取消"
     */
    public CusListMenuDialog(Context context, String[] items, boolean showCancel) {
        this(context, items, null, showCancel);
    }

    /**
     * @param itemStyles 每一项的样式：ITEM_STYLE_HINT 提示行，ITEM_STYLE_WARN 警示操作，其他为普通
     */
    public CusListMenuDialog(Context context, String[] items, int[] itemStyles, boolean showCancel) {
        // The content view is inflated with no parent, so the XML root's size is not applied;
        // showBottomDialog sets the window width instead.
        super(context, R.style.LXBottomDialogStyle);
        this.items = items;
        this.itemStyles = itemStyles;
        View contentView = LayoutInflater.from(context).inflate(R.layout.cus_list_menu_dialog, null);
        setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.cus_list_menu_list);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hint rows are already disabled in the adapter; this check also keeps them inert
                // if a click arrives, so they neither close the menu nor reach the listener.
                if (getStyle(position) == ITEM_STYLE_HINT) {
                    return;
                }
                // The menu is already closed when the listener runs.
                dismiss();
                if (positionClickListener != null) {
                    positionClickListener.onDialogClick(adapter, position);
                }
            }
        });

        View cancel = contentView.findViewById(R.id.cus_list_menu_cancel);
        // GONE takes no space; the cancel row only closes the menu and never calls the listener.
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Touching outside also closes the menu without any callback.
        setCanceledOnTouchOutside(true);
    }

    public void setPositionClickListener(onDialogItemClickListener listener) {
        this.positionClickListener = listener;
    }

    /**
     * 从屏幕底部弹出，宽度铺满
     */
    public void showBottomDialog() {
        // Only this method docks the window at the bottom at full width; plain show() keeps the
        // placement from the dialog style.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        show();
    }

    private int getStyle(int position) {
        // Missing styles map to 1, which matches neither HINT (0) nor WARN (-1), so those rows
        // render and click as normal. For example, three items with itemStyles {0} give one hint
        // row and then two normal rows. An array entry left unassigned is 0, so it becomes a hint
        // row.
        if (itemStyles == null || position >= itemStyles.length) {
            return 1;
        }
        return itemStyles[position];
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled rows are not treated as clickable items by the ListView.
            return getStyle(position) != ITEM_STYLE_HINT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every branch below sets both color and size; if one were
                // left out, the previous row's style would carry over.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cus_list_menu_item, parent, false);
            }
            // The root of the item layout must be a TextView, or this cast fails.
            TextView tv = (TextView) convertView;
            tv.setText(items[position]);
            int style = getStyle(position);
            if (style == ITEM_STYLE_HINT) {
                tv.setTextColor(getContext().getResources().getColor(R.color.widget_text_gray));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else if (style == ITEM_STYLE_WARN) {
                tv.setTextColor(getContext().getResources().getColor(R.color.widget_text_red));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.widget_text_dark));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            return convertView;
        }
    }

    /**
     * 菜单项点击回调
     */
    public interface onDialogItemClickListener {
        /**
         * Receives the menu's adapter, so getItem(position) returns the clicked string.
         */
        void onDialogClick(BaseAdapter adapter, int position);
    }
}
