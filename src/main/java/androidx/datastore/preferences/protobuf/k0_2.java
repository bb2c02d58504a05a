package androidx.datastore.preferences.protobuf;

/** Config text holder; a(...) gives the normalized config. */
public final class k0_2 {
    /** The config with surrounding whitespace trimmed. */
    public static String a(String config) {
        return config.trim();
    }
}
