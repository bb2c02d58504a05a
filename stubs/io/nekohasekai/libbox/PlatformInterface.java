// Stand-in for libbox's platform interface: the host opens the TUN device.
package io.nekohasekai.libbox;

import java.util.List;

public interface PlatformInterface {
    /** Opens the TUN with the "literal/prefix" addresses and the mtu; returns its file descriptor. */
    int openTun(List<String> addresses, int mtu) throws Exception;
}
