// Stand-in for the Flutter embedding's activity: a map of channel name to handler, which the Dart side calls.
package compat;

import android.app.Activity;
import android.os.Bundle;

import channels.MethodHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    public final Map<String, MethodHandler> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerChannels();
    }

    /** Puts the subclass's handlers into channels. */
    protected abstract void registerChannels();
}
