/*
 * Shows IM rows from a cursor and leaves view types and view building to imAdapterParser, which it
 * registers itself with when constructed. For each position getView reads that row and the row
 * before it into IM objects, so the parser can compare neighbouring messages. After every data
 * change it posts an EventBus intent to refresh a blurred view. It also posts a go-to-bottom check
 * unless blockGotoBottomCheck is set.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

public class IMCursorAdapter extends BaseCursorAdapterForIM {
    protected Activity mContext;

    /**
     * When true, notifyDataSetChanged still posts the blurred-view refresh but skips the
     * go-to-bottom check. It stays set until setBlockGotoBottomCheck changes it.
     */
    protected boolean blockGotoBottomCheck = false;

    public IMCursorAdapter(long accountId, Activity context, Cursor c,
                           boolean autoRequery) {
        super(context, c);
        mContext = context;
        imAdapterParser.setBindingAdapter(this);
    }

    @Override
    public int getViewTypeCount() {
        return imAdapterParser.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_RECEIVE_NEW_IM_AND_REFRESH_BLURRED_VIEW_IF_NEEDED"));
        if(blockGotoBottomCheck){
            return;
        }
        EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_CHECK_NEED_GO_TO_BOTTOM"));
    }

    public void setBlockGotoBottomCheck(boolean blockGotoBottomCheck){
        this.blockGotoBottomCheck = blockGotoBottomCheck;
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor, as getView and getDataPosition also do, so no caller can rely
        // on the cursor's position afterwards.
        getCursor().moveToPosition(position);
        IM im = new IM(getCursor());
        return imAdapterParser.getItemViewType(im);
    }

    // -1: not found, -2: passed the position where the id would be
    @Override
    public int getDataPosition(long imId) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return -1;
        }
        // Linear scan that expects rows in ascending imid. For ids 10, 20, 30: looking for 20
        // returns 1, looking for 15 stops at index 1 with -2, and looking for 40 scans all rows
        // and returns -1. An empty cursor returns -1.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            long id = cursor.getLong(getCursor().getColumnIndex(
                    "imid"));
            if (id == imId) {
                return i;
            }
            if (imId < id) {
                return -2;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getCursor().moveToPosition(position);
        IM record = new IM(getCursor());
        IM prevRecord = null;
        // Position 0 has no earlier row, so the parser receives a null prevRecord.
        if (position - 1 >= 0) {
            getCursor().moveToPosition(position - 1);
            prevRecord = new IM(getCursor());
        }
        return imAdapterParser.getView(position, convertView, parent,
                record, prevRecord);
    }

    /**
     * Left empty because getView builds and fills views through the parser and does not call
     * bindView.
     */
    @Override
    public void bindView(View paramView, Context paramContext, Cursor paramCursor) {
    }

    /**
     * getView makes its own views through the parser, so this returns null and is not called by
     * it.
     */
    @Override
    public View newView(Context paramContext, Cursor paramCursor,
                        ViewGroup paramViewGroup) {
        return null;
    }


}
