/*
 * Adds no behaviour to CusIMCardView; its three constructors pass context, attributes and default
 * style straight to the matching superclass constructors.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.util.AttributeSet;

public class CusVirtualHomeCard extends CusIMCardView {
    public CusVirtualHomeCard(Context context) {
        super(context);
    }

    public CusVirtualHomeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusVirtualHomeCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
