package br.com.lanvirel.solitate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.lanvirel.solitate";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.1";
  public static final int VERSION_CODE = 6;
}
