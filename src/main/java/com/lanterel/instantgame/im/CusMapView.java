/*
 * Shows a static map picture centred on a coordinate with one red marker, and an address line
 * below it when an address is given. All constructors chain to the three-argument one, which
 * inflates cus_map_view and finds the image and address views. createMapUrl builds the same URL as
 * show without touching any view.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.util.GlideImgManager;
import basic.common.widget.image.RoundRectImage;

import com.lanterel.instantgame.R;

public class CusMapView extends RelativeLayout {
    private Context context;
    private RoundRectImage ivMap;
    private TextView tvAddress;
    /**
     * Base query of the static map image request: a fixed 360 by 300 picture at zoom 17.
     */
    static final String BAIDU_STATICMAP_URL = "http://api.map.baidu.com/staticimage?ak=YOUR_BAIDU_MAP_AK&width=360&height=300&zoom=17";
    private boolean isLocate = false;
    private LayoutInflater layoutInflater;
    private String curAddress;

    public CusMapView(Context context) {
        this(context, (AttributeSet)null);
    }

    public CusMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        View rootView = this.layoutInflater.inflate(R.layout.cus_map_view, this);
        this.ivMap = (RoundRectImage)rootView.findViewById(R.id.iv_map);
        this.tvAddress = (TextView)rootView.findViewById(R.id.tv_address);
    }

    public ImageView getImage() {
        return this.ivMap;
    }

    public void show(double latitude, double longitude) {
        this.show(latitude, longitude, "");
    }

    public void show(double latitude, double longitude, String address) {
        // The coordinates appear twice, once as the map centre and once as the marker. For
        // example, 30.5 and 114.3 give "&center=30.5,114.3&markers=30.5,114.3".
        String markerParam = "&center=" + latitude + "," + longitude + "&markers=" + latitude + "," + longitude + "&markerStyles=m,A,0xFF0000";
        String url = "http://api.map.baidu.com/staticimage?ak=YOUR_BAIDU_MAP_AK&width=360&height=300&zoom=17" + markerParam;
        // The cast requires the view to have been created with an Activity context.
        GlideImgManager.getInstance().showImg((Activity)this.context, this.ivMap, url);
        // A null or empty address removes the address line entirely (GONE, 8) instead of showing
        // blank text.
        if (TextUtils.isEmpty(address)) {
            this.tvAddress.setVisibility(8);
        } else {
            this.tvAddress.setVisibility(0);
            this.tvAddress.setText(address);
        }

    }

    /**
     * Returns the same URL that show loads, for callers that need the link without the view.
     */
    public static String createMapUrl(double latitude, double longitude) {
        String markerParam = "&center=" + latitude + "," + longitude + "&markers=" + latitude + "," + longitude + "&markerStyles=m,A,0xFF0000";
        String url = "http://api.map.baidu.com/staticimage?ak=YOUR_BAIDU_MAP_AK&width=360&height=300&zoom=17" + markerParam;
        return url;
    }

    public TextView getTvAddress() {
        return this.tvAddress;
    }
}
