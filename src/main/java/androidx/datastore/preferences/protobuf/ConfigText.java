package androidx.datastore.preferences.protobuf;

/** Config text holder; normalize(...) gives the normalized config. */
public final class ConfigText {
    /** The config with surrounding whitespace trimmed. */
    public static String normalize(String config) {
        return config.trim();
    }
}
