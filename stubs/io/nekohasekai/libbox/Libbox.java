// Stand-in for the native libbox engine, which no registry serves: only the members the tunnel service calls.
package io.nekohasekai.libbox;

import org.json.JSONObject;

public final class Libbox {
    /** Parses the config; bad JSON throws. */
    public static void checkConfig(String config) throws Exception {
        new JSONObject(config);
    }

    public static void setup(SetupOptions options) {
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) {
        return new CommandServer(handler, platform);
    }
}
