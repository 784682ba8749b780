package ralretia.tech.speedtest;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.gomin.speedtest.network.speedcheck.internet";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.8";
  public static final int VERSION_CODE = 39;
}
