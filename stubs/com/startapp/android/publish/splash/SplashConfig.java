// Stand-in for the StartApp ad SDK's splash settings; the stand-in splash shows no theme.
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme { DEEP_BLUE }

    public SplashConfig setTheme(Theme theme) {
        return this;
    }
}
