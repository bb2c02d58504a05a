/*
 * One object serves as both the libbox command server handler and the command client handler; its
 * only behaviour is logging when a command client connects.
 */
package callbacks;

import android.util.Log;

import io.nekohasekai.libbox.CommandClientHandler;
import io.nekohasekai.libbox.CommandServerHandler;

/** libbox handlers: variant 25 serves the command server, 26 the command client. */
public final class LibboxCallbacks implements CommandServerHandler, CommandClientHandler {
    public final int variant;

    public LibboxCallbacks(int variant) {
        this.variant = variant;
    }

    @Override
    public final void connected() {
        Log.i("LibboxCallbacks", "Command client connected");
    }
}
