/*
 * A one-method function from Object to Object, as joinToString takes.
 */
package functions;

public interface Mapper {
    Object invoke(Object obj);
}
