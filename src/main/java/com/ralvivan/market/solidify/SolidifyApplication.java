/*
 * Application entry point that installs MultiDex before other code loads classes, then starts the
 * solidify core service as soon as the process is created.
 */
package com.ralvivan.market.solidify;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ralvivan.market.solidify.service.SolidifyService;

public class SolidifyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SolidifyService.launchCore(this);
    }
}
