/*
 * Application subclass that, when the process starts, sets the public flag isQQApp to false and
 * logs its value at error level.
 */
package com.melrafen.android.testing.fw.imlab.heartisenseinstructor;

import android.app.Application;
import android.util.Log;

public class BaseApplication extends Application {
    public boolean isQQApp;
    @Override
    public void onCreate() {
        super.onCreate();
        isQQApp = false;
        Log.e("BaseApplication", "isQQApp : " + isQQApp);
    }
}
