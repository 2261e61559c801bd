// Stand-in for Facebook Audience Network (not served here): remembers the data processing options.
package com.facebook.ads;

public class AdSettings {
    static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
