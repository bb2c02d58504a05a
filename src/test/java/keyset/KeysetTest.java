/*
 * Unit checks of KeysetSettings and KmsClientRegistry: the PrefixMode chosen for each PrefixType,
 * getData returning the held data whatever the selector kind and registry state, and KMS client
 * lookup by URI.
 */
package keyset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.datastore.preferences.protobuf.ConfigText;

import callbacks.Selector;

import config.RegistryState;
import config.StateRegistry;

import java.security.GeneralSecurityException;

import kms.KeystoreClient;

import org.junit.Test;

import proto.PrefixType;

public class KeysetTest {
    private static KeysetSettings settings(PrefixType type, int selectorKind) {
        // 7, true and false stay the same in every case; only the prefix type and the selector
        // kind vary.
        return new KeysetSettings(new ConfigText(), type, 7, true, false, new Selector(selectorKind));
    }

    @Test
    public void prefixModeFollowsPrefixTypeOrdinal() {
        assertEquals(PrefixMode.PREFIXED, settings(PrefixType.TINK, 3).prefixMode);
        assertEquals(PrefixMode.UNPREFIXED, settings(PrefixType.RAW, 3).prefixMode);
        assertEquals(PrefixMode.STANDARD, settings(PrefixType.LEGACY, 3).prefixMode);
    }

    @Test
    public void getDataReturnsTheDataForEverySelectorKind() {
        KeysetSettings registryBacked = settings(PrefixType.TINK, 2);
        // The registry is a shared singleton, so current is set and then cleared to cover both a
        // present state and null.
        StateRegistry.INSTANCE.current.set(new RegistryState());
        assertSame(registryBacked.data, registryBacked.getData());
        StateRegistry.INSTANCE.current.set(null);
        assertSame(registryBacked.data, registryBacked.getData());
        KeysetSettings plain = settings(PrefixType.TINK, 3);
        assertSame(plain.data, plain.getData());
    }

    @Test
    public void kmsClientServesOnlyAndroidKeystoreUris() throws Exception {
        // The static client list is cleared first, so that clients added elsewhere cannot answer
        // the first lookup.
        KmsClientRegistry.clients.clear();
        assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("android-keystore://key"));
        KeystoreClient client = new KeystoreClient();
        KmsClientRegistry.clients.add(client);
        assertSame(client, KmsClientRegistry.getClient("Android-KeyStore://key"));
        assertEquals("No KMS client does support: gcp-kms://key",
            assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("gcp-kms://key")).getMessage());
    }
}
