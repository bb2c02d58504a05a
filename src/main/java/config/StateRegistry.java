/*
 * One shared instance keeps the current RegistryState in an AtomicReference, so threads can swap
 * it without locks; it starts as null.
 */
package config;

import java.util.concurrent.atomic.AtomicReference;

public final class StateRegistry {
    public static final StateRegistry INSTANCE = new StateRegistry();
    public static final RegistryState DEFAULT_STATE = new RegistryState();

    /** The current state; null means DEFAULT_STATE. */
    public final AtomicReference<RegistryState> current = new AtomicReference<>();
}
