/*
 * Runs one session against MainActivity from the command line. main requires three arguments: the
 * Android ID, the challenge and the config file path. It hands them over through a system property
 * and runs the start case with JUnit. The case prints the device key, a signature and the start
 * answer after consent is granted. It then runs the tunnel service and, if that service shows a
 * foreground notification, prints the tunnel state before and after Disconnect.
 */
package app.zalvevan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity in Robolectric, with this class playing the Dart side, the device and the user. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("usage: ANDROID_ID CHALLENGE CONFIG_FILE");
            System.exit(2);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnit gives the test method no access to args, so they travel newline-joined in a system
        // property; an argument that contains a newline would split into two.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit code 0 on success, 1 on any failing case, 2 for wrong usage.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), "android_id", args[0]);
        System.out.println("getDeviceKey: " + Answer.call(activity, activity.deviceIdentityChannel, "getDeviceKey", null));
        System.out.println("sign: " + Answer.call(activity, activity.clientAuthChannel, "sign", args[1]));
        String config = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
        System.out.println("start: " + Answer.startTunnel(activity, config, Activity.RESULT_OK));

        ZalveVanTunnelService service = Answer.runService(shadowOf(activity).getNextStartedService());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        if (notification == null) {
            System.out.println("tunnel not running: the config was refused");
            return;
        }
        System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("tunnel running: " + ZalveVanTunnelService.running + ", TUN: " + service.tunnelInterface);
        // Nothing fires the Disconnect PendingIntent by itself, so its saved intent is replayed
        // straight into onStartCommand with start ID 2.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        System.out.println("after Disconnect: running " + ZalveVanTunnelService.running + ", TUN " + service.tunnelInterface);
    }
}
