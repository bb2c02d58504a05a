// Stand-in for libbox's command client options: the stand-in client sends no status updates.
package io.nekohasekai.libbox;

public final class CommandClientOptions {
    public void setStatusInterval(long statusInterval) {
    }
}
