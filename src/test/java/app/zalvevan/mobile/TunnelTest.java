/*
 * Robolectric checks of the tunnel's start and stop paths. They cover the tunnel channel with
 * consent granted, denied or already held, and ZalveVanTunnelService run directly from a
 * configJson intent. CONFIG holds one tun inbound, which CommandServer.startOrReloadService hands
 * to ServiceBridge.openTun. A running service therefore owns a TUN descriptor, and Disconnect must
 * close it.
 */
package app.zalvevan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class TunnelTest {
    static final String CONFIG = "{\"inbounds\":[{\"type\":\"tun\",\"address\":[\"172.19.0.1/30\"],\"mtu\":1400}]}";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static ZalveVanTunnelService runService(String configJson) {
        return Answer.runService(new Intent().putExtra("configJson", configJson));
    }

    @Test
    public void grantedConsentStartsTheServiceWithTheConfig() {
        assertEquals(Boolean.TRUE, Answer.startTunnel(activity, CONFIG, Activity.RESULT_OK).value);
        // The config must reach the service unchanged in the configJson extra.
        assertEquals(CONFIG, shadowOf(activity).getNextStartedService().getStringExtra("configJson"));
    }

    @Test
    public void deniedConsentAnswersPermissionDenied() {
        assertEquals("TUNNEL_PERMISSION_DENIED", Answer.startTunnel(activity, CONFIG, Activity.RESULT_CANCELED).errorCode);
        // A cancelled consent must not start the service at all.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void givenConsentStartsAtOnceAndStopStopsTheService() {
        // A null prepare result means consent is already held, so start launches the service with
        // no consent screen.
        ShadowVpnService.setPrepareResult(null);
        assertEquals(Boolean.TRUE, Answer.call(activity, activity.tunnelChannel, "start", CONFIG).value);
        assertNotNull(shadowOf(activity).getNextStartedService());
        Answer.call(activity, activity.tunnelChannel, "stop", null);
        assertEquals(ZalveVanTunnelService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tunnelRunsUntilDisconnect() {
        ZalveVanTunnelService service = runService(CONFIG);
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        // The service must go foreground under ID 1001, with Disconnect as its first action.
        assertEquals(1001, shadow.getLastForegroundNotificationId());
        assertEquals("Disconnect", notification.actions[0].title);
        ParcelFileDescriptor tun = service.tunnelInterface;
        assertTrue(tun != null && service.serviceStarted && ZalveVanTunnelService.running);

        // Replaying the Disconnect intent must close the TUN descriptor (valid() turns false),
        // clear the field, reset both flags, remove the notification and make the service stop
        // itself.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertFalse(tun.getFileDescriptor().valid());
        assertNull(service.tunnelInterface);
        assertFalse(service.serviceStarted || ZalveVanTunnelService.running);
        assertTrue(shadow.getNotificationShouldRemoved() && shadow.isStoppedBySelf());
    }

    @Test
    public void invalidOrMissingConfigStopsTheService() {
        // Three bad inputs: truncated JSON, no config, and inbounds [{tun...},1]. In the last case
        // the tun entry opens a TUN before reading entry 1 as an object throws, so it also checks
        // that a TUN opened before the failure is cleared.
        for (String config : new String[]{"{\"inbounds\":[", null, CONFIG.replace("}]", "},1]")}) {
            ZalveVanTunnelService service = runService(config);
            assertTrue(service.commandServer == null && service.tunnelInterface == null);
            assertFalse(service.serviceStarted || ZalveVanTunnelService.running);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void secondStartWhileRunningIsIgnored() {
        ZalveVanTunnelService service = runService(CONFIG);
        ParcelFileDescriptor tun = service.tunnelInterface;
        // A second start while running must keep the first TUN and not open another.
        service.onStartCommand(new Intent().putExtra("configJson", CONFIG), 0, 2);
        assertSame(tun, service.tunnelInterface);
        // Ending the service through onDestroy must also clear the static running flag.
        service.onDestroy();
        assertFalse(ZalveVanTunnelService.running);
    }
}
