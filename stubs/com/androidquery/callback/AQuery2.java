/*
 * Replacement for AQuery2 (com.androidquery.callback), a helper shipped inside the ad SDK, which
 * no registry serves: only the member this app calls. The app only constructs it and hands it on.
 */
package com.androidquery.callback;

import android.content.Context;

public class AQuery2 {

    private final Context context;

    public AQuery2(Context context) {
        this.context = context;
    }
}
