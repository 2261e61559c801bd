// Stand-in for Facebook Audience Network (not served here): initialisation that reports back after a delay.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always reports the same success message after 300 ms.
         */
        public void initialize() {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> listener.onInitialized(new InitResult("Audience Network initialized")), 300);
        }
    }

    /**
     * The body is empty in this stub, whereas Audience Network starts its initialisation here.
     */
    public static void initialize(Context context) {
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
