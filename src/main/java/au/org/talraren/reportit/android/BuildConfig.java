package au.org.talraren.reportit.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "au.org.talraren.reportit.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 143;
  public static final String VERSION_NAME = "2.4.2";

  public static final String APP_CENTER_ID = "YOUR_APP_CENTER_ID";
  public static final Boolean APP_CENTER_ENABLED = true;

  public static final String API_BASE_URL = System.getProperty("reportit.api.url", "https://api.service.example");
}
