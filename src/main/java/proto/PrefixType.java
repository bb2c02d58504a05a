/*
 * KeysetTest checks which PrefixMode TINK, RAW and LEGACY each give.
 */
package proto;

public enum PrefixType {
    UNKNOWN_PREFIX,
    TINK,
    LEGACY,
    RAW,
    CRUNCHY
}
