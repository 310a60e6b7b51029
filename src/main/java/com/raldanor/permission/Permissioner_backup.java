/*
 * Walks a list of Android runtime permissions one entry at a time, asking only for entries not yet
 * granted and reporting the outcome through onSuccess or onFail on the callback. star opens the
 * run, sometimes after a one-time intro dialog, and requestPermission moves mRequestPosition past
 * entries that are already granted. The public onRequestPermissionsResult, onActivityResult and
 * onResume take the host Activity's callbacks and continue the walk after a system prompt or
 * settings screen. The literal entries "ACTION_MANAGE_OVERLAY_PERMISSION" and
 * "ACTION_MANAGE_WRITE_SETTINGS" are checked through Settings and opened on system settings
 * screens instead of a runtime request. A per-permission flag in PUDSharedPreferences, true until
 * the first system request, separates a permission that can still be prompted for from one that
 * needs a blocking dialog offering the app details page or failure.
 */
package com.raldanor.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 动态权限 */
@Deprecated
public class Permissioner_backup {
    /**
     * Set by star() as a re-entry guard and held true from the intro dialog until onSuccess or
     * onFail clears it.
     */
    private boolean interfaceStar = false;
    /**
     * True only once starRequestPermission runs; while false, the three result entry points return
     * at once, so results arriving while the intro dialog is up are ignored.
     */
    private boolean star = false;
    /**
     * 权限请求码
     */
    private int mRequestCode;
    /**
     * 申请权限时的Activity
     */
    private Activity mPermissionActivity;
    /**
     * 申请权限列表
     */
    private String[] mPermissions;
    /**
     * 申请权限结果回调
     */
    private PUDOnRequestPermissionsResultCallback mResultCallback;
    /**
     * 当前正在请求的权限的下标
     */
    private int mRequestPosition = 0;
    /**
     * onResume时触发的权限
     */
    private String mOnResumePermission;

    /**
     * Only stores the arguments; nothing runs until star is called, and a null or empty
     * permissions array is handled only by star's early check.
     */
    public Permissioner_backup(String[] permissions, Activity permissionActivity,
                               int requestCode, PUDOnRequestPermissionsResultCallback resultCallback) {
        this.mPermissions = permissions;
        this.mPermissionActivity = permissionActivity;
        this.mRequestCode = requestCode;
        this.mResultCallback = resultCallback;
    }

    /**
     * Asks for the entry at position, or recurses with the incremented mRequestPosition when it is
     * already granted, so each already-granted entry adds one nested call; past the end of the
     * array the run finishes with onSuccess.
     */
    private void requestPermission(int position) {
        if (position >= mPermissions.length) {
            // 全部权限请求完毕
            this.star = false;
            interfaceStar = false;
            mResultCallback.onSuccess();
            return;
        }

        // One permission per request keeps each system result tied to the entry at
        // mRequestPosition.
        final String[] requestPermission = new String[1];
        requestPermission[0] = mPermissions[position];
        // 需要特殊处理的权限
        if ("ACTION_MANAGE_OVERLAY_PERMISSION".equals(mPermissions[position]) && Settings.canDrawOverlays(mPermissionActivity)) {
            // 已获得权限
            requestPermission(++mRequestPosition);
        } else if ("ACTION_MANAGE_WRITE_SETTINGS".equals(mPermissions[position]) && Settings.System.canWrite(mPermissionActivity)) {
            // 已获得权限
            requestPermission(++mRequestPosition);
        } else {
            // 是否已经获得权限
            if (ContextCompat.checkSelfPermission(mPermissionActivity, mPermissions[position]) == PackageManager.PERMISSION_GRANTED) {
                // 已获得权限
                requestPermission(++mRequestPosition);
            } else {
                // 申请系统弹框
                if ("ACTION_MANAGE_OVERLAY_PERMISSION".equals(mPermissions[position])) {
                    // 请求系统浮窗管理权限
                    mOnResumePermission = mPermissions[position];
                    // Recording the entry lets onResume pick the run up again if the settings
                    // screen returns without onActivityResult handling it first.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mPermissionActivity.getPackageName()));
                    mPermissionActivity.startActivityForResult(intent, mRequestCode);
                } else if ("ACTION_MANAGE_WRITE_SETTINGS".equals(mPermissions[position])) {
                    mOnResumePermission = mPermissions[position];
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mPermissionActivity.getPackageName()));
                    mPermissionActivity.startActivityForResult(intent, mRequestCode);
                } else {
                    // The stored flag defaults to true, so a permission is sent to the system
                    // prompt the first time even without a rationale; later, when the system will
                    // no longer prompt, both tests are false and the settings dialog is shown
                    // instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mPermissionActivity, mPermissions[position])
                            || PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).loadBooleanKey(requestPermission[0], true)) {
                        // 申请权限
                        ActivityCompat.requestPermissions(mPermissionActivity, requestPermission, mRequestCode);
                        // Cleared after the first request, so later passes depend on
                        // shouldShowRequestPermissionRationale alone.
                        PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).saveBooleanKey(requestPermission[0], false);
                    } else {
                        // Not cancelable: the user either gives up, which ends the run with
                        // onFail, or opens the app details page, whose return is handled by
                        // onActivityResult or onResume.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mPermissionActivity);
                        builder.setTitle("提示");
                        builder.setMessage("需要赋予权限：" + mPermissions[mRequestPosition] + "，不开启将无法正常工作！");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mPermissionActivity, "申请权限失败，请手动至\"设置\"-\"应用权限\"页面设置，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                                Permissioner_backup.this.star = false;
                                interfaceStar = false;
                                mResultCallback.onFail();
                            }
                        });
                        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Recorded so onResume can find and recheck this entry when the
                                // user comes back from settings.
                                mOnResumePermission = mPermissions[mRequestPosition];
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + mPermissionActivity.getPackageName()));
                                mPermissionActivity.startActivityForResult(intent, mRequestCode);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * 开始申请权限
     */
    private void starRequestPermission() {
        // 开始权限申请
        this.star = true;
        // Reset to zero so a run started again after onFail begins at the first entry.
        this.mRequestPosition = 0;
        requestPermission(0);
    }

    public boolean isInterfaceStar() {
        return interfaceStar;
    }

    public boolean isStar() {
        return star;
    }

    /**
     * Handles the return from a screen launched with mRequestCode; Android delivers this before
     * onResume, and clearing mOnResumePermission below makes that onResume return early, so one
     * return is processed once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!star || requestCode != this.mRequestCode) {
            // 权限申请未开始
            return;
        }
        // sdk版本小于23无需处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPermissionActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        // The run has already passed the last entry, and the index reads below would go out of
        // range.
        if (mRequestPosition >= mPermissions.length) {
            // 全部权限请求完毕
            return;
        }
        mOnResumePermission = null;
        if ("ACTION_MANAGE_OVERLAY_PERMISSION".equals(mPermissions[mRequestPosition])) {
            // Example: with two entries and the overlay at index 1, granting it gives 1 >= 2 - 1,
            // so onSuccess is sent rather than asking for index 2.
            if (Settings.canDrawOverlays(mPermissionActivity)) {
                // 已经获得系统浮窗管理权限
                if (mRequestPosition >= mPermissions.length - 1) {
                    // 全部权限已经获取成功
                    star = false;
                    interfaceStar = false;
                    mResultCallback.onSuccess();
                    return;
                } else {
                    // 申请下一个权限
                    requestPermission(++mRequestPosition);
                    return;
                }
            } else {
                Toast.makeText(mPermissionActivity, "请勿拒绝该权限，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                // Re-running the same position goes through requestPermission's checks again,
                // which for a still-missing access opens the settings screen once more.
                requestPermission(mRequestPosition);
                return;
            }
        } else if ("ACTION_MANAGE_WRITE_SETTINGS".equals(mPermissions[mRequestPosition])) {
            if (Settings.System.canWrite(mPermissionActivity)) {
                // 已经获得修改系统设置权限
                if (mRequestPosition >= mPermissions.length - 1) {
                    // 全部权限已经获取成功
                    star = false;
                    interfaceStar = false;
                    mResultCallback.onSuccess();
                    return;
                } else {
                    // 申请下一个权限
                    requestPermission(++mRequestPosition);
                    return;
                }
            } else {
                Toast.makeText(mPermissionActivity, "请勿拒绝该权限，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                // Same retry as for the overlay entry.
                requestPermission(mRequestPosition);
                return;
            }
        }
        // 判断是否需要重新申请权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(mPermissionActivity, mPermissions[mRequestPosition])
                || PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).loadBooleanKey(mPermissions[mRequestPosition], true)) {
            // A permission that can still be prompted for: requestPermission skips it if the user
            // granted it on the details page, or shows the system prompt.
            requestPermission(mRequestPosition);
        } else {
            // 判断权限是否已经申请通过
            if (ActivityCompat.checkSelfPermission(mPermissionActivity, mPermissions[mRequestPosition]) == PackageManager.PERMISSION_GRANTED) {
                // 权限已经申请成功，申请下一个权限
                requestPermission(++mRequestPosition);
            } else {
                // Still denied and the system will not prompt: the same blocking dialog as in
                // requestPermission is shown again.
                AlertDialog.Builder builder = new AlertDialog.Builder(mPermissionActivity);
                builder.setTitle("提示");
                builder.setMessage("需要赋予权限：" + mPermissions[mRequestPosition] + "，不开启将无法正常工作！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mPermissionActivity, "申请权限失败，请手动至\"设置\"-\"应用权限\"页面设置，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                        Permissioner_backup.this.star = false;
                        interfaceStar = false;
                        mResultCallback.onFail();
                    }
                });
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mOnResumePermission = mPermissions[mRequestPosition];
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + mPermissionActivity.getPackageName()));
                        mPermissionActivity.startActivityForResult(intent, mRequestCode);
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
        }
    }

    /**
     * 权限申请结果返回
     *
     * @param requestCode  权限请求码
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the
     *                     corresponding permissions which is either
     *                     {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!star || requestCode != this.mRequestCode) {
            // 权限申请未开始
            return;
        }
        // sdk版本小于23无需处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPermissionActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        // An empty grantResults array is treated as a denial, like an explicit PERMISSION_DENIED
        // for the single requested entry.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String permission = "";
            // The result is acted on only if it names the permission at the current position, or
            // names none. Otherwise permission stays empty and the result is dropped below.
            for (String tempPermission : permissions) {
                // Ends the scan once the run is past the last entry, keeping the index read below
                // in range.
                if (mRequestPosition >= mPermissions.length) {
                    break;
                }
                if (tempPermission.equals(mPermissions[mRequestPosition])) {
                    permission = tempPermission;
                }
            }
            if (permissions.length == 0 && mRequestPosition < mPermissions.length) {
                // An interrupted request names no permission, so it is the current one's denial.
                permission = mPermissions[mRequestPosition];
            }
            if (TextUtils.isEmpty(permission)) {
                return;
            }
            // The flag was cleared when the request went out, so this normally turns on the
            // rationale: a plain denial retries the same system prompt, while a denial the system
            // will no longer ask about goes to the settings dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mPermissionActivity, permission)
                    || PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).loadBooleanKey(permission, true)) {
                Toast.makeText(mPermissionActivity, "请勿拒绝该权限，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                requestPermission(mRequestPosition);
                return;
            } else {
                // 判断权限是否已经申请通过
                if (ActivityCompat.checkSelfPermission(mPermissionActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                    // 权限已经申请成功，不做处理
                    return;
                } else {
                    // Denied with no further prompt possible: the dialog lets the user grant it by
                    // hand in settings or give up with onFail.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mPermissionActivity);
                    builder.setTitle("提示");
                    builder.setMessage("需要赋予权限：" + mPermissions[mRequestPosition] + "，不开启将无法正常工作！");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(mPermissionActivity, "申请权限失败，请手动至\"设置\"-\"应用权限\"页面设置，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                            Permissioner_backup.this.star = false;
                            interfaceStar = false;
                            mResultCallback.onFail();
                        }
                    });
                    builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mOnResumePermission = mPermissions[mRequestPosition];
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + mPermissionActivity.getPackageName()));
                            mPermissionActivity.startActivityForResult(intent, mRequestCode);
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                    return;
                }
            }
        }
        // Granted: finish after the last entry or move on. Example: three entries with
        // mRequestPosition 1 gives 1 < 2, so index 2 is requested next.
        if (mRequestPosition >= mPermissions.length - 1) {
            // 全部权限已经获取成功
            star = false;
            interfaceStar = false;
            mResultCallback.onSuccess();
            return;
        } else {
            // 申请下一个权限
            requestPermission(++mRequestPosition);
            return;
        }
    }

    /**
     * Picks up the return from a settings screen that onActivityResult did not handle, using the
     * entry in mOnResumePermission; each branch finds that entry's index by a linear search and
     * re-runs from it, doing nothing if the name is not in the array.
     */
    public void onResume() {
        if (!star || mRequestPosition >= mPermissions.length) {
            // 权限申请未开始
            return;
        }
        // Empty when no settings screen is pending, or when onActivityResult already handled the
        // return and cleared it.
        if (TextUtils.isEmpty(mOnResumePermission)) {
            return;
        }
        // sdk版本小于23无需处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPermissionActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        if ("ACTION_MANAGE_OVERLAY_PERMISSION".equals(mOnResumePermission)) {
            Toast.makeText(mPermissionActivity, "请勿拒绝该权限，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
            for (int i = 0; i < mPermissions.length; i++) {
                if (mOnResumePermission.equals(mPermissions[i])) {
                    requestPermission(i);
                    return;
                }
            }
            return;
        } else if ("ACTION_MANAGE_WRITE_SETTINGS".equals(mPermissions[mRequestPosition])) {
            for (int i = 0; i < mPermissions.length; i++) {
                if (mOnResumePermission.equals(mPermissions[i])) {
                    requestPermission(i);
                    return;
                }
            }
            return;
        }
        // 判断是否需要重新申请权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(mPermissionActivity, mOnResumePermission)
                || PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).loadBooleanKey(mOnResumePermission, true)) {
            for (int i = 0; i < mPermissions.length; i++) {
                if (mOnResumePermission.equals(mPermissions[i])) {
                    requestPermission(i);
                    return;
                }
            }
            return;
        } else {
            // 判断权限是否已经申请通过
            if (ActivityCompat.checkSelfPermission(mPermissionActivity, mOnResumePermission) == PackageManager.PERMISSION_GRANTED) {
                // 权限已经申请成功，申请下一个权限
                for (int i = 0; i < mPermissions.length; i++) {
                    if (mOnResumePermission.equals(mPermissions[i])) {
                        // Moves mRequestPosition one past the recorded entry before continuing; an
                        // entry found at index 1 sets it to 2 and requests index 2.
                        requestPermission(mRequestPosition = ++i);
                        return;
                    }
                }
                return;
            } else {
                // This settings button does not set mOnResumePermission, but the recorded value is
                // still there because onResume does not clear it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mPermissionActivity);
                builder.setTitle("提示");
                builder.setMessage("需要赋予权限：" + mOnResumePermission + "，不开启将无法正常工作！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(mPermissionActivity, "申请权限失败，请手动至\"设置\"-\"应用权限\"页面设置，否则游戏将无法继续运行!!!", Toast.LENGTH_LONG).show();
                        Permissioner_backup.this.star = false;
                        interfaceStar = false;
                        mResultCallback.onFail();
                    }
                });
                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + mPermissionActivity.getPackageName()));
                        mPermissionActivity.startActivityForResult(intent, mRequestCode);
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
                return;
            }
        }
    }

    /**
     * 外部触发权限申请入口
     *
     * @param isShowDialog 是否先显示权限申请提示对话框
     */
    public void star(boolean isShowDialog) {
        // Repeat calls do nothing until the current run ends with onSuccess or onFail.
        if (isInterfaceStar()) {
            // 已经开始触发了申请权限了
            return;
        }
        interfaceStar = true;
        // Nothing to ask for, so success is reported at once.
        if (mPermissions == null || mPermissions.length == 0) { // 申请权限集合为空，直接回调申请成功
            interfaceStar = false;
            star = false;
            mResultCallback.onSuccess();
            return;
        }
        // 判断是否需要动态申请权限(api版本大于23则需要动态申请权限)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPermissionActivity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            // Below API 23, or with a target below 23, permissions are granted at install time, so
            // success is reported without asking.
            interfaceStar = false;
            star = false;
            mResultCallback.onSuccess();
            return;
        }

        // Records whether the intro dialog was already shown; defaults to false.
        boolean isRead = PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).loadBooleanKey("isShowDialog", false);

        if (isShowDialog && !isRead) { // 首次进入游戏，显示对话框
            // Saved before the dialog appears, so later calls skip it even if the user taps cancel
            // this time.
            PUDSharedPreferences.getInstance(mPermissionActivity.getApplicationContext()).saveBooleanKey("isShowDialog", true);
            AlertDialog.Builder builder = new AlertDialog.Builder(mPermissionActivity);
            builder.setTitle("提示");
            builder.setMessage("即将开始权限申请，请勿拒绝任何一个权限，否则将导致游戏无法进入，谢谢");
            builder.setPositiveButton("开始", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    starRequestPermission();
                }
            });
            // Cancelling the intro ends the run with onFail before any permission is asked.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(mPermissionActivity, "您已取消权限申请，游戏初始化失败", Toast.LENGTH_LONG).show();
                    Permissioner_backup.this.star = false;
                    interfaceStar = false;
                    mResultCallback.onFail();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // No intro wanted or already shown: the walk starts at once.
            starRequestPermission();
        }
    }
}
