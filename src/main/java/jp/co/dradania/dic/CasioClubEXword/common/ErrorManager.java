/*
 * Maps web API status code strings to user-facing messages, and each instance also holds a title
 * and a status code. getErrorMessage is static and reads no instance state. Codes 10, 11, 20, 30
 * and 99 share the unexpected-error string, while codes 31, 32 and 90 each get their own string.
 * Any other value returns the literal text "undefined error code".
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.content.Context;
import android.text.TextUtils;

import jp.co.dradania.dic.CasioClubEXword.R;

/**
エラー詳細クラス 
 */

public class ErrorManager {

    /** 異常：リクエスト異常 */
    public static final String ERR_API_REQUEST = "10";

    /** 異常：認証異常 */
    public static final String ERR_API_AUTH = "11";

    /** 異常：認証時接続数異常 */
    public static final String ERR_API_CONNECTION_LIMIT = "12";

    /** 異常：DB異常 */
    public static final String ERR_API_DB = "20";

    /** 異常：グループ存在無し */
    public static final String ERR_API_GROUP_MISMACH = "30";

    /** 異常：グループ加入済み */
    public static final String ERR_API_GROUP_ALREADY_JOIN = "31";

    /** 異常：メンバー上限数超過 */
    public static final String ERR_API_GROUP_MEMBER_LIMIT = "32";

    /** 異常：グループ認証失敗 */
    public static final String ERR_API_GROUP_CERT_FAILURE = "33";

    /** 異常:サーバータイムアウトエラー　クライアント側発生*/
    public static final String ERR_API_TIMEOUT = "90";

    /** 異常:その他 */
    public static final String ERR_API_OTHER_ERROR = "99";

	private ErrorManager(){

	}

	public ErrorManager(Context context){
		this.context = context;
	}

	/**
	 * Field initializers run before the constructor body wherever they appear in the class, so
	 * this line does not reset the context passed to the public constructor to null.
	 */
	private Context context = null;

	private String title = null;

	private String statusCode = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public static String getErrorMessage(Context context, String statusCode) {
		String msg;
		// TextUtils.equals treats two nulls as equal and one null as unequal, so a null code
		// matches no branch, and codes 12 and 33 likewise fall through to the last branch. context
		// is used only when a branch matches.
		if (TextUtils.equals(statusCode, ERR_API_REQUEST)) {
			msg = context.getString(R.string.WEB_API_UNEXPECTED_ERROR_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_AUTH)) {
			msg = context.getString(R.string.WEB_API_UNEXPECTED_ERROR_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_DB)) {
			msg = context.getString(R.string.WEB_API_UNEXPECTED_ERROR_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_GROUP_MISMACH)) {
			msg = context.getString(R.string.WEB_API_UNEXPECTED_ERROR_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_GROUP_ALREADY_JOIN)) {
			msg = context.getString(R.string.WEB_API_GROUP_ALREADY_JOIN_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_GROUP_MEMBER_LIMIT)) {
			msg = context.getString(R.string.WEB_API_GROUP_MEMBER_LIMIT_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_TIMEOUT)) {
			msg = context.getString(R.string.WEB_API_SERVER_TIMEOUT_MESSAGE);

		} else if (TextUtils.equals(statusCode, ERR_API_OTHER_ERROR)) {
			msg = context.getString(R.string.WEB_API_UNEXPECTED_ERROR_MESSAGE);

		} else {
			msg = "undefined error code";
		}
		return msg;
	}
}
