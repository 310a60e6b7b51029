/*
 * Tests Permissioner_backup, which asks for its list one permission at a time under request code 7
 * and keeps flags in PUDSharedPreferences. The tests play the host activity: they call
 * onRequestPermissionsResult, onActivityResult and onResume directly, click dialog buttons, and
 * read the last request from the shadow activity. The cases covered are the intro dialog and the
 * walk through the list, results with another code being ignored, a refusal leading to app
 * settings or onFail, a grant made in settings being picked up on resume, a rationale giving a
 * toast and a new request, and an empty result being taken as a denial.
 */
package com.raldanor.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Permissioner_backupTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private Activity activity;
    private PUDSharedPreferences preferences;
    private int success;
    private int fail;
    private Permissioner_backup permissioner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The preferences object is a singleton whose flags would outlast a test, so setUp clears
        // them before each one.
        preferences = PUDSharedPreferences.getInstance(activity.getApplicationContext());
        preferences.clearkeys();
        // 7 is the request code; results under any other code are ignored.
        permissioner = new Permissioner_backup(new String[]{CAMERA, AUDIO}, activity, 7,
                new PUDOnRequestPermissionsResultCallback() {
                    @Override
                    public void onSuccess() {
                        success++;
                    }

                    @Override
                    public void onFail() {
                        fail++;
                    }
                });
    }

    /**
     * Clicks a button on the newest dialog, then idles so that the click's posted work runs.
     */
    private void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String[] lastRequest() {
        // The permissions of the last requestPermissions call the shadow activity recorded.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void walksListOnePermissionAtATime() {
        permissioner.star(true);
        // With cleared preferences, star(true) first shows an intro dialog and stores isShowDialog
        // as true.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("即将开始权限申请"));
        assertTrue(preferences.loadBooleanKey("isShowDialog", false));
        click(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{CAMERA}, lastRequest());
        // A default of true would come back if the key were unset, so false proves that CAMERA was
        // stored once asked.
        assertFalse(preferences.loadBooleanKey(CAMERA, true));

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        permissioner.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{GRANTED});
        // Once CAMERA is granted, the next request asks for AUDIO alone.
        assertArrayEquals(new String[]{AUDIO}, lastRequest());
        // another request code is not ours
        permissioner.onRequestPermissionsResult(8, new String[]{AUDIO}, new int[]{GRANTED});
        // The result under code 8 did not finish the flow.
        assertEquals(0, success);

        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        permissioner.onRequestPermissionsResult(7, new String[]{AUDIO}, new int[]{GRANTED});
        assertEquals(1, success);
        // After the last grant the flow is marked as no longer running.
        assertFalse(permissioner.isInterfaceStar());
    }

    @Test
    public void refusalAfterFirstRequestSendsToSettingsOrFails() {
        // Presetting isShowDialog skips the intro dialog, so star goes straight to the first
        // request.
        preferences.saveBooleanKey("isShowDialog", true);
        permissioner.star(true);
        assertArrayEquals(new String[]{CAMERA}, lastRequest());
        permissioner.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要赋予权限：" + CAMERA + "，不开启将无法正常工作！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the app details settings screen for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // back from settings, still refused: the dialog again, and 取消 fails the flow
        permissioner.onActivityResult(7, Activity.RESULT_CANCELED, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, fail);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("申请权限失败"));
        // After the failure, isStar is false.
        assertFalse(permissioner.isStar());
    }

    @Test
    public void grantInSettingsSeenOnResumeMovesToTheNextPermission() {
        // star(false) makes no intro dialog, so the denial that follows applies to CAMERA.
        permissioner.star(false);
        permissioner.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // On resume the permission is checked again, and a grant made in settings moves the flow
        // on to AUDIO.
        permissioner.onResume();
        assertArrayEquals(new String[]{AUDIO}, lastRequest());
        permissioner.onRequestPermissionsResult(7, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial of AUDIO shows the same settings dialog, now naming AUDIO.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(AUDIO));
    }

    @Test
    public void refusalWithRationaleAsksAgain() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permissioner.star(false);
        assertNull(ShadowAlertDialog.getLatestDialog());
        Object first = shadowOf(activity).getLastRequestedPermission();
        permissioner.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请勿拒绝该权限，否则游戏将无法继续运行!!!", ShadowToast.getTextOfLatestToast());
        // A new request object, again for CAMERA alone, shows that the denial led straight to
        // another request.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[]{CAMERA}, lastRequest());
        assertEquals(0, fail);
    }

    @Test
    public void interruptedRequestIsADenialAndTheSettingsDialogNeedsAChoice() {
        permissioner.star(false);
        // Empty arrays, as from a request that was interrupted, are treated as a denial of the
        // current permission.
        permissioner.onRequestPermissionsResult(7, new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(CAMERA));
        // Back does not close the dialog, so the user has to pick a button.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
