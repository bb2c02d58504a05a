/*
 * Immutable pair of an address string and a prefix length, with equality and hashing over both
 * fields.
 */
package app.zalvevan.util;

import checks.NullChecks;

/** IP literal with a prefix length. */
public final class CidrAddress {
    public final String literal;
    public final int prefixLength;

    public CidrAddress(int prefixLength, String literal) {
        NullChecks.checkParameterNotNull(literal, "literal");
        this.literal = literal;
        this.prefixLength = prefixLength;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CidrAddress)) {
                return false;
            }
            CidrAddress cidrAddress = (CidrAddress) obj;
            // Literals compare as exact strings, so two spellings of the same address are not
            // equal.
            if (!NullChecks.areEqual(this.literal, cidrAddress.literal) || this.prefixLength != cidrAddress.prefixLength) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: literal "a" has hash 97, so with prefix 24 the result is 97 * 31 + 24 = 3031.
        // Equal objects get equal hashes because both methods use the same two fields.
        int literalHash = this.literal.hashCode() * 31;
        return Integer.hashCode(this.prefixLength) + literalHash;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "NumericPublicIp(literal=" + this.literal + ", prefixLength=" + this.prefixLength + ")";
    }
}
