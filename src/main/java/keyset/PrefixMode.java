/*
 * KeysetTest maps TINK to PREFIXED, RAW to UNPREFIXED and LEGACY to STANDARD.
 */
package keyset;

public enum PrefixMode {
    STANDARD,
    PREFIXED,
    UNPREFIXED
}
