/*
 * Runs a runtime-permission request through UsesPermission and turns its outcome into either a
 * success callback or a blocking dialog. init rewrites two special action names into permission
 * names and builds an anonymous UsesPermission whose onComplete does the routing. star() checks
 * the activity and SDK levels before running it. If permissions stay finally rejected, the
 * dialog's positive button repeats init and star() on the UI thread. The negative button sends the
 * user to the home screen and ends the process.
 */
package com.raldanor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.raldanor.permission_new.UsesPermission;
import com.raldanor.permission_new.permissions.Permission;

import java.util.ArrayList;

public class Permissioner {

    /**
     * Set true only when star() actually runs the request, and reset only by the dialog's exit
     * button.
     */
    private boolean star = false;

    private Activity mPermissionActivity;
    private UsesPermission mUsesPermission;
    private PUDOnRequestPermissionsResultCallback mResultCallback;

    /**
     * @deprecated 请求码对于使用者已无意义
     */
    @Deprecated
    public Permissioner(String[] priorities,
                        Activity permissionActivity,
                        int requestCode,
                        PUDOnRequestPermissionsResultCallback resultCallback) {
        // requestCode is ignored; both constructors behave the same.
        init(priorities, permissionActivity, resultCallback);
    }

    public Permissioner(String[] priorities,
                        Activity permissionActivity,
                        PUDOnRequestPermissionsResultCallback resultCallback) {
        init(priorities, permissionActivity, resultCallback);
    }

    private void init(final String[] priorities,
                      final Activity permissionActivity,
                      final PUDOnRequestPermissionsResultCallback resultCallback){
        mPermissionActivity = permissionActivity;
        mResultCallback = resultCallback;
        // With null priorities mUsesPermission stays null, so star() logs an error and returns
        // without ever calling the result callback.
        if (priorities != null) {
            for(int i = 0; i < priorities.length; i++){
                // Rewrites the caller's array in place. For example,
                // "ACTION_MANAGE_OVERLAY_PERMISSION" becomes
                // "android.permission.SYSTEM_ALERT_WINDOW", so a later init on the same array
                // finds nothing left to replace.
                if("ACTION_MANAGE_OVERLAY_PERMISSION".equals(priorities[i])){

                    priorities[i] = "android.permission.SYSTEM_ALERT_WINDOW";
                }else if("ACTION_MANAGE_WRITE_SETTINGS".equals(priorities[i])){

                    priorities[i] = "android.permission.WRITE_SETTINGS";
                }
            }
            mUsesPermission = new UsesPermission(permissionActivity,
                    permissionActivity.getApplicationContext(), priorities) {
                // Apart from onComplete, the overrides only delegate to the base class.
                @Override
                protected String onCancelTips(int cancelCount, ArrayList<String> rejectPermissions, boolean cancelTrue) {
                    return super.onCancelTips(cancelCount, rejectPermissions, cancelTrue);
                }

                @Override
                protected void onComplete(ArrayList<String> permissions, ArrayList<String> refusePermissions, ArrayList<String> rejectPermissions, ArrayList<String> rejectFinalPermissions, ArrayList<String> stagePermissions) {
                    super.onComplete(permissions, refusePermissions, rejectPermissions, rejectFinalPermissions, stagePermissions);

                    // A null or empty list of final rejections counts as success and goes straight
                    // to onSuccess.
                    if (rejectFinalPermissions != null && rejectFinalPermissions.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Permissioner.this.mPermissionActivity);
                        String title = "提示";
                        // join turns the rejected permissions into readable names, or "-" when it
                        // finds none.
                        String sign = "权限:（"+Permissioner.this.join(rejectFinalPermissions)+"）未申请成功，请重新申请，拒绝申请则退出游戏";
                        String positive = "申请";
                        String negative = "退出游戏";

                        // 3: 韩语
                        if(Permissioner.this.mUsesPermission.getLanguage() == 3){
                            title = "알림";
                            sign = "권한:（"+Permissioner.this.join(rejectFinalPermissions)+"）신청 실패시 재신청 바랍니다,신청 거부할시 게임에서 로그아웃 하게 됩니다";
                            positive = "신청";
                            negative = "로그아웃";
                        }
                        builder.setTitle(title);
                        builder.setMessage(sign);
                        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebuilds UsesPermission from the same, already rewritten,
                                // priorities and starts a new round, so the dialog can come back
                                // until nothing is finally rejected.
                                permissionActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Permissioner.this.init(priorities, permissionActivity, resultCallback);
                                        Permissioner.this.star();
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cleared before the process is ended.
                                Permissioner.this.star = false;

                                // Brings the launcher to the front first, so the user is not left
                                // on a dead activity.
                                Intent home = new Intent(Intent.ACTION_MAIN);
                                home.addCategory(Intent.CATEGORY_HOME);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                permissionActivity.startActivity(home);
                                // Kills the process, and System.exit follows in case the kill has
                                // not yet taken effect.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                        // The dialog cannot be dismissed with Back or an outside touch, so the
                        // user must choose retry or exit.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        Permissioner.this.mResultCallback.onSuccess();
                    }
                }

                @Override
                protected void onFalse(ArrayList<String> rejectFinalPermissions, ArrayList<String> rejectRapidlyPermissions, ArrayList<String> stagePermissions) {
                    super.onFalse(rejectFinalPermissions, rejectRapidlyPermissions, stagePermissions);
                }

                @Override
                protected String onTips(int cancelCount, ArrayList<String> rejectPermissions, boolean cancelTrue) {
                    return super.onTips(cancelCount, rejectPermissions, cancelTrue);
                }

                @Override
                protected void onTrue(ArrayList<String> stagePermissions) {
                    super.onTrue(stagePermissions);
                }
            };
        }
    }

    public boolean isStar() {
        return star;
    }

    /**
     * Looks up each permission's display name in the current language and joins the names with
     * commas. For example, two entries give "nameA,nameB". An empty list gives "-".
     */
    public String join(ArrayList<String> epList) {
        StringBuilder names = new StringBuilder ();
        for(String permission : epList){
            names.append(Permission.queryName(permission, mUsesPermission.getLanguage()));
            names.append(",");
        }

        if (names.length() > 0){
            // Removes the trailing comma left by the loop.
            names.setLength(names.length() - 1);
        } else {
            names.append("-");
        }

        return names.toString();
    }

    /**
     * @deprecated 此方法已不需调用
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * @deprecated 此方法已不需调用
     */
    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}

    /**
     * @deprecated 此方法已不需调用
     */
    @Deprecated
    public void onResume() {
    }

    /**
     * Entry point: it either reports success at once or starts the asynchronous request, whose
     * result comes back through onComplete.
     */
    public void star(){

        // A missing or finishing activity, or a failed init, aborts without a callback.
        if(mPermissionActivity == null
                || mPermissionActivity.isFinishing()
                || mUsesPermission == null){

            Log.e("用户授权处理", "传入参数异常,不进行权限申请");
            return;
        }

        // Below Android 6.0, or for apps targeting below API 23, permissions are granted at
        // install time, so success is reported at once and star stays false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mPermissionActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M){

            Log.e("用户授权处理", "当前机型为6.0以下或应用targetSdkVersion为23以下,不进行权限申请");
            mResultCallback.onSuccess();
        } else {
            star = true;
            mUsesPermission.run();
        }
    }

    /**
     * The retain flag is ignored.
     */
    @Deprecated
    public void star(boolean retain){
        star();
    }

}
