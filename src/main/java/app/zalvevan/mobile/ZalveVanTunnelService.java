/*
 * Runs the VPN tunnel as a foreground service that drives the libbox engine. onStartCommand takes
 * a config JSON from the intent and posts the ongoing notification. It then normalizes and checks
 * the config, sets up libbox under the app's files and cache directories, and starts a command
 * server that loads the config plus a command client that polls status. stopTunnel tears this down
 * and is reached from the notification's Disconnect action, onRevoke, onDestroy and a failed
 * start. The instance flag serviceStarted and the static volatile running together mark a live
 * tunnel, turning repeat starts into no-ops and cutting stopTunnel short.
 */
package app.zalvevan.mobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.datastore.preferences.protobuf.ConfigText;

import bridge.ServiceBridge;

import callbacks.LibboxCallbacks;

import checks.NullChecks;

import compat.ForegroundHelper;
import compat.NotificationHelper;

import text.StringChecks;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.CommandServer;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OverrideOptions;
import io.nekohasekai.libbox.SetupOptions;

/** VPN foreground service running the libbox engine. */
public final class ZalveVanTunnelService extends VpnService {
    /**
     * The notification's Disconnect action sends this action back to this service, and
     * onStartCommand checks for it before anything else.
     */
    private static final String ACTION_STOP = "com.example.zalvevan.ACTION_STOP_TUNNEL";
    public static final int NOTIFICATION_ID = 1001;
    private static final String TAG = "ZalveVanTunnelService";

    /**
     * stopTunnel closes whatever these hold and resets them to null.
     */
    public ParcelFileDescriptor tunnelInterface;
    public CommandServer commandServer;
    public CommandClient commandClient;

    /** Posts the ongoing notification and moves the service to the foreground. */
    public final void showForegroundNotification() {
        // Notification channels exist only from API 26, so older versions post the notification
        // without creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.prepareChannel();
            NotificationChannel channel = NotificationHelper.newChannel();
            NotificationHelper.configureChannel(channel);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        Intent contentIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity. The request codes 0 and 1 keep the two
        // pending intents apart, and FLAG_IMMUTABLE is required for pending intents from API 31.
        PendingIntent contentPending = PendingIntent.getActivity(
            this,
            0,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        Intent stopIntent = new Intent(this, ZalveVanTunnelService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPending = PendingIntent.getService(
            this,
            1,
            stopIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        Notification notification = NotificationHelper.newBuilder(this)
            .setContentTitle("ZalveVan is connected")
            .setContentText("Secure VPN tunnel is active")
            .setSmallIcon(R.drawable.ic_tunnel)
            .setContentIntent(contentPending)
            .setOngoing(true)
            .addAction(R.drawable.ic_tunnel, "Disconnect", stopPending)
            .build();
        NullChecks.checkExpressionNotNull(notification, "build(...)");
        // From API 34 the foreground start goes through ForegroundHelper instead of the
        // two-argument startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundHelper.startForeground(this, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /** Shuts down libbox, closes the tunnel interface and removes the notification. */
    public final void stopTunnel() {
        // If no tunnel was started and no server exists, the method only removes the notification
        // and returns.
        if (!this.serviceStarted && !running && this.commandServer == null) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception e) {
                Log.e(TAG, "Error stopping foreground notification", e);
            }
            return;
        }
        Log.i(TAG, "Stopping tunnel");
        // Each shutdown step has its own try, so a failure in one still lets the later ones run.
        // The client is disconnected before the server it talks to is closed.
        try {
            if (this.commandClient != null) {
                this.commandClient.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error disconnecting command client", e);
        }
        try {
            if (this.commandServer != null) {
                this.commandServer.closeService();
            }
            if (this.commandServer != null) {
                this.commandServer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error stopping libbox", e);
        }
        // The references are dropped even if closing threw, so the next start builds fresh
        // objects.
        this.commandServer = null;
        this.commandClient = null;
        try {
            if (this.tunnelInterface != null) {
                this.tunnelInterface.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error closing tunnel interface", e);
        }
        this.tunnelInterface = null;
        // Both flags have to be reset here, or onStartCommand would treat the next start as a
        // duplicate.
        this.serviceStarted = false;
        running = false;
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Exception e) {
            Log.e(TAG, "Error stopping foreground notification", e);
        }
        Log.i(TAG, "Tunnel stopped");
    }

    @Override
    public final void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }

    @Override
    public final void onRevoke() {
        Log.i(TAG, "Tunnel service revoked");
        stopTunnel();
        // The system revokes the VPN when it takes the VPN away, for example when another VPN app
        // starts or the user switches it off in settings.
        stopSelf();
        super.onRevoke();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as after a sticky restart, counts as having no action and no config, so
        // it reaches the missing-config branch and stops the service.
        String action = intent != null ? intent.getAction() : null;
        if (NullChecks.areEqual(action, ACTION_STOP)) {
            stopTunnel();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Only the first start does any work. A later intent, even one with a different config,
        // falls through to the duplicate branch.
        if (!this.serviceStarted && !running) {
            String configJson = intent != null ? intent.getStringExtra("configJson") : null;
            if (configJson == null || StringChecks.isBlank(configJson)) {
                Log.e(TAG, "Missing config JSON");
                stopSelf();
                return START_NOT_STICKY;
            }
            try {
                Log.i(TAG, "Tunnel service starting");
                showForegroundNotification();
                String normalizedConfig = ConfigText.normalize(configJson);
                // checkConfig throws on a config libbox rejects, which lands in the catch below
                // before any engine is created.
                Libbox.checkConfig(normalizedConfig);
                String basePath = getFilesDir().getAbsolutePath();
                SetupOptions setupOptions = new SetupOptions();
                setupOptions.setBasePath(basePath);
                setupOptions.setWorkingPath(basePath);
                setupOptions.setTempPath(getCacheDir().getAbsolutePath());
                setupOptions.setDebug(false);
                Libbox.setup(setupOptions);
                // Both server calls below are skipped if newCommandServer returns null. The server
                // is started before it is given the config.
                this.commandServer = Libbox.newCommandServer(
                    new LibboxCallbacks(25),
                    new ServiceBridge(8, this)
                );
                if (this.commandServer != null) {
                    this.commandServer.start();
                }
                OverrideOptions overrideOptions = new OverrideOptions();
                if (this.commandServer != null) {
                    this.commandServer.startOrReloadService(normalizedConfig, overrideOptions);
                }
                // The flags are set before the client connects, so a client failure still takes
                // stopTunnel down its full shutdown path.
                this.serviceStarted = true;
                running = true;
                CommandClientOptions clientOptions = new CommandClientOptions();
                // Asks for status updates every 1000 ms.
                clientOptions.setStatusInterval(1000L);
                this.commandClient = new CommandClient(
                    new LibboxCallbacks(26),
                    clientOptions
                );
                this.commandClient.connect();
                Log.i(TAG, "libbox engine started");
                return START_STICKY;
            } catch (Exception e) {
                // Any failure tears down whatever was built and returns START_NOT_STICKY, so the
                // system does not restart a service that failed to start.
                Log.e(TAG, "libbox start failed", e);
                stopTunnel();
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        Log.i(TAG, "Duplicate start ignored");
        return START_STICKY;
    }

    /**
     * Per-instance twin of the static running flag. onStartCommand and stopTunnel check the two
     * together.
     */
    public boolean serviceStarted;

    public static volatile long lastEventMillis;

    /**
     * Static volatile, so a write here is seen by reads from any thread in the process.
     */
    public static volatile boolean running;

    public static volatile boolean stopRequested;

    public static volatile long startTimeMillis;
}
