/*
 * Lets libbox open the VPN interface. openTun turns each "literal/prefix" string into an address
 * on a VpnService builder that belongs to the tunnel service, and routes all IPv4 traffic into it.
 * It then returns the descriptor number and stores the ParcelFileDescriptor on the service, so the
 * service holds the open TUN.
 */
package bridge;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.zalvevan.mobile.ZalveVanTunnelService;
import app.zalvevan.util.CidrAddress;

import checks.NullChecks;

import io.nekohasekai.libbox.PlatformInterface;

import java.net.InetAddress;
import java.util.List;

/** libbox's platform interface: opens the TUN through the tunnel service. */
public final class ServiceBridge implements PlatformInterface {
    public final int variant;
    public final ZalveVanTunnelService service;

    public ServiceBridge(int variant, ZalveVanTunnelService service) {
        this.variant = variant;
        this.service = service;
    }

    /** Adds each "literal/prefix" address, the default route and the MTU; the TUN becomes the service's tunnelInterface. */
    @Override
    public final int openTun(List<String> addresses, int mtu) throws Exception {
        VpnService.Builder builder = service.new Builder();
        for (String address : addresses) {
            String[] parts = address.split("/");
            CidrAddress cidr = new CidrAddress(Integer.parseInt(parts[1]), parts[0]);
            builder.addAddress(InetAddress.getByName(cidr.literal), cidr.prefixLength);
        }
        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
        builder.setMtu(mtu);
        ParcelFileDescriptor tun = builder.establish();
        // establish() gives null when the app lacks VPN consent; the check turns that into a
        // NullPointerException naming establish() before anything is stored on the service.
        NullChecks.checkExpressionNotNull(tun, "establish()");
        service.tunnelInterface = tun;
        return tun.getFd();
    }
}
