/*
 * Requests Android runtime permissions from an activity or fragment and hands the results to
 * IPermissionCallback.dealPermissionsRequest. From API 23 up, requestPermission asks only for the
 * permissions not yet granted. It records a mission whose request code has their bit codes ORed
 * in, and onRequestPermissionsResult uses that code to rebuild results for the full original list.
 * showPermissionDialog then either calls back at once or first shows a dialog that points to app
 * settings. A SharedPreferences bitmask remembers permissions the user chose not to be asked about
 * again. Missions sit in a static list shared by all callers, and each is consumed by the one
 * result that echoes its code.
 */
package basic.common.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import basic.common.util.AndroidSysUtil;
import basic.common.widget.view.LXDialog;

import java.util.ArrayList;

/**
 * @ClassName: PermissionManager
 * @Description: 管理权限的申请及界面的显示
 */
public class PermissionManager implements IPermissionEnum {
    /**
     * SharedPreferences file and key that hold an int bitmask of the request codes of permissions
     * the user chose never to be asked about again.
     */
    private static final String SP_NAME = "link5_permission_manager_sp";
    private static final String KEY = "permissions";

    /**
     * @param activity        activity 一般只需要传activity即可，在某些Fragment中Activity不可得到权限操作的结果，则需要传入oriFragment
     * @param oriFragment     如果传入的此项，则优先在传入的fragment中得到权限操作回调结果；如果传入非空值，则activity仅仅用于权限的操作
     * @param oriRequestCode  权限申请请求值
     * @param oriPermissionArr 权限数据
     * @Description: 申请权限。
     * 如果已经全部获得权限，立即回调；
     * 如果是API23以下自动回调；
     * 该方法无返回值，需要重载onRequestPermissionsResult方法，只要调用了requestPermission，onRequestPermissionsResult一定会被回调。
     * 回调中，就能得到指定权限的结果了。
     */
    public static void requestPermission(@NonNull Activity activity, Fragment oriFragment, int oriRequestCode, PERMISSION... oriPermissionArr) {
        boolean[] isHasPermission = new boolean[oriPermissionArr.length];
        String[] permissions = new String[oriPermissionArr.length];
        for (int i = 0; i < oriPermissionArr.length; i++) {
            permissions[i] = oriPermissionArr[i].getMenifestStr();
        }
        // needCheckDangerousPermissionForAPI23 is false only below API 23. There the full list
        // goes straight to the system with the caller's own code and no mission is recorded, so
        // onRequestPermissionsResult finds no mission and reports the results as delivered.
        if (!PermissionManager.needCheckDangerousPermissionForAPI23()) {
            if (oriFragment == null) {
                ActivityCompat.requestPermissions(activity, permissions, oriRequestCode);
            } else {
                oriFragment.requestPermissions(permissions, oriRequestCode);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int requestCode = oriRequestCode;
            boolean isRealRequest = false;
            String indexStr = "";
            // Collects the indexes of ungranted permissions as a comma-separated string and ORs
            // each one's request code into requestCode. Example: original code 16, with ungranted
            // permissions at positions 0 and 2 whose codes are 1 and 4, gives requestCode 21 and
            // indexStr "0,2,".
            for (int i = 0; i < oriPermissionArr.length; i++) {
                int code = activity.checkSelfPermission(oriPermissionArr[i].menifestStr);
                if (code != PackageManager.PERMISSION_GRANTED) {
                    isRealRequest = true;
                    requestCode |= oriPermissionArr[i].getRequestCode();
                    indexStr += i + ",";
                }
                isHasPermission[i] = code == PackageManager.PERMISSION_GRANTED ? true : false;
            }
            if (isRealRequest) {
                if (!TextUtils.isEmpty(indexStr)) {
                    // split drops the trailing empty entry, so "0,2," yields two indexes and
                    // permissions is rebuilt with only the ungranted ones.
                    String[] indexs = indexStr.split(",");
                    permissions = new String[indexs.length];
                    for (int i = 0; i < indexs.length; i++) {
                        permissions[i] = oriPermissionArr[Integer.parseInt(indexs[i])].menifestStr;
                    }

                    // The mission links the combined code that the system echoes back to the
                    // caller's original code and full permission list, so reverseOriPermission can
                    // report on every permission first asked for.
                    PermissionRequestMission mission = new PermissionRequestMission();
                    mission.requestCode = requestCode;
                    mission.oriRequestCode = oriRequestCode;
                    mission.oriPermissionArr = oriPermissionArr;
                    appendMission(mission);
                }
                if (oriFragment == null) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } else {
                    oriFragment.requestPermissions(permissions, requestCode);
                }
            } else {
                // Everything is already granted, so no system request is made;
                // showPermissionDialog sees all true and calls back immediately with the original
                // code.
                showPermissionDialog(activity, oriFragment, requestCode, oriPermissionArr, isHasPermission);
            }
        }
    }

    /**
     * @param fragment          同requestPermission
     * @param requestCode       同requestPermission
     * @param permissions       在requestPermission传入的权限字符串信息
     * @param grantResults      与权限字符串相对应的int信息，每个int若为PackageManager.PERMISSION_GRANTED，则表明已获取权限
     * @Description: 在activity或fragment的onRequestPermissionsResult方法中，调用此方法。
     */
    public static void onRequestPermissionsResult(@NonNull Activity activity, Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // When findTargetPermissions returns null, the result is dropped and no callback is made.
        PERMISSION[] permissionArr = PERMISSION.findTargetPermissions(permissions);
        if (permissionArr == null) {
            return;
        }
        boolean[] isHasPermission = new boolean[permissionArr.length];
        for (int i = 0; i < permissionArr.length; i++) {
            // grantResults is read at the same index as permissionArr, so the two arrays must line
            // up.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isHasPermission[i] = true;
            } else {
                isHasPermission[i] = false;
            }
        }

        // A matching mission means the request came through requestPermission's filtered path, so
        // the report uses the original list and code instead of the filtered ones.
        if (reverseOriPermission(activity, fragment, requestCode, permissionArr, isHasPermission)) {
            return;
        }

        showPermissionDialog(activity, fragment, requestCode, permissionArr, isHasPermission);
    }

    /**
     * Restores the caller's view of a result. The mission found by the combined code supplies the
     * original code and list, and each original permission takes the grant flag of the result
     * entry with the same request code. Permissions absent from the result were granted before the
     * request, so they stay true. Example: originals A,B,C with only B requested and denied give
     * true,false,true.
     */
    private static boolean reverseOriPermission(@NonNull Activity activity, Fragment fragment, int requestCode, PERMISSION[] permissionArr, boolean[] isHasPermission) {
        PermissionRequestMission mission = findAndKillMission(requestCode);
        if (mission == null) {
            return false;
        }
        requestCode = mission.oriRequestCode;
        PERMISSION[] oriPermissionArr = mission.oriPermissionArr;
        boolean[] oriIsHasPermission = new boolean[oriPermissionArr.length];
        for (int i = 0; i < oriPermissionArr.length; i++) {
            PERMISSION oripPermission = oriPermissionArr[i];
            oriIsHasPermission[i] = true;
            for (int k = 0; k < permissionArr.length; k++) {
                PERMISSION permission = permissionArr[k];
                if (oripPermission.getRequestCode() == permission.getRequestCode()) {
                    oriIsHasPermission[i] = isHasPermission[k];
                    break;
                }
            }
        }
        showPermissionDialog(activity, fragment, requestCode, oriPermissionArr, oriIsHasPermission);
        return true;
    }

    /**
     * @Fields missionList은 오리지널 권한을 찾기 위한 미션배렬이다.
     */
    private static ArrayList<PermissionRequestMission> missionList = new ArrayList<>();

    /**
     * Guarded by missionList's monitor, like findAndKillMission, so requests and results arriving
     * on different threads don't interleave list changes.
     */
    private static void appendMission(PermissionRequestMission mission) {
        synchronized (missionList) {
            missionList.add(mission);
        }
    }

    /**
     * Removes and returns the first mission whose combined code equals requestCode, so each
     * mission answers one result. When two pending missions share a code, the older one is used
     * first. Returns null when none match.
     */
    private static PermissionRequestMission findAndKillMission(int requestCode) {
        synchronized (missionList) {
            for (int i = 0; i < missionList.size(); i++) {
                PermissionRequestMission mission = missionList.get(i);
                if (mission.requestCode == requestCode) {
                    missionList.remove(i);
                    return mission;
                }
            }
            return null;
        }
    }

    /**
     * Pending request that links the combined code sent to the system with the caller's original
     * code and permission list.
     */
    private static class PermissionRequestMission {
        int requestCode;
        int oriRequestCode;
        PERMISSION[] oriPermissionArr;
    }

    /**
     * Decides how to deliver a result. With everything granted it calls back at once. Otherwise it
     * looks for denied permissions the system will no longer prompt for, and if any exist it shows
     * a settings dialog whose dismissal delivers the callback.
     */
    private static void showPermissionDialog(final Activity activity, final Fragment fragment, final int requestCode, final PERMISSION[] permissionArr, final boolean[] isHasPermission) {
        boolean isAllGranted = true;
        for (int i = 0; i < isHasPermission.length; i++) {
            if (!isHasPermission[i]) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            dealPermissionsRequest(activity, fragment, requestCode, permissionArr, isHasPermission);
            return;
        }

        // isAllGranted is reused from here on to mean that no denied permission needs the settings
        // dialog.
        isAllGranted = true;
        int neverAskMeAgainPermissions = PermissionManager.getNeverAskMeAgainCode(activity);
        String showStr = "";
        for (int i = 0; i < permissionArr.length; i++) {
            if (!isHasPermission[i]) {
                // A permission is skipped when all bits of its request code are already in the
                // stored mask. Example: code 4 with mask 5 gives 4 & 5 = 4, so it is skipped; with
                // mask 1 it gives 0, so it is checked further.
                if ((permissionArr[i].getRequestCode() & neverAskMeAgainPermissions) != permissionArr[i].getRequestCode()) {
                    //如果勾选了不再提示，则不再显示提示
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionArr[i].menifestStr)) {
                        // Reached only when the system will not show a rationale for this denied
                        // permission; its tip, if any, is appended and the dialog becomes
                        // necessary.
                        if (!TextUtils.isEmpty(permissionArr[i].tipsWhenUserDeny)) {
                            showStr += permissionArr[i].tipsWhenUserDeny;
                        }
                        isAllGranted = false;
                    }
                }
            }
        }
        if (isAllGranted) {
            dealPermissionsRequest(activity, fragment, requestCode, permissionArr, isHasPermission);
            return;
        }

        // Without any tips a generic sentence is used, and the settings prompt is appended in
        // every case.
        if (TextUtils.isEmpty(showStr)) {
            showStr = "相关权限需要开启。";
        }
        showStr += "请在设置中开启权限。";

        LXDialog.Builder builder = new LXDialog.Builder(activity);
        // The positive button opens this app's system settings page. The negative button adds the
        // currently denied permissions to the never-ask bitmask, so later calls skip the dialog
        // for them.
        builder.setPositiveButton("去设置", new LXDialog.Builder.LXDialogInterface() {

            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, View paramAnonymousView) {
                AndroidSysUtil.toApplicationDetailSetting(activity);
            }
        }).setNegativeButton("不再询问", new LXDialog.Builder.LXDialogInterface() {

            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, View paramAnonymousView) {
                PermissionManager.neverAskMeAgain(activity, permissionArr, isHasPermission);
            }
        }).setMessage(showStr);
        LXDialog dialog = builder.create();
        // The callback waits for the dialog to be dismissed instead of being sent when the dialog
        // is shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dealPermissionsRequest(activity, fragment, requestCode, permissionArr, isHasPermission);
            }
        });
        dialog.show();
    }

    //获取不再提示的权限
    private static int getNeverAskMeAgainCode(@NonNull Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(KEY, 0);
    }

    //记录不再提示的权限code
    private static void neverAskMeAgain(@NonNull Activity activity, PERMISSION[] permissionArr, boolean[] isHasPermission) {
        // Reads, ORs and writes back the bitmask, adding each not-granted permission's request
        // code. This class never clears bits, and commit writes synchronously.
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
        int neverAskMeAgainPermissions = sp.getInt(KEY, 0);
        for (int i = 0; i < permissionArr.length; i++) {
            PERMISSION permission = permissionArr[i];
            if (!isHasPermission[i]) {
                neverAskMeAgainPermissions |= permission.getRequestCode();
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY, neverAskMeAgainPermissions);
        editor.commit();
    }

    /**
     * When both the fragment and the activity implement IPermissionCallback, both are notified,
     * fragment first; a host that implements neither gets nothing.
     */
    private static void dealPermissionsRequest(Activity activity, Fragment fragment, int requestCode, PERMISSION[] permissionArr, boolean[] isHasPermission) {
        if (fragment != null) {
            if (fragment instanceof IPermissionCallback) {
                ((IPermissionCallback) fragment).dealPermissionsRequest(requestCode, permissionArr, isHasPermission);
            }
        }
        if (activity != null) {
            if (activity instanceof IPermissionCallback) {
                ((IPermissionCallback) activity).dealPermissionsRequest(requestCode, permissionArr, isHasPermission);
            }
        }
    }

    /**
     * Returns true for an empty array.
     */
    public static boolean isAllPermissionGranted(boolean[] isHasPermission) {
        for (int i = 0; i < isHasPermission.length; i++) {
            if (!isHasPermission[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return boolean
     * @Description: 是否拥有指定权限
     */
    public static boolean hasPermission(Activity activity, PERMISSION permission) {
        // Below API 23 permissions are granted at install time, so this answers true there without
        // checking.
        if (!needCheckDangerousPermissionForAPI23()) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (activity.checkSelfPermission(permission.menifestStr) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * @return boolean
     * @Description: 是否需要检测权限，参考手机SDK版本
     */
    public static boolean needCheckDangerousPermissionForAPI23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
