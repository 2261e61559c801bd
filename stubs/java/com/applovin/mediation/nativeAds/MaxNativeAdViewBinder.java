// Stand-in for the AppLovin MAX SDK (not served here): names the layout of a native ad and its title view.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutResId;
    final int titleTextViewId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutResId = builder.layoutResId;
        titleTextViewId = builder.titleTextViewId;
    }

    public static class Builder {
        private final int layoutResId;
        private int titleTextViewId;

        public Builder(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        /**
         * This setter and the ones below ignore their ids in this stub, so only the layout and
         * title view get bound, unlike the real binder.
         */
        public Builder setBodyTextViewId(int id) {
            return this;
        }

        public Builder setAdvertiserTextViewId(int id) {
            return this;
        }

        public Builder setIconImageViewId(int id) {
            return this;
        }

        public Builder setMediaContentViewGroupId(int id) {
            return this;
        }

        public Builder setOptionsContentViewGroupId(int id) {
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
