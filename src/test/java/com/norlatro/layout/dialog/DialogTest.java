/*
 * Exercises NormalDialog, DescriptionDialog, LoadingDialog and SelectBottomSheetDialog on a plain
 * Robolectric activity. It covers texts and their fallbacks, listener wiring, window sizes under
 * given screen qualifiers, and the photo flows driven through ShadowActivity's started-for-result
 * intents. Click listeners and SelectPhoto callbacks all append to one StringBuilder, so a test
 * asserts the whole order of events as a single string. LoginManager is initialised with the
 * activity before any dialog is built.
 */
package com.norlatro.layout.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norlatro.layout.f.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private Activity activity;
    /**
     * Shared event log; each test runs on a new instance, so it starts empty.
     */
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().init(activity);
        // FileProvider caches its roots statically, but every test has its own files dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private View view(Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /**
     * Appends its name on click, so "LRC" reads as left, then right, then the back view.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.append(name);
            }
        };
    }

    /**
     * Logs succeed with the returned file path, failure, or cancel; the Uri and the error details
     * are not logged.
     */
    private final SelectBottomSheetDialog.SelectPhoto selectPhoto = new SelectBottomSheetDialog.SelectPhoto() {
        @Override
        public void succeed(String filePath, Uri fileUri) {
            calls.append("succeed:").append(filePath);
        }

        @Override
        public void failure(int errorCode, String errorMessage) {
            calls.append("failure");
        }

        @Override
        public void cancel() {
            calls.append("cancel");
        }
    };

    @Test
    public void normalDialogShowsTextsAndCallsListeners() {
        // By the checks below, the arguments are title, message, left text, right text, then
        // listeners for the left button, the right button and the back view.
        NormalDialog dialog = new NormalDialog(activity, "标题", "内容", "取消", "同意",
                record("L"), record("R"), record("C"));
        dialog.show();
        assertEquals("标题", text(dialog, "mixsdk_nomal_tv_title"));
        assertEquals("内容", text(dialog, "mixsdk_nomal_tv_message"));
        assertEquals("取消", text(dialog, "mixsdk_nomal_tv_left"));
        assertEquals("同意", text(dialog, "mixsdk_nomal_tv_right"));
        assertEquals(View.VISIBLE, view(dialog, "mixsdk_nomal_v_padding").getVisibility());
        view(dialog, "mixsdk_nomal_tv_left").performClick();
        view(dialog, "mixsdk_nomal_tv_right").performClick();
        view(dialog, "mixsdk_nomal_iv_back").performClick();
        assertEquals("LRC", calls.toString());
    }

    @Test
    public void normalDialogFallsBackOnEmptyInput() {
        // Empty or null texts fall back to fixed defaults. With these inputs, the left button, its
        // padding view and the back view are all hidden.
        NormalDialog dialog = new NormalDialog(activity, "", null, "", null, record("L"), null);
        dialog.show();
        assertEquals("提示", text(dialog, "mixsdk_nomal_tv_title"));
        assertEquals("提示", text(dialog, "mixsdk_nomal_tv_message"));
        assertEquals("确定", text(dialog, "mixsdk_nomal_tv_right"));
        assertEquals(View.GONE, view(dialog, "mixsdk_nomal_tv_left").getVisibility());
        assertEquals(View.GONE, view(dialog, "mixsdk_nomal_v_padding").getVisibility());
        assertEquals(View.GONE, view(dialog, "mixsdk_nomal_iv_back").getVisibility());
    }

    @Test
    public void descriptionDialogShowsTextsAndCloses() {
        // The one-element array lets the anonymous listener reach the dialog it is given to, since
        // a local cannot be referenced in its own initialiser.
        final DescriptionDialog[] dialog = new DescriptionDialog[1];
        // A null title falls back to the default title.
        dialog[0] = new DescriptionDialog(activity, null, "说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });
        dialog[0].show();
        assertEquals("提示", text(dialog[0], "mixsdk_des_tv_title"));
        assertEquals("说明", text(dialog[0], "mixsdk_des_tv_msg"));
        view(dialog[0], "mixsdk_des_tv_close").performClick();
        assertFalse(dialog[0].isShowing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadingDialogTakesMessageAndDpSize() {
        // Under xhdpi, with a density of 2, the window comes out at 520 by 160 pixels, which is
        // 260 by 80 dp.
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // The message set after show still reaches the loading text view.
        dialog.setMessage("登录中");
        assertEquals("登录中", text(dialog, "mixsdk_loading_tv_msg"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(520, params.width);
        assertEquals(160, params.height);
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void selectDialogReturnsGalleryPhoto() throws Exception {
        // Writes a small file whose bytes are compared again after the pick.
        File source = new File(activity.getCacheDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write("image".getBytes());
        }
        SelectBottomSheetDialog dialog = new SelectBottomSheetDialog(activity, selectPhoto);
        dialog.show();
        assertEquals(470 * 3 / 4, dialog.getWindow().getAttributes().width);
        // The photos view must start an ACTION_PICK intent for a result.
        view(dialog, "mixsdk_photos").performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked Uri comes back as the result data. After idling, succeed must receive a path
        // to a file with the same bytes, and the dialog must close.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        shadowOf(Looper.getMainLooper()).idle();

        // Strips the "succeed:" prefix to get the path, which assumes nothing else was logged
        // first.
        String path = calls.substring("succeed:".length());
        assertEquals("image", new String(Files.readAllBytes(new File(path).toPath())));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectDialogReturnsCroppedCameraPhoto() throws Exception {
        // The true flag makes a camera result lead to a crop intent, as the steps below show.
        SelectBottomSheetDialog dialog = new SelectBottomSheetDialog(activity, true, selectPhoto);
        dialog.show();
        view(dialog, "mixsdk_photograph").performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The crop step must read the same Uri that the capture intent named in EXTRA_OUTPUT.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A camera result with no data is accepted, and the dialog stays open until the crop
        // returns.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(dialog.isShowing());

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(output, crop.getData());
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The path handed to succeed ends in a photo folder with a numeric .jpg file name.
        assertTrue(calls.toString().matches("succeed:.*/photo/\\d+\\.jpg"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectDialogCancelAndFailureCloseIt() {
        SelectBottomSheetDialog dialog = new SelectBottomSheetDialog(activity, selectPhoto);
        dialog.show();
        // The cancel view logs "cancel" and closes the sheet.
        view(dialog, "mixsdk_cancel").performClick();
        assertFalse(dialog.isShowing());

        dialog = new SelectBottomSheetDialog(activity, selectPhoto);
        dialog.show();
        view(dialog, "mixsdk_photograph").performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled camera result is reported as failure, not cancel, and still closes the
        // dialog.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());

        // With the last flag false, the photograph view starts no activity. It reports succeed
        // with CUSTOM_CAMERA_ACTION as the path and closes, which completes the expected log.
        dialog = new SelectBottomSheetDialog(activity, false, selectPhoto, false);
        dialog.show();
        view(dialog, "mixsdk_photograph").performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(dialog.isShowing());
        assertEquals("cancelfailuresucceed:" + SelectBottomSheetDialog.CUSTOM_CAMERA_ACTION, calls.toString());
    }
}
