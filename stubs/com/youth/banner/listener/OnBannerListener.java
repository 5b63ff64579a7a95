/*
 * Replacement for the banner library (com.youth.banner), which no registry serves: only the
 * members this app calls. Told which image of a Banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the tapped image in the list given to Banner.setImages */
    void OnBannerClick(int position);
}
