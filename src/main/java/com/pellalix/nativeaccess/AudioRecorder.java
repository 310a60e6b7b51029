/*
 * Records microphone audio into a single AMR file in the app's cache folder and plays recordings
 * back, holding at most one MediaRecorder and one MediaPlayer in static fields. doStart creates
 * the recorder and stop releases it and returns the file path. playRecord replaces any current
 * player and stopPlayRecord releases it. Calls are expected in the order doStart then stop,
 * because a second doStart while a recorder exists returns false.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellalix.MainActivity;
import com.pellalix.utility.Debugger;

import java.io.IOException;

public final class AudioRecorder {
    private static MediaRecorder mediaRecorder;
    private static MediaPlayer mediaPlayer;

    // 开始录音
    public static boolean doStart() throws IllegalStateException, IOException {
        Debugger.LogI("RECORD_AUDIO doStart");
        // Returns false without recording when permission is not yet granted. The permission
        // request started here is asynchronous, so the caller must call doStart again after the
        // user grants it.
        if (hasAudioPermission(true) && mediaRecorder == null) {
            Debugger.LogI("RECORD_AUDIO doStart");
            String cacheDir = FileUtil.externalCacheDir();
            if (!FileUtil.isDirectoryExist(cacheDir))
                FileUtil.addDirectory(cacheDir);
            // The file name is fixed, so each recording overwrites the last one; stop rebuilds
            // this same path to return it.
            String path = cacheDir + "record.amr";
            // MediaRecorder requires this setter order: audio source before output format, and
            // format before output file and encoder, all before prepare.
            mediaRecorder = new MediaRecorder();
            // 设置声音来源为麦克风
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录音后预备输出格式
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 设置录音后文件路径
            mediaRecorder.setOutputFile(path);
            // 设置编码
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
                // 开始录音
                mediaRecorder.start();
            } catch (Exception e) {
                Log.e("AudioRecorder", e.getMessage());
                mediaRecorder.release();
                mediaRecorder = null;
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean hasAudioPermission(Boolean enableRequest) {
        boolean hasPermission = false;
        // Below Android M permissions are granted at install time, so the check is skipped.
        // enableRequest must not be null, since it is unboxed here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = MainActivity.Get();
            hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if(!hasPermission && enableRequest)
                requestAudioPermission(activity);
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }
    private static void requestAudioPermission(Activity activity) {
        // Uses request code 0; nothing in this class handles the result.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    // 播放录音
    public static boolean playRecord(String url) throws IllegalStateException, IOException, SecurityException, IllegalArgumentException {
        // 先停止上次播放
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(url);
            // prepare is synchronous, so start runs only once the source is loaded. Only
            // IOException is caught; the other declared exceptions reach the caller, and a failed
            // player stays in the field until the next playRecord or stopPlayRecord releases it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            return true;
        } catch (IOException e) {
            Log.e("PlayRecord", "播放失败");
        }
        return false;
    }

    public static String stop() throws IllegalStateException {
        if (mediaRecorder != null) {
            // stop can throw IllegalStateException. The finally still releases the recorder and
            // clears the field, so the exception reaches the caller but the next doStart is not
            // blocked.
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            return FileUtil.externalCacheDir() + "record.amr";
        }
        // The empty string means no recording was in progress.
        return "";
    }

    public static void stopPlayRecord() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
