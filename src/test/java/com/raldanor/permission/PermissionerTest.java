/*
 * Drives Permissioner through Robolectric's system permission request. star() starts a request,
 * and answer() finds that request and replies, granting or denying every name in it. All granted
 * leads to a single onSuccess. A final refusal shows a dialog that names the refused permissions;
 * its positive button asks again, and a grant then reaches onSuccess. When rationale applies, a
 * tips dialog comes first, and its negative button leads to the retry-or-exit dialog.
 */
package com.raldanor.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionerTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private Activity activity;
    /**
     * Counts onSuccess calls; onFail is left empty because the tests assert only on this count.
     */
    private int success;
    private final PUDOnRequestPermissionsResultCallback callback = new PUDOnRequestPermissionsResultCallback() {
        @Override
        public void onSuccess() {
            success++;
        }

        @Override
        public void onFail() {
        }
    };

    @Before
    public void setUp() {
        // The activity is taken through setup so that Permissioner's fragment can attach to it and
        // start requests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Answers the system request that UsesPermission started through its own fragment.
     */
    private void answer(boolean granted) {
        // The next activity started for a result is the system permission request; its names extra
        // sets the length of the results array.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // Also grants in the shadow application, so later permission checks agree with the
            // results delivered.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the reply to whatever started this intent for a result, as the system would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Runs anything the result handling posted to the main thread before the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void allGrantedReachesOnSuccess() {
        Permissioner permissioner = new Permissioner(PERMISSIONS.clone(), activity, callback);
        permissioner.star();
        assertTrue(permissioner.isStar());
        answer(true);
        assertEquals(1, success);
    }

    @Test
    public void finalRefusalShowsRetryOrExitDialog() {
        new Permissioner(PERMISSIONS.clone(), activity, callback).star();
        answer(false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message joins the names of both refused permissions with a comma.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("相机,录音"));
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(0, success);

        // 申请: asks again, and a grant then ends in onSuccess
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work, which starts a new system request for answer() to find.
        ShadowLooper.idleMainLooper();
        answer(true);
        assertEquals(1, success);
    }

    @Test
    public void rejectionWithRationaleTipsFirstAndCancelCountsAsFinal() {
        // Rationale is on for CAMERA, so a denial counts as retryable and the tips dialog comes
        // first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        new Permissioner(new String[]{Manifest.permission.CAMERA}, activity, callback).star();
        answer(false);
        AlertDialog tips = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(tips).getMessage().toString().contains("请重新申请"));

        // The negative button on the tips dialog counts as a final refusal and brings up the
        // retry-or-exit dialog.
        tips.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog retryOrExit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(retryOrExit).getMessage().toString().contains("拒绝申请则退出游戏"));
        assertEquals(0, success);
    }
}
