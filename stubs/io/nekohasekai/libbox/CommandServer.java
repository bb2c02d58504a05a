// Stand-in for libbox's command server: runs a config by opening each tun inbound through the platform.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommandServer {
    public final CommandServerHandler handler;
    public final PlatformInterface platform;
    public boolean started;
    public boolean serviceRunning;

    public CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    public void start() {
        started = true;
    }

    /** Hands each "type":"tun" inbound's "literal/prefix" addresses and mtu to openTun. */
    public void startOrReloadService(String config, OverrideOptions options) throws Exception {
        JSONArray inbounds = new JSONObject(config).optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if (!"tun".equals(inbound.optString("type"))) {
                continue;
            }
            JSONArray address = inbound.optJSONArray("address");
            List<String> addresses = new ArrayList<>();
            for (int j = 0; address != null && j < address.length(); j++) {
                addresses.add(address.getString(j));
            }
            // Only tun inbounds become calls here and no traffic is carried, unlike libbox, which
            // runs the whole sing-box instance from the config.
            platform.openTun(addresses, inbound.optInt("mtu", 9000));
        }
        serviceRunning = true;
    }

    public void closeService() {
        serviceRunning = false;
    }

    public void close() {
        started = false;
    }
}
