/*
 * Drives ImagePicker's gallery and camera picks inside a Robolectric-started MainActivity, with
 * the test answering each activity started for a result the way the gallery, camera or crop app
 * would. Every test records what the shared listener receives as "big|small" strings in picks, so
 * a finished pick and the null pair given on cancel, refusal or a busy picker can be compared as
 * lists. A successful pick must pass through a crop request, and the test fills that request's
 * output file with a JPEG before answering it. setUp clears the static ImagePicker.pickListener so
 * that a pick left pending by an earlier test does not carry into this one.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pellalix.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * The camera path requests these three permissions, and the test expects them in this order in
     * the permission request.
     */
    private static final String[] CAMERA_PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MainActivity activity;
    private final List<String> picks = new ArrayList<>();
    /**
     * A null path shows up as the text "null" through string concatenation, which is how the
     * failure cases are asserted.
     */
    private final ImagePickListener listener = (big, small) -> picks.add(big + "|" + small);

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImagePicker.pickListener = null;
    }

    // answers the next activity started for a result, as the gallery/camera/crop app would
    private void answer(int requestCode, int resultCode, Intent data) {
        // This takes the next started-for-result activity, so answers must follow the order in
        // which the picker starts its activities. The requestCode check fails the test if the
        // picker started something else.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // Idling the main looper lets any work the picker posts after the result run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cropAndCheck() throws Exception {
        // This peeks rather than gets, so that answer() can still consume the same crop intent
        // afterwards.
        IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        // The crop intent's EXTRA_OUTPUT Uri names the file a crop app would write, and the test
        // writes that file itself.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // An 800x600 JPEG serves as the cropped image.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(ImagePicker.ACTIVITY_REQ_CROP_PHOTO, Activity.RESULT_OK, null);

        // The directory and file names are joined with no separator between them.
        String big = FileUtil.externalCacheDir() + "avatar_big.jpg", small = FileUtil.externalCacheDir() + "avatar_small.jpg";
        assertEquals(List.of(big + "|" + small), picks);
        // With the pick asked as 400 and 100, the 800x600 crop scaled to 400 wide keeps its 4:3
        // shape and comes out 300 high. The small copy is checked for a width of 100.
        assertEquals(300, BitmapFactory.decodeFile(big).getHeight());
        assertEquals(100, BitmapFactory.decodeFile(small).getWidth());
        // The temporary crop file must be gone once both sizes are written.
        assertFalse(cropped.exists());
    }

    @Test
    public void galleryPickIsCroppedAndScaled() throws Exception {
        ImagePicker.pickFromPhoto(400, 100, listener);
        answer(ImagePicker.ACTIVITY_REQ_PHOTO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        cropAndCheck();
    }

    @Test
    public void cameraPickIsCroppedAndScaled() throws Exception {
        // Because the permissions are granted up front, pickFromCamera goes straight to the camera
        // intent and asks for nothing.
        shadowOf(activity).grantPermissions(CAMERA_PERMS);
        ImagePicker.pickFromCamera(400, 100, listener);
        // The camera result carries no data intent, and the pick still goes on to the crop step.
        answer(ImagePicker.ACTIVITY_REQ_CAMERA, Activity.RESULT_OK, null);
        cropAndCheck();
    }

    @Test
    public void cameraPermissionAnswerGoesOnOrEndsThePick() {
        ImagePicker.pickFromCamera(400, 100, listener);
        // With nothing granted, the first call asks for all three permissions in one request.
        assertArrayEquals(CAMERA_PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).grantPermissions(CAMERA_PERMS);
        // new int[3] holds three zeros, and each zero equals PackageManager.PERMISSION_GRANTED, so
        // this answer reads as a full grant.
        activity.onRequestPermissionsResult(ImagePicker.CAMERA_PERMISSION_REQUEST, CAMERA_PERMS, new int[3]);
        // Cancelling the camera ends the pick, and the listener receives the null pair.
        answer(ImagePicker.ACTIVITY_REQ_CAMERA, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("null|null"), picks);

        // a request made while another is pending is answered at once with empty arrays
        shadowOf(activity).denyPermissions(Manifest.permission.CAMERA);
        ImagePicker.pickFromCamera(400, 100, listener);
        // The empty permission answer is posted, so it reaches the listener only once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("null|null", "null|null"), picks);
        // Once a pick ends, the static listener is cleared, which frees the picker for the next
        // caller.
        assertNull(ImagePicker.pickListener);
    }

    @Test
    public void busyCallersAndCancelGetNulls() throws Exception {
        List<String> others = new ArrayList<>();
        ImagePickListener other = (big, small) -> others.add(big + "|" + small);
        // While this first gallery pick waits on its result, the later gallery and camera callers
        // are each answered with nulls rather than queued.
        ImagePicker.pickFromPhoto(400, 100, listener);
        ImagePicker.pickFromPhoto(400, 100, other);
        ImagePicker.pickFromCamera(400, 100, other);
        // The busy answers are posted and appear only after the main looper idles, and the first
        // listener has still received nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("null|null", "null|null"), others);
        assertTrue(picks.isEmpty());

        // Only the first caller's pick is still waiting on an activity result, so cancelling it
        // gives that listener its null pair.
        answer(ImagePicker.ACTIVITY_REQ_PHOTO, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("null|null"), picks);
        assertNull(ImagePicker.pickListener);
    }
}
