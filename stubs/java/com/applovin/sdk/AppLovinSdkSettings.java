// Stand-in for the AppLovin SDK (not served here): its settings, of which only muting is used.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
