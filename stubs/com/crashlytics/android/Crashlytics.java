// Stand-in for the Crashlytics crash-reporting kit, a service that can't be had here.
package com.crashlytics.android;

/**
 * No members, unlike the real kit class.
 */
public class Crashlytics {
}
