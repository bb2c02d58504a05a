/*
 * Records how a channel handler answers. success stores the value, error stores the code and
 * message, notImplemented sets a flag, and toString prints whichever of these happened. The static
 * helpers drive MainActivity: call invokes a named channel's handler directly, startTunnel also
 * answers the consent screen, and runService builds and starts ZalveVanTunnelService under
 * Robolectric.
 */
package app.zalvevan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import channels.ChannelResult;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/** Plays the Dart side of a method channel, and the user and system around the tunnel. */
final class Answer implements ChannelResult {
    Object value;
    String errorCode;
    String errorMessage;
    boolean notImplemented;

    static Answer call(MainActivity activity, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        activity.channels.get(channel).onMethodCall(method, arguments, answer);
        return answer;
    }

    /** Calls the tunnel's start, then answers the VPN consent screen it opens with consentResult. */
    static Answer startTunnel(MainActivity activity, String config, int consentResult) {
        // A non-null prepare result makes VpnService.prepare report that consent is needed, so
        // start must open the consent activity that is fetched below.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        Answer answer = call(activity, activity.tunnelChannel, "start", config);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, consentResult, null);
        return answer;
    }

    static ZalveVanTunnelService runService(Intent intent) {
        // startCommand(0, 1) uses flags 0 and start ID 1, which is why later direct onStartCommand
        // calls pass ID 2.
        return Robolectric.buildService(ZalveVanTunnelService.class, intent).create().startCommand(0, 1).get();
    }

    @Override
    public void success(Object result) {
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }

    @Override
    public String toString() {
        return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
    }
}
