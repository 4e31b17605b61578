package jp.co.dradania.dic.CasioClubEXword;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.dradania.dic.CasioClassroomCN";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product_cn";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.2.0";
}
