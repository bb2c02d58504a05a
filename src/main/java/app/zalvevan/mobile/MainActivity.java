/*
 * Exposes three named method channels to the app's channel host. One returns a device key made by
 * hashing the Android ID, one signs challenges with a key held in the keystore, and one starts or
 * stops the VPN tunnel service. Starting the tunnel is a two-step handshake: the channel handler
 * stores the config and the pending reply and asks for VPN consent. onActivityResult later
 * launches ZalveVanTunnelService with that config and answers the stored reply. The two pending
 * fields are the state those two steps share.
 */
package app.zalvevan.mobile;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.VpnService;
import android.provider.Settings;

import channels.ChannelResult;

import checks.NullChecks;

import compat.BaseActivity;

import text.Encodings;
import text.StringChecks;

import app.zalvevan.util.ClientAuthSigner;
import app.zalvevan.util.HexByteFormatter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;

    public final String deviceIdentityChannel = "app.zalvevan.mobile/device_identity";
    public final String clientAuthChannel = "app.zalvevan.mobile/client_auth";
    public final ClientAuthSigner clientAuthSigner = new ClientAuthSigner();
    public final String tunnelChannel = "zalvevan/tunnel";
    /**
     * Starting the tunnel uses this code when asking for consent, and onActivityResult matches on
     * it.
     */
    public final int vpnRequestCode = 1001;

    /** Android ID + package name + fixed suffix, hashed with SHA-256 and returned as lowercase hex. */
    public final String computeDeviceKey() throws NoSuchAlgorithmException {
        ContentResolver resolver = getContentResolver();
        String androidId = Settings.Secure.getString(resolver, "android_id");
        // A missing or blank ID throws rather than hashing a seed with an empty middle part, which
        // would give every such device the same key.
        if (androidId == null || StringChecks.isBlank(androidId)) {
            throw new IllegalStateException("Device identity unavailable");
        }
        String identitySeed = getPackageName() + ":" + androidId + ":zalvevan-device-key-v1";
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] seedBytes = identitySeed.getBytes(Encodings.UTF_8);
        NullChecks.checkExpressionNotNull(seedBytes, "getBytes(...)");
        byte[] hashBytes = md.digest(seedBytes);
        NullChecks.checkNotNull(hashBytes);
        return arrays.ArrayHelper.joinToString(hashBytes, "", new HexByteFormatter(), 30);
    }

    @Override
    protected final void registerChannels() {
        // The identity and signing handlers answer notImplemented for unknown methods and turn any
        // exception into an error reply carrying their own code and the exception message.
        channels.put(deviceIdentityChannel, (method, arguments, result) -> {
            if (!method.equals("getDeviceKey")) {
                result.notImplemented();
                return;
            }
            try {
                result.success(computeDeviceKey());
            } catch (Exception e) {
                result.error("DEVICE_IDENTITY_FAILED", e.getMessage(), null);
            }
        });
        channels.put(clientAuthChannel, (method, arguments, result) -> {
            if (!method.equals("sign")) {
                result.notImplemented();
                return;
            }
            try {
                // A non-String argument fails the cast, and a null one fails in getBytes; both
                // happen inside the try, so they come back as CLIENT_AUTH_FAILED.
                result.success(clientAuthSigner.sign((String) arguments));
            } catch (Exception e) {
                result.error("CLIENT_AUTH_FAILED", e.getMessage(), null);
            }
        });
        channels.put(tunnelChannel, (method, arguments, result) -> {
            if (method.equals("start")) {
                // The config and the reply are kept in fields because the answer only arrives in
                // onActivityResult. A second start before then overwrites both.
                pendingConfigJson = (String) arguments;
                pendingResult = result;
                // prepare returns null when consent is already held, so the result path runs
                // directly with RESULT_OK and no system dialog is shown.
                Intent consent = VpnService.prepare(this);
                if (consent != null) {
                    startActivityForResult(consent, vpnRequestCode);
                } else {
                    onActivityResult(vpnRequestCode, RESULT_OK, null);
                }
            } else if (method.equals("stop")) {
                // Replies with stopService's boolean, which is true only when a matching running
                // service was asked to stop.
                result.success(stopService(new Intent(this, ZalveVanTunnelService.class)));
            } else {
                result.notImplemented();
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes get only the super call above.
        if (requestCode != vpnRequestCode) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent serviceIntent = new Intent(this, ZalveVanTunnelService.class);
            // The config travels as the configJson extra, which the tunnel service's
            // onStartCommand requires to be non-blank.
            serviceIntent.putExtra("configJson", pendingConfigJson);
            startService(serviceIntent);
            ChannelResult pending = this.pendingResult;
            if (pending != null) {
                pending.success(Boolean.TRUE);
            }
        } else {
            ChannelResult pending = this.pendingResult;
            if (pending != null) {
                pending.error(
                    "TUNNEL_PERMISSION_DENIED",
                    "User denied secure connection permission",
                    null
                );
            }
        }
        // Cleared after either outcome, so a later result cannot answer the same reply twice. The
        // config field is left as it is.
        this.pendingResult = null;
    }

    /** Tunnel config held while waiting for VPN consent. */
    public String pendingConfigJson;

    public ChannelResult pendingResult;
}
