/*
 * Holds an int kind fixed at construction; KeysetTest passes 2 and 3.
 */
package callbacks;

public final class Selector {
    public final int kind;

    public Selector(int kind) {
        this.kind = kind;
    }
}
