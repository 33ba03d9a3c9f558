package pl.dortanex.mpos.api.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pl.dortanex.mpos.api.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodMirivo";
  public static final int VERSION_CODE = 132;
  public static final String VERSION_NAME = "4.1.3 ";
  // Fields from product flavor: prodMirivo
  public static final String FLAVOR_environment = "prod";
  public static final String FLAVOR_terminal = "mirivo";
}
