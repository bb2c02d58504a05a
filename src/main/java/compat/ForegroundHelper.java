package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import app.zalvevan.mobile.ZalveVanTunnelService;

public final class ForegroundHelper {
    /** Starts the service in the foreground as the system-exempted type, under the tunnel's notification id. */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(ZalveVanTunnelService.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
    }
}
