/*
 * Requests Android permissions and sorts the outcome. run() keeps the permissions not yet granted
 * and starts a round: normal ones go to the system dialog through a headless ResultFragment, then
 * the overlay and write-settings permissions open their settings pages one at a time. sort()
 * splits the denied permissions into those that can still be asked for, which are offered again
 * behind a tip dialog, and the rest. complete() rechecks everything and calls onTrue or onFalse,
 * then onComplete.
 */
package com.raldanor.permission_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldanor.permission_new.permissions.Permission;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 动态权限申请. run() 通过一个无界面的 Fragment 向系统申请权限并自行接收结果;
 * 被拒绝但还能再次申请的权限先弹提示再重新申请, 最后把结果分类回调.
 */
public class UsesPermission {
    private static final String TAG = "用户授权处理";
    private static final String FRAGMENT_TAG = "com.raldanor.permission_new.UsesPermission";
    /**
     * Both the permission result and the settings-page result come back with this code; the
     * fragment ignores any other code.
     */
    private static final int REQUEST_CODE = 0x5150;
    /**
     * These two are granted on a settings page rather than in the dialog, and on API 23 and up
     * they are checked through Settings.
     */
    private static final String OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";
    private static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
    /**
     * 系统在这个时间(毫秒)内就返回拒绝, 视为没有弹框直接拒绝
     */
    private static final long RAPIDLY_TIME = 300;

    private final Activity mActivity;
    private final Context mContext;
    private final ArrayList<String> mPermissions;
    /**
     * 本次需要申请(尚未获得)的权限
     */
    private final ArrayList<String> mStage = new ArrayList<>();
    /**
     * Denied permissions the system will not ask for again, plus any the user declined to
     * re-request; the list grows across rounds within one run.
     */
    private final ArrayList<String> mRejectFinal = new ArrayList<>();
    /**
     * Subset of mRejectFinal that was denied within RAPIDLY_TIME of the round's start.
     */
    private final ArrayList<String> mRejectRapidly = new ArrayList<>();
    /**
     * 当前一轮申请的权限, 被拒绝的权限, 下一个要检查的特殊权限下标
     */
    private ArrayList<String> mRequesting = new ArrayList<>();
    private final ArrayList<String> mDenied = new ArrayList<>();
    private int mSpecialIndex;
    private long mRequestTime;
    /**
     * Counts presses of cancel on the tip dialog; run() resets it, and it is passed to onTips and
     * onCancelTips.
     */
    private int mCancelCount;
    /**
     * 上一次系统申请被中断(没有返回结果)
     */
    private boolean mCancelTrue;

    public UsesPermission(Activity activity, Context context, String[] permissions) {
        mActivity = activity;
        mContext = context;
        mPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    /**
     * 3: 韩语, 1: 中文
     */
    public int getLanguage() {
        // Example: a device set to Korean gives 3, so tips, buttons and permission names are in
        // Korean; any other language gives 1 and Chinese text.
        return "ko".equals(mContext.getResources().getConfiguration().locale.getLanguage()) ? 3 : 1;
    }

    /**
     * Resets the per-run results, so calling it again starts clean; when everything is already
     * granted it completes at once, with onTrue receiving an empty stage.
     */
    public void run() {
        mStage.clear();
        mRejectFinal.clear();
        mRejectRapidly.clear();
        mCancelCount = 0;
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                mStage.add(permission);
            }
        }
        if (mStage.isEmpty()) {
            complete(new ArrayList<String>());
        } else {
            // A copy is handed over so mRequesting never aliases mStage, which is reported
            // unchanged at the end.
            request(new ArrayList<>(mStage));
        }
    }

    /**
     * 用户取消提示时 Toast 的内容, 返回空则不提示
     */
    protected String onCancelTips(int cancelCount, ArrayList<String> rejectPermissions, boolean cancelTrue) {
        return getLanguage() == 3 ? "권한 신청이 취소되었습니다" : "您已取消权限申请";
    }

    /**
     * 重新申请被拒绝的权限前提示的内容, 返回空则不再申请.
     *
     * @param cancelCount 用户已取消提示的次数
     * @param cancelTrue  上一次系统申请是否被中断
     */
    protected String onTips(int cancelCount, ArrayList<String> rejectPermissions, boolean cancelTrue) {
        // Joins display names with commas. Example: CAMERA and RECORD_AUDIO in Chinese give 相机,录音,
        // and permissions missing from the name table appear as their raw strings.
        StringBuilder names = new StringBuilder();
        for (String permission : rejectPermissions) {
            names.append(names.length() > 0 ? "," : "").append(Permission.queryName(permission, getLanguage()));
        }
        if (getLanguage() == 3) {
            return "권한:（" + names + "）이 거부되었습니다, 게임을 정상적으로 진행하려면 다시 신청해 주세요";
        }
        return "权限:（" + names + "）被拒绝，游戏需要这些权限才能正常运行，请重新申请";
    }

    protected void onTrue(ArrayList<String> stagePermissions) {
        Log.i(TAG, "权限全部申请成功:" + stagePermissions);
    }

    protected void onFalse(ArrayList<String> rejectFinalPermissions, ArrayList<String> rejectRapidlyPermissions, ArrayList<String> stagePermissions) {
        Log.e(TAG, "权限申请失败:" + rejectFinalPermissions + ",系统直接拒绝:" + rejectRapidlyPermissions);
    }

    /**
     * Runs after onTrue or onFalse with every list: all requested permissions, those still not
     * granted, those passed to complete as still askable, the final rejections, and the stage.
     */
    protected void onComplete(ArrayList<String> permissions, ArrayList<String> refusePermissions, ArrayList<String> rejectPermissions, ArrayList<String> rejectFinalPermissions, ArrayList<String> stagePermissions) {
        Log.i(TAG, "权限申请完成,未获得:" + refusePermissions);
    }

    private boolean isSpecial(String permission) {
        return OVERLAY.equals(permission) || WRITE_SETTINGS.equals(permission);
    }

    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && OVERLAY.equals(permission)) {
            return Settings.canDrawOverlays(mContext);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(mContext);
        }
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reuses the fragment found by its tag, or adds one and runs the pending transaction, so it is
     * attached before requestPermissions or startActivityForResult is called on it. owner is
     * reassigned on each call, so results reach the latest caller.
     */
    private ResultFragment fragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            fragmentManager.executePendingTransactions();
        }
        fragment.owner = this;
        return fragment;
    }

    /**
     * Resets the per-round state, then sends only the normal permissions to the system dialog; a
     * round that has only special permissions goes straight to the settings pages.
     */
    private void request(ArrayList<String> permissions) {
        mRequesting = permissions;
        mDenied.clear();
        mSpecialIndex = 0;
        mCancelTrue = false;
        mRequestTime = SystemClock.elapsedRealtime();
        ArrayList<String> normal = new ArrayList<>();
        for (String permission : permissions) {
            if (!isSpecial(permission)) {
                normal.add(permission);
            }
        }
        if (normal.isEmpty()) {
            nextSpecial();
        } else {
            fragment().requestPermissions(normal.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private void onRequestResult(int[] grantResults) {
        // An empty result array means the request was interrupted without an answer.
        mCancelTrue = grantResults.length == 0;
        // Grant state is read again with isGranted rather than taken from grantResults, so the
        // order of the array does not matter.
        for (String permission : mRequesting) {
            if (!isSpecial(permission) && !isGranted(permission)) {
                mDenied.add(permission);
            }
        }
        nextSpecial();
    }

    /**
     * 悬浮窗和修改系统设置权限只能在系统设置页面开启, 逐个打开
     */
    private void nextSpecial() {
        while (mSpecialIndex < mRequesting.size()) {
            // The index moves past a special permission before its page opens, so onSettingsResult
            // finds it at index minus one. Example: for CAMERA, OVERLAY, WRITE_SETTINGS the first
            // call skips CAMERA and opens the overlay page with the index at 2.
            String permission = mRequesting.get(mSpecialIndex++);
            if (isSpecial(permission)) {
                String action = OVERLAY.equals(permission) ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_MANAGE_WRITE_SETTINGS;
                fragment().startActivityForResult(new Intent(action, Uri.parse("package:" + mContext.getPackageName())), REQUEST_CODE);
                return;
            }
        }
        sort();
    }

    private void onSettingsResult() {
        String permission = mRequesting.get(mSpecialIndex - 1);
        if (!isGranted(permission)) {
            mDenied.add(permission);
        }
        nextSpecial();
    }

    /**
     * 还能弹框申请的归为 reject, 其余归为 rejectFinal; reject 提示后重新申请, 取消提示则一并归为 rejectFinal
     */
    private void sort() {
        // Time runs from the round's start in request(), including any settings pages. A denial
        // within 300 ms of that start, for example after 120 ms, counts as rapid.
        boolean rapidly = SystemClock.elapsedRealtime() - mRequestTime < RAPIDLY_TIME;
        final ArrayList<String> reject = new ArrayList<>();
        for (String permission : mDenied) {
            // True means the system will still show the dialog for this permission, so it can be
            // offered again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                reject.add(permission);
            } else {
                mRejectFinal.add(permission);
                if (rapidly) {
                    mRejectRapidly.add(permission);
                }
            }
        }
        String tips = reject.isEmpty() ? null : onTips(mCancelCount, reject, mCancelTrue);
        if (TextUtils.isEmpty(tips)) {
            // On this path the still-askable permissions are not added to mRejectFinal; they show
            // up only in complete's reject and refuse lists.
            complete(reject);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getLanguage() == 3 ? "알림" : "提示");
        builder.setMessage(tips);
        builder.setPositiveButton(getLanguage() == 3 ? "신청" : "申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts a new round with only these permissions; mRejectFinal and mStage keep
                // their contents.
                request(reject);
            }
        });
        builder.setNegativeButton(getLanguage() == 3 ? "취소" : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancelCount++;
                String cancelTips = onCancelTips(mCancelCount, reject, mCancelTrue);
                if (!TextUtils.isEmpty(cancelTips)) {
                    Toast.makeText(mActivity, cancelTips, Toast.LENGTH_LONG).show();
                }
                mRejectFinal.addAll(reject);
                complete(new ArrayList<String>());
            }
        });
        // Not cancelable, because dismissing the dialog without a button would call neither
        // listener and complete() would never run.
        builder.setCancelable(false);
        builder.show();
    }

    private void complete(ArrayList<String> reject) {
        // Recomputed over all requested permissions, not just the stage, so success depends on the
        // final grant state.
        ArrayList<String> refuse = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                refuse.add(permission);
            }
        }
        if (refuse.isEmpty()) {
            onTrue(mStage);
        } else {
            onFalse(mRejectFinal, mRejectRapidly, mStage);
        }
        onComplete(mPermissions, refuse, reject, mRejectFinal, mStage);
    }

    /**
     * 无界面的 Fragment, 接收系统返回的申请结果
     */
    public static class ResultFragment extends Fragment {
        /**
         * Set by fragment(); it is null on a fragment the system recreated, and results are then
         * dropped.
         */
        UsesPermission owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE && owner != null) {
                owner.onRequestResult(grantResults);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE && owner != null) {
                owner.onSettingsResult();
            }
        }
    }
}
