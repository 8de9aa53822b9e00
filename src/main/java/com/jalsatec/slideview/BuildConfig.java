package com.jalsatec.slideview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalsatec.slideview";
  public static final String BUILD_TYPE = "release";
}
