/*
 * Builds a LinearLayout around a list of ShareUrl items. The four-argument constructor stamps a
 * positive createTime onto every item, gets a layout inflater and stores the screen width minus 50
 * pixels, then calls init. The shorter constructors pass a createTime of 0, which skips stamping,
 * and isGMView true. init and the two proceed methods have empty bodies.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ShareUrlView extends LinearLayout {
    private Context context;
    private ArrayList<ShareUrl> shareList;
    private int width;
    private LayoutInflater inflater;
    private boolean isGMView = true;

    /**
     * This constructor sets none of the fields, so context, shareList, inflater and width stay
     * unset and isGMView keeps true.
     */
    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareUrlView(Context context, ArrayList<ShareUrl> shareList) {
        this(context, shareList, 0L);
    }

    public ShareUrlView(Context context, ArrayList<ShareUrl> shareList, long createTime) {
        this(context, shareList, createTime, true);
    }

    public ShareUrlView(Context context, ArrayList<ShareUrl> shareList, long createTime, boolean isGMView) {
        super(context);
        this.isGMView = isGMView;
        this.context = context;
        this.shareList = shareList;
        // A createTime of zero or less, or a null list, leaves each item's own time unchanged.
        if ((createTime > 0L) && (this.shareList != null))
            for (int i = 0; ; ++i) {
                if (i >= this.shareList.size())
                    break;
                ((ShareUrl) this.shareList.get(i)).setCreateTime(createTime);
            }
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a display 1080 pixels wide gives a width of 1030.
        this.width = (dm.widthPixels - 50);
        init();
    }

    private void init() {
    }

    private void proceedGMView() {

    }

    private void proceedNormalView() {

    }
}
