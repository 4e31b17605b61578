package jp.co.dradania.dic.CasioClubEXword.common;

import java.util.Locale;

/**
 * Maps on-screen list positions to server values. The "Other" entry sits at a different position
 * for each product.
 */
public class UserInfoUtil {
    private static final int USER_INFO_OCCUPATION_OTHER_POS = 3; // 「その他」 occupation position
    private static final int USER_INFO_OCCUPATION_OTHER_VALUE = 100; // 「その他」 occupation server value
    private static final int USER_INFO_SCHOOL_OTHER_JP_POS = 8; // 「その他」 school position(JP)
    private static final int USER_INFO_SCHOOL_OTHER_CN_POS = 5; // 「その他」 school position(CN)
    private static final int USER_INFO_PREFECTURE_OTHER_JP_POS = 48; // 「その他」 prefecture position(JP)
    private static final int USER_INFO_PREFECTURE_OTHER_CN_POS = 33; // 「その他」 prefecture position(CN)
    private static final String USER_INFO_PREFECTURE_OTHER_VALUE = "1000"; // 「その他」 server value of Prefecture
    private static final int USER_INFO_SCHOOL_TYPE_OTHER_POS = 5; // 「その他」 school type position(CN)

    // Return true If school is 'Other'
    public static boolean isSchoolOther(int position) {
        // && binds tighter than ||, so each position is compared only for its own product. A build
        // that is neither JP nor CN gets false.
        return (Const.isProductJP() && position == USER_INFO_SCHOOL_OTHER_JP_POS ||
                Const.isProductCN() && position == USER_INFO_SCHOOL_OTHER_CN_POS);
    }
    // Return true If school type is 'Other' (CN Only)
    public static boolean isSchoolTypeOther(int position) {
        return (Const.isProductCN() && position == USER_INFO_SCHOOL_TYPE_OTHER_POS);
    }

    // Return server value of prefecture. If prefecture is 'Other' return 1000 .
    public static String prefectureServerValue(int position){
        // Other positions are zero-padded to at least two digits: 5 gives "05", 12 stays "12".
        // Locale.US keeps the digits ASCII.
        return (Const.isProductJP() && position == USER_INFO_PREFECTURE_OTHER_JP_POS ||
                Const.isProductCN() && position == USER_INFO_PREFECTURE_OTHER_CN_POS) ?
                USER_INFO_PREFECTURE_OTHER_VALUE : String.format(Locale.US, "%02d", position);
    }

    //  Return server value of occupation.  If occupation is 'Other' return 100
    public static int occupationServerValue(int position) {
        // Only position 3 is remapped, to 100. Every other position is sent unchanged on both
        // products.
        return (position == USER_INFO_OCCUPATION_OTHER_POS) ? USER_INFO_OCCUPATION_OTHER_VALUE : position;
    }

}
