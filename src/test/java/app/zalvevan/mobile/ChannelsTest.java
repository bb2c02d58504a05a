/*
 * Robolectric checks of MainActivity's device-identity and client-auth channels, and of
 * unknown-method handling on all three channels. Each case builds a fresh activity and calls
 * handlers through Answer. The device key is compared with a SHA-256 computed here, and signatures
 * are verified against the public key held by the in-memory AndroidKeyStore provider.
 */
package app.zalvevan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void deviceKeyIsSha256HexOfPackageAndAndroidId() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "9774d56d682e549c");
        // The expected key hashes "package:android_id:zalvevan-device-key-v1" in UTF-8; any change
        // to a part, its order or the separator breaks the match.
        byte[] hash = MessageDigest.getInstance("SHA-256")
            .digest("app.zalvevan.mobile:9774d56d682e549c:zalvevan-device-key-v1".getBytes(StandardCharsets.UTF_8));
        // %064x over a positive BigInteger gives 64 lowercase hex digits with leading zeros kept,
        // so a hash starting 0x0a prints "0a".
        assertEquals(String.format("%064x", new BigInteger(1, hash)), Answer.call(activity, activity.deviceIdentityChannel, "getDeviceKey", null).value);
    }

    @Test
    public void missingAndroidIdIsAnErrorAnswer() {
        // A null android_id must come back as the DEVICE_IDENTITY_FAILED error answer, not as a
        // thrown exception.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", null);
        assertEquals("DEVICE_IDENTITY_FAILED", Answer.call(activity, activity.deviceIdentityChannel, "getDeviceKey", null).errorCode);
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        assertTrue(Answer.call(activity, activity.deviceIdentityChannel, "other", null).notImplemented);
        assertTrue(Answer.call(activity, activity.clientAuthChannel, "other", null).notImplemented);
        assertTrue(Answer.call(activity, activity.tunnelChannel, "other", null).notImplemented);
    }

    @Test
    public void signaturesVerifyWithTheOneStoredKey() throws Exception {
        // The provider must be installed before the first sign, so that the signer's key is made
        // in the in-memory store.
        AndroidKeyStoreProvider.install();
        String first = (String) Answer.call(activity, activity.clientAuthChannel, "sign", "challenge-1").value;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is read between the two signs, so if the second sign made a new pair under the
        // alias, verifying the first signature would fail.
        PublicKey publicKey = keyStore.getCertificate(activity.clientAuthSigner.keyAlias).getPublicKey();
        String second = (String) Answer.call(activity, activity.clientAuthChannel, "sign", "challenge-2").value;
        assertTrue(verifies(publicKey, "challenge-1", first));
        assertTrue(verifies(publicKey, "challenge-2", second));
    }

    @Test
    public void nullChallengeIsAnErrorAnswer() {
        AndroidKeyStoreProvider.install();
        assertEquals("CLIENT_AUTH_FAILED", Answer.call(activity, activity.clientAuthChannel, "sign", null).errorCode);
    }

    private static boolean verifies(PublicKey key, String challenge, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(challenge.getBytes(StandardCharsets.UTF_8));
        // The signature arrives as standard Base64 of the DER bytes that SHA256withECDSA verifies.
        return verifier.verify(Base64.getDecoder().decode(signature));
    }
}
