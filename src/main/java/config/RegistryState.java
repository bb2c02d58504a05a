/*
 * An empty state type whose instances differ only by identity.
 */
package config;

public final class RegistryState {
}
