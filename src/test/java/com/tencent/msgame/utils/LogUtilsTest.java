/*
 * Checks that LogUtils writes an error line to a file in the Logcats folder under the app's
 * external files only while logging to file is on. That line should carry the level, thread id,
 * tag and message. The flag is static state, so the test switches it off again at the end.
 */
package com.tencent.msgame.utils;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {
    @Test
    public void writesToTheLogFileOnlyWhenAskedTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir("/LogFiles/General/Logcats");
        LogUtils.setContext(app);
        LogUtils.setLog2File(false);
        LogUtils.LogError("Tag", "logcat only");
        // Nothing may be written while the flag is off, though the message still goes to logcat.
        assertEquals(0, dir.listFiles().length);

        LogUtils.setLog2File(true);
        LogUtils.LogError("Tag", "boom");
        // After one write, the first file in the folder is the log file.
        String text = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
        assertTrue(text.contains("[Error]    ThreadId:"));
        assertTrue(text.trim().endsWith("Tag    boom"));
        LogUtils.setLog2File(false);
    }
}
