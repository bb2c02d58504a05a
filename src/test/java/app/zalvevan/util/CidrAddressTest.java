/*
 * Checks CidrAddress value semantics: the same literal and prefix give equal objects and equal
 * hash codes, a different prefix gives inequality, and a null literal throws NullPointerException
 * at construction.
 */
package app.zalvevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CidrAddressTest {
    @Test
    public void equalityAndHashFollowLiteralAndPrefix() {
        CidrAddress address = new CidrAddress(30, "172.19.0.1");
        assertEquals(address, new CidrAddress(30, "172.19.0.1"));
        assertEquals(address.hashCode(), new CidrAddress(30, "172.19.0.1").hashCode());
        assertNotEquals(address, new CidrAddress(24, "172.19.0.1"));
    }

    @Test
    public void nullLiteralIsRefused() {
        assertThrows(NullPointerException.class, () -> new CidrAddress(30, null));
    }
}
