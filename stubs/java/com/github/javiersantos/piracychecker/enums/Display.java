// Stand-in for PiracyChecker's Display enum (not served here): how a failed check is shown.
package com.github.javiersantos.piracychecker.enums;

public enum Display {
    DIALOG, ACTIVITY
}
