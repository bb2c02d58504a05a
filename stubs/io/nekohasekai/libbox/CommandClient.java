// Stand-in for libbox's command client: connecting tells its handler.
package io.nekohasekai.libbox;

public final class CommandClient {
    public final CommandClientHandler handler;
    public final CommandClientOptions options;

    public CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public void connect() {
        handler.connected();
    }

    public void disconnect() {
    }
}
