package com.Calnolia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.calnolia.Interattivaeditore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "inetwork";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "5.0";
  public static final String stage = "production";
  public static final String project = "calnolia";
  public static final String appname = "IN Social Network";
  public static final String multiApp = "NO";
  public static final String stripe = "YOUR_STRIPE_PUBLISHABLE_KEY";
  public static final String[] tenant = new String[] {"interattivaeditore",};
}
