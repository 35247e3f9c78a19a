// Stand-in for LitePal's LitePalApplication (the library is not served): an Application that
// hands out the running application as a static Context.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        // Null until onCreate runs here; LitePal's own getContext throws when no context is set.
        return sContext;
    }
}
