package kms;

/** The Android Keystore KMS client, registered in keyset.KmsClientRegistry.clients. */
public final class KeystoreClient {
}
