package app.zalvevan.util;

import functions.Mapper;

/** Formats one byte as two lowercase hex digits. */
public final class HexByteFormatter implements Mapper {
    @Override
    public final Object invoke(Object obj) {
        // Any input other than a Byte throws ClassCastException.
        // For example, byte -1 gives "ff" and byte 10 gives "0a".
        return String.format("%02x", (Byte) obj);
    }
}
