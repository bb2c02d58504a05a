/*
 * Holds one keyset's settings and derives a prefix mode from the prefix type's ordinal in the
 * constructor. getData returns the stored data. For selector kind 2 it first reads the current
 * registry state.
 */
package keyset;

import androidx.datastore.preferences.protobuf.ConfigText;

import callbacks.Selector;

import config.RegistryState;
import config.StateRegistry;

import proto.PrefixType;

public final class KeysetSettings {
    public static final Selector DEFAULT_SELECTOR = new Selector(3);

    public final ConfigText data;

    public final PrefixType prefixType;
    public final PrefixMode prefixMode;

    public final int id;

    public final boolean active;

    public final boolean strict;

    public final Selector selector;

    public KeysetSettings(ConfigText data, PrefixType prefixType, int id, boolean active, boolean strict, Selector selector) {
        this.data = data;
        this.prefixType = prefixType;
        int ordinal = prefixType.ordinal();
        // Ordinal 1 maps to PREFIXED, 3 to UNPREFIXED and any other value to STANDARD, so ordinal
        // 2 gives STANDARD. A null prefixType throws here.
        this.prefixMode = ordinal != 1 ? ordinal != 3 ? PrefixMode.STANDARD : PrefixMode.UNPREFIXED : PrefixMode.PREFIXED;
        this.id = id;
        this.active = active;
        this.strict = strict;
        this.selector = selector;
    }

    public final ConfigText getData() {
        // A null selector throws here. Every kind returns the same stored data.
        switch (this.selector.kind) {
            case 2:
                // Touches the current registry state, falling back to the default one.
                RegistryState state = StateRegistry.INSTANCE.current.get();
                (state == null ? StateRegistry.DEFAULT_STATE : state).getClass();
                break;
            default:
                break;
        }
        return this.data;
    }
}
