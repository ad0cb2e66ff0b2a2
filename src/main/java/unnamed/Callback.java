package unnamed;

/**
 * Receives one value: a result, or a builder to fill in.
 */
public interface Callback<T> {
    /**
     * Called with the value; whether once or several times depends on the caller.
     */
    void accept(T t);
}
