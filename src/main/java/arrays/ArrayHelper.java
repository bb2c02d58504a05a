package arrays;

import functions.Mapper;

public final class ArrayHelper {
    /** Joins each byte's mapped text with the separator; defaults is the caller's defaults mask. */
    public static String joinToString(byte[] bytes, String separator, Mapper transform, int defaults) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(transform.invoke(bytes[i]));
        }
        return builder.toString();
    }
}
