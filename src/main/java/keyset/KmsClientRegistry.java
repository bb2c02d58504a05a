/*
 * Finds a keystore client for a key URI in a shared list of registered clients.
 */
package keyset;

import kms.KeystoreClient;

import java.security.GeneralSecurityException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KmsClientRegistry {
    /**
     * Copy-on-write lets clients be added while getClient iterates, without locking.
     */
    public static final CopyOnWriteArrayList clients = new CopyOnWriteArrayList();

    public static KeystoreClient getClient(String keyUri) throws GeneralSecurityException {
        Iterator it = clients.iterator();
        while (it.hasNext()) {
            KeystoreClient client = (KeystoreClient) it.next();
            client.getClass();
            if (keyUri.toLowerCase(Locale.US).startsWith("android-keystore://")) {
                return client;
            }
        }
        throw new GeneralSecurityException("No KMS client does support: " + keyUri);
    }
}
