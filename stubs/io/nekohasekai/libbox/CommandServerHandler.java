// Stand-in for libbox's command server handler type.
package io.nekohasekai.libbox;

public interface CommandServerHandler {
}
