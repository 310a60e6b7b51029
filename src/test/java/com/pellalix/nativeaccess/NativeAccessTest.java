/*
 * Checks DeviceTool's battery, id and inset helpers and AudioRecorder's record and play paths
 * inside a Robolectric MainActivity. Private static state in those classes is reached by
 * reflection through field(), both to reset a one-time receiver registration and to inspect the
 * MediaRecorder and MediaPlayer they hold. Permissions are granted on the activity's shadow. For
 * recording, the grant is also passed through MainActivity.onRequestPermissionsResult, so the
 * listener behind it is reached the way a dialog answer would reach it.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pellalix.MainActivity;
import com.pellalix.xyUtil.XuanYouManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NativeAccessTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The returned field is made accessible, and for static fields get and set take null as the
     * instance.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A sticky broadcast stays with the system and is delivered to receivers registered later. A
     * plain one reaches only receivers that are already registered.
     */
    private void battery(int level, int scale, boolean sticky) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A negative level sends the intent with no extras at all, which lets the test check that
        // a missing level leaves the stored one untouched.
        if (level >= 0) intent.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale);
        if (sticky) activity.sendStickyBroadcast(intent); else activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelComesFromStickyBroadcast() throws Exception {
        // 45 on a scale of 50 is sent sticky before the receiver exists, so the receiver
        // registered below gets it at once and reports 45 * 100 / 50 = 90.
        battery(45, 50, true);
        // registered once per class load: register again on this test's activity
        field(DeviceTool.class, "batteryReceiver").set(null, null);
        DeviceTool.Initialize(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, DeviceTool.getBatteryLevel());
        battery(-1, 0, false); // no extras: the last level stays
        assertEquals(90, DeviceTool.getBatteryLevel());
        // A level of 1 on a scale of 3 reads back as 33.
        battery(1, 3, false);
        assertEquals(33, DeviceTool.getBatteryLevel());
    }

    private ShadowTelephonyManager phone() {
        // READ_PHONE_STATE lets the TelephonyManager reads succeed. ANDROID_ID is pinned to a
        // fixed value so that anything derived from it repeats between calls.
        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void uuidPrefersOaidThenImeiThenBuildFallback() throws Exception {
        // mOAID is a static on MainActivity. A non-empty value wins over every other source and is
        // returned with an "OAID_" prefix.
        MainActivity.mOAID = "a1b2";
        assertEquals("OAID_a1b2", DeviceTool.getUUID());
        // An empty OAID counts as absent.
        MainActivity.mOAID = "";
        // without READ_PHONE_STATE the IMEI read throws and the build-based UUID is used
        String fallback = DeviceTool.getUUID();
        // Round-tripping through UUID.fromString shows that the fallback is a canonical,
        // well-formed UUID string.
        assertEquals(fallback, UUID.fromString(fallback).toString());
        phone().setImei("865412033001234");
        // With the permission granted and an IMEI set, the IMEI itself is returned with no prefix.
        assertEquals("865412033001234", DeviceTool.getUUID());
    }

    @Test
    public void uniqueIdKeepsDeviceIdAndSimSerialApartAndInsetText() {
        // This value is taken before any permission, so the later ids can be compared against it.
        String noPermission = DeviceTool.getUniqueID();
        ShadowTelephonyManager tm = phone();
        tm.setDeviceId("111");
        tm.setSimSerialNumber("222");
        String first = DeviceTool.getUniqueID();
        assertNotEquals(noPermission, first);
        tm.setDeviceId("222");
        tm.setSimSerialNumber("111");
        // Swapping the device id and the SIM serial changes the result, so the two values are not
        // combined in a way that ignores which one is which.
        assertNotEquals(first, DeviceTool.getUniqueID());
        tm.setSimSerialNumber("");
        // An empty SIM serial brings back the same id as having no permission at all.
        assertEquals(noPermission, DeviceTool.getUniqueID());

        DeviceTool.set_insetLeft(24);
        // The getter returns "insetTop_" followed by the number given to set_insetLeft, and the
        // test pins that exact text.
        assertEquals("insetTop_24", DeviceTool.get_insetLeft());
    }

    @Test
    public void recordAsksPermissionThenRecordsToRecordAmr() throws Exception {
        // Without RECORD_AUDIO, doStart requests it and returns false. stop() with nothing
        // recording returns an empty string.
        assertFalse(AudioRecorder.doStart());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("", AudioRecorder.stop());

        // the grant (request code 0, as the XuanYou SDK's) reaches its listener in an app that never initialised it
        XuanYouManager.m_activity = null;
        // m_activity and s_isInit are reset so that the XuanYou listener sees an SDK that was
        // never initialised.
        field(XuanYouManager.class, "s_isInit").set(null, false);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AudioRecorder.doStart());
        // The static mediaRecorder is read by reflection so its shadow state can be checked.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(AudioRecorder.class, "mediaRecorder").get(null));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // A second start while a recording is running returns false.
        assertFalse(AudioRecorder.doStart());

        String path = AudioRecorder.stop();
        // stop() returns record.amr in the external cache directory, and that is the same path the
        // recorder was told to write.
        assertEquals(FileUtil.externalCacheDir() + "record.amr", path);
        assertEquals(path, recorder.getOutputPath());
    }

    @Test
    public void playReplacesThePreviousPlayerAndStops() throws Exception {
        String a = activity.getCacheDir() + "/a.amr", b = activity.getCacheDir() + "/b.amr";
        // Both sources share one MediaInfo with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // ShadowMediaPlayer only plays data sources that have media info registered for them, so
        // each path is registered first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), info);
        Field player = field(AudioRecorder.class, "mediaPlayer");
        assertTrue(AudioRecorder.playRecord(a));
        MediaPlayer first = (MediaPlayer) player.get(null);
        assertTrue(first.isPlaying());
        // Playing b ends the first player, and its shadow reaches END.
        assertTrue(AudioRecorder.playRecord(b));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        AudioRecorder.stopPlayRecord();
        // stopPlayRecord also clears the static player field.
        assertNull(player.get(null));
    }
}
