package jp.co.dradania.dic.CasioClubEXword;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name is prefixed with the application ID from BuildConfig.
     */
    public static final String C2D_MESSAGE = "jp.co.dradania.dic.CasioClassroomCN.permission.C2D_MESSAGE";
  }
}
