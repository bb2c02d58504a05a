// Stand-in for libbox's override options.
package io.nekohasekai.libbox;

public final class OverrideOptions {
}
