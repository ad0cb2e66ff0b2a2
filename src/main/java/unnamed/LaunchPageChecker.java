package unnamed;

/**
 * App-supplied check run before leaving a launch page; true means it took over going on.
 */
public interface LaunchPageChecker<T> {

    /**
     * Returning false leaves the launch page to go on by itself.
     */
    boolean check(T goMain);
}
