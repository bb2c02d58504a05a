/*
 * Signs text challenges with an EC P-256 private key kept in the Android Keystore, creating the
 * key under its alias on first use. sign calls ensureKeyPair first, then loads the key by its
 * alias. It returns a Base64 SHA256withECDSA signature over the challenge's UTF-8 bytes. The key
 * stays stored under its alias between calls, so each call with the same alias signs with the same
 * key.
 */
package app.zalvevan.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import checks.NullChecks;

import text.Encodings;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

public final class ClientAuthSigner {
    /**
     * Set to 0 by the no-argument constructor with its fixed alias and to 1 for an alias the
     * caller gives. Only toString reads it.
     */
    public final int variant;
    public final String keyAlias;

    public ClientAuthSigner() {
        this.variant = 0;
        this.keyAlias = "zalvevan_client_auth_p256_v1";
    }

    public ClientAuthSigner(String keyAlias) {
        this.variant = 1;
        this.keyAlias = keyAlias;
    }

    public void ensureKeyPair() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore needs load(null) before any lookup; it takes no stream and no password.
        keyStore.load(null);
        // An existing alias is reused as it is, so its key is never regenerated or replaced here.
        if (keyStore.containsAlias(this.keyAlias)) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        // The key may only sign, and only with SHA-256. It needs no user authentication, so
        // signing works without a lock-screen prompt.
        KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(this.keyAlias, KeyProperties.PURPOSE_SIGN).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests(new String[]{"SHA-256"}).setUserAuthenticationRequired(false).build();
        NullChecks.checkExpressionNotNull(parameterSpec, "build(...)");
        generator.initialize(parameterSpec);
        generator.generateKeyPair();
    }

    public String sign(String challenge) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException {
        ensureKeyPair();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Keystore keys are fetched with a null password. A missing alias or a non-private entry
        // ends up as null and triggers the exception below.
        Key key = keyStore.getKey(this.keyAlias, null);
        PrivateKey privateKey = key instanceof PrivateKey ? (PrivateKey) key : null;
        if (privateKey == null) {
            throw new IllegalStateException("Client auth private key unavailable");
        }
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(privateKey);
        byte[] challengeBytes = challenge.getBytes(Encodings.UTF_8);
        NullChecks.checkExpressionNotNull(challengeBytes, "getBytes(...)");
        signature.update(challengeBytes);
        // ECDSA signatures are randomized, so signing the same challenge twice gives different
        // results that are equally valid.
        byte[] signed = signature.sign();
        // NO_WRAP makes the result a single Base64 line of the DER-encoded ECDSA signature.
        String encodeToString = Base64.encodeToString(signed, Base64.NO_WRAP);
        NullChecks.checkExpressionNotNull(encodeToString, "encodeToString(...)");
        return encodeToString;
    }

    @Override
    public String toString() {
        switch (variant) {
            case 1:
                return "<" + keyAlias + ">";
            default:
                return super.toString();
        }
    }
}
