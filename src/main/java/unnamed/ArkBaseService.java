/*
 * Holds the Application passed to init and returns it from both getters, which give null until
 * init runs; subclasses overriding init must call super.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.annotation.CallSuper;

public abstract class ArkBaseService implements ArkService {

    protected Application mApplication;

    @Override
    public final Application getApplication() {
        return mApplication;
    }

    @Override
    public final Context getApplicationContext() {
        return mApplication;
    }

    @CallSuper
    @Override
    public void init(Application context) {
        mApplication = context;
    }
}
