package unnamed;

import android.app.Application;

/**
 * The optional CSJ game module, created by name when it is present.
 */
public interface ICsjGameSdk {

    /**
     * Receives the Application, not an activity, so setup cannot rely on one.
     */
    void init(Application application);
}
