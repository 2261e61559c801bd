// Stand-in for the AppLovin SDK (not served here): what initialisation reports (nothing is read from it).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
