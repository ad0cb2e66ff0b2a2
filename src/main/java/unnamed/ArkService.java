package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * A module service registered in ServiceRegistry: created by reflection, then init with the
 * application before it is handed out.
 */
public interface ArkService {

    Application getApplication();

    Context getApplicationContext();

    /**
     * Called once, right after reflective creation and before the service is handed out.
     */
    void init(Application application);
}
