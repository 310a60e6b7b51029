/*
 * Checks the static Logger through Robolectric's ShadowLog. A call made before init throws. After
 * init, lines go to logcat under one fixed tag and also to a buffer that getLogStr returns and
 * then empties. With external storage not mounted, logging still reaches logcat.
 */
package com.raldanor.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void throwsBeforeInit() {
        // Resets the singleton by reflection, because another test in the same run may already
        // have initialised it.
        ReflectionHelpers.setStaticField(Logger.class, "instance", null);
        assertThrows(IllegalArgumentException.class, () -> Logger.i("早"));
        assertThrows(IllegalArgumentException.class, Logger::getLogger);
    }

    @Test
    public void writesLogcatAndFileAndGetLogStrEmptiesIt() {
        Logger.init(RuntimeEnvironment.getApplication(), true, true);
        Logger.i("登录成功");
        Logger.e(new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PUDDING_Logger");
        assertEquals(Log.INFO, logs.get(0).type);
        assertTrue(logs.get(0).msg.endsWith(" - 登录成功"));
        assertTrue(logs.get(1).msg.contains("IllegalStateException: boom"));

        String text = Logger.getLogStr();
        // Buffered lines carry an indented bracketed prefix and end with a newline, and an
        // exception's entry names the calling source file in brackets.
        assertTrue(text.contains("    [") && text.contains(" - 登录成功\n"));
        assertTrue(text.contains("boom") && text.contains("[ LoggerTest.java:"));
        // A second call gets an empty string, because the first call drained the buffer.
        assertEquals("", Logger.getLogStr());
    }

    @Test
    public void withoutSharedStorageLogsToLogcatOnly() {
        // MEDIA_UNKNOWN makes shared storage look unavailable, so only the logcat route is left.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        Logger.init(RuntimeEnvironment.getApplication(), true, true);
        Logger.i("离线");
        assertTrue(ShadowLog.getLogsForTag("PUDDING_Logger").get(0).msg.endsWith(" - 离线"));
    }
}
