/*
 * Gives latitude and longitude from the newest last-known fix among enabled location providers,
 * returning 0 when none is available. Each call queries the providers again, so a latitude and a
 * longitude read one after the other come from separate lookups that may pick different fixes.
 */
package basic.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置：取系统各定位源里最近一次的位置，没有时为0
 */
public class LocationHandler {

    public static double getLocationLAT(Context context) {
        Location location = getLastKnownLocation(context);
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLocationLNG(Context context) {
        Location location = getLastKnownLocation(context);
        return location == null ? 0 : location.getLongitude();
    }

    private static Location getLastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers; the fix with the latest getTime
            // wins, and on a tie the first one found is kept.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限
        }
        // Fixes read before a SecurityException are still returned; null when no provider had one.
        return best;
    }
}
