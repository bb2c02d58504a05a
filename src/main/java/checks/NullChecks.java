/*
 * Wraps Objects.requireNonNull and Objects.equals, so a failed check throws NullPointerException
 * with a message that names the refused expression or parameter.
 */
package checks;

import java.util.Objects;

/** Null checks that name the expression or parameter they refuse. */
public final class NullChecks {
    public static void checkExpressionNotNull(Object value, String expression) {
        Objects.requireNonNull(value, expression + " must not be null");
    }

    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }

    public static void checkParameterNotNull(Object value, String parameter) {
        Objects.requireNonNull(value, "Parameter specified as non-null is null: " + parameter);
    }

    /**
     * Two nulls count as equal; a null against a non-null is unequal.
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
