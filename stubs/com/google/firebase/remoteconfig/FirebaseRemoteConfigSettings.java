// Stand-in for Firebase Remote Config, which no registry here serves: its settings.
package com.google.firebase.remoteconfig;

/**
 * The settings of FirebaseRemoteConfig. Developer mode lifts the limit on how often the real
 * service may fetch; the stand-in has no server to fetch from.
 */
public class FirebaseRemoteConfigSettings {

    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mDeveloperModeEnabled = builder.mDeveloperModeEnabled;
    }

    /**
     * Builds settings.
     */
    public static class Builder {

        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
