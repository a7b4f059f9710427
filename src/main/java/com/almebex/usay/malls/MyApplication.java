/*
 * Application subclass that stores the running instance in a static field during onCreate, so code
 * without its own Context, such as DownloadDialog's toasts and error handling, can reach the
 * application context.
 */
package com.almebex.usay.malls;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class MyApplication extends Application {

    private  static final String TAG = "launcher_app";

    private static MyApplication application;

    public boolean isInstaller = false;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getApplication(){
        return application;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Set before init() so init code can already reach getApplication(); setup exceptions
            // are printed, not rethrown.
            application = this;
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Serviceconn connServiceconn = new Serviceconn();


    /**
     * Connection callback that only logs on connect and ignores disconnects.
     */
    private class Serviceconn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("--------", "------开启服务成功---");
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private void init() throws Exception {
    }


}
