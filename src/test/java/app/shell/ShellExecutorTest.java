/*
 * Checks that runShell, on a device labelled ST-T1, returns the command's stdout lines first and
 * its stderr lines after them, even when stderr was written between.
 */
package app.shell;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

    @Test
    public void shModelAnswersStdoutLinesThenStderrLines() {
        SystemProperties.set("pt.label", "ST-T1");
        assertEquals(Arrays.asList("out1", "out2", "err"),
                ShellExecutor.runShell("echo out1; echo err >&2; sleep 0.2; echo out2"));
    }
}
