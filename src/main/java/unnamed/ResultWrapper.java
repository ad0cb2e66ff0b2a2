package unnamed;

/**
 * A result that may be absent: of(value) when a model was parsed, empty() when it was not.
 */
public final class ResultWrapper<T> {

    /**
     * Shared by every empty(). The unchecked cast holds because its value is null.
     */
    private static final ResultWrapper<?> EMPTY = new ResultWrapper<>(null);

    private final T value;

    private ResultWrapper(T value) {
        this.value = value;
    }

    /**
     * of(null) holds null like empty() but is a separate instance.
     */
    public static <T> ResultWrapper<T> of(T value) {
        return new ResultWrapper<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> ResultWrapper<T> empty() {
        return (ResultWrapper<T>) EMPTY;
    }

    public T get() {
        return value;
    }
}
