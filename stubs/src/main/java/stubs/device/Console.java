package stubs.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The program's start: stands in for a phone with the app installed. It starts the server stand-in, then runs
 * the app (its Application, then its launcher activity, by default com.elrotro.mgarden.AndroidLauncher) under
 * Robolectric on the phone's screen, touch and GL stand-ins ({@link Device}), reading console commands from
 * standard input until quit or the end of input. The app's own output goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1423dp-h800dp-land-mdpi")
public class Console {
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("stubs.device.launcher", args[0]);
        }
        System.setOut(System.err);
        if (System.getProperty("stubs.device.server", "true").equals("true")) {
            Class.forName("stubs.server.GardenServer").getMethod("start").invoke(null);
        }
        boolean ok = true;
        for (Failure failure : new JUnitCore().run(Console.class).getFailures()) {
            System.err.println(failure.getTrace());
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        new Device(out).run(new BufferedReader(new InputStreamReader(System.in, "UTF-8")),
                System.getProperty("stubs.device.launcher", "com.elrotro.mgarden.AndroidLauncher"));
    }
}
