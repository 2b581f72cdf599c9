package com.tencent.shadow.core.runtime;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Shadow plugin runtime's base Application: the framework that loads plugins
 * calls attachBaseContext itself, so it is public here.
 */
public class ShadowApplication extends Application {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
