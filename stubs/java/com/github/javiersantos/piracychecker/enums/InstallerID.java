// Stand-in for PiracyChecker's InstallerID enum (not served here): stores an install may come from.
package com.github.javiersantos.piracychecker.enums;

public enum InstallerID {
    GOOGLE_PLAY, AMAZON_APP_STORE, GALAXY_APPS
}
