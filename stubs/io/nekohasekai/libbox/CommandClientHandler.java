// Stand-in for libbox's command client handler type.
package io.nekohasekai.libbox;

public interface CommandClientHandler {
    void connected();
}
