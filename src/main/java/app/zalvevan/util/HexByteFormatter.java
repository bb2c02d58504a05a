package app.zalvevan.util;

import app.zalvevan.mobile.MainActivity;

import functions.Mapper;

import java.util.Arrays;

/** Formats one byte as two lowercase hex digits. */
public final class HexByteFormatter implements Mapper {
    @Override
    public final Object invoke(Object obj) {
        // Any input other than a Byte throws ClassCastException.
        Object[] copyOf = Arrays.copyOf(new Object[]{(Byte) obj}, 1);
        int flags = MainActivity.DEFAULT_FLAGS;
        // For example, byte -1 gives "ff" and byte 10 gives "0a".
        return String.format("%02x", copyOf);
    }
}
