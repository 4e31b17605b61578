/*
 * Holds the app's fixed values in one class that cannot be instantiated: build-flavor checks,
 * placeholder model, version and terminal ID strings, site paths and the API base, WebView screen
 * codes, request and response key names, notification keys and channel IDs, intent extra keys with
 * their action codes, and a few limits. Every field is static and final. The two flavor checks are
 * the only logic, and they read BuildConfig.FLAVOR on each call. The public fields are
 * compile-time constants, so classes using them must be rebuilt before a changed value reaches
 * them.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.BuildConfig;

/**
定数クラス 
 */
public class Const {
	/**
	 * These are the expected flavor names. The checks below compare against them with an exact,
	 * case-sensitive equals, so a build whose flavor has any other name makes both methods return
	 * false.
	 */
	private static final String FLAVOR_JP = "product_jp";
	private static final String FLAVOR_CN = "product_cn";

	/**
	 * Calls equals on BuildConfig.FLAVOR itself, so it relies on that value being non-null. The
	 * two names differ, so at most one of isProductJP and isProductCN can be true for a given
	 * build.
	 */
	public static boolean isProductJP() {
		return BuildConfig.FLAVOR.equals(FLAVOR_JP);
	}

	/**
	 * Among the placeholder values that follow, the JP and CN model names and API model names
	 * differ, both model versions are the same letter, and the two 48-character terminal IDs
	 * differ only in their final character.
	 */
	public static boolean isProductCN() {
		return BuildConfig.FLAVOR.equals(FLAVOR_CN);
	}

	/**
	   ＜疑似通信＞

	   【設定】true/false<br>
	 */
	public static final boolean PSEUDO_NETWORK = false;

	/**
	  正規のdeviceモデル名 .<br>
	 */
	public static final String MODEL_NAME_DUMMY = "CY750";

	/**
	  中国製品のdeviceモデル名 .<br>
	 */
	public static final String MODEL_NAME_DUMMY_CN = "CY531";

	/**
	 * API通信用のモデル名.<br>
	 */
	public static final String MODEL_NAME_MANUAL_DUMMY = "99ZZZ";
	/**
	 * API通信用のモデル名.<br>
	 */
	public static final String MODEL_NAME_MANUAL_DUMMY_CN = "99ZZY";

	/**
	  正規のdeviceモデルバージョン .<br>
	 */
	public static final String MODEL_VERSION_DUMMY = "B";

	/**
	  中国製品のdeviceモデルバージョン .<br>
	 */
	public static final String MODEL_VERSION_DUMMY_CN = "B";

	/**
	  正規の固体識別ID .<br>
	 */
	public static final String TERMINAL_ID_DUMMY = "11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFF";

	/**
	  中国製品の固体識別ID .<br>
	 */
	public static final String TERMINAL_ID_DUMMY_CN = "11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE";

	/**
	   Web-API ダミーアプリ識別ID

	   【定義値】String<br>
	 */
	public static final String DUMMY_APPLI_ID = "clubExword" ;

	/**
	  文字コードを宣言します<br>
	 */
	public static final String CHARSET_UTF = "utf-8";

	/**
	  HTMLを置くディレクトリの宣言します<br>
	 */
	public static final String HTML_FILEDIRECTORY = "file:///android_asset";

	/**
	   本番サイトのURLです。<br>
	 */
	public static final String SITE_URL_CASIO = "http://www.maker.example";

	/**
	 * API_BASE_URL is built by adding the dic_api segment and a trailing slash to this value, so
	 * changing this host moves the API base with it. SITE_URL_CASIO takes no part in that value.
	 */
	public static final String SITE_URL_BASE = "https://dic.maker-cn.example";

	/**
	   各種Web-AP仕様
	 url
	 */

	public static final String SITE_I_EULA = "i_ep.html";
	/**
	 * The EULA, privacy policy and OSS names are bare file names with no leading slash, unlike the
	 * paths that follow. HTML_FILEDIRECTORY ends without a slash, so joining it to one of these
	 * names needs a separator in between.
	 */
	public static final String SITE_A_EULA = "a_e.html";
	public static final String SITE_PRIVACY_POLICY = "p.html";
	public static final String SITE_OSS = "oss.html";
	/**
	 * From here on each path starts with a slash and carries no host. SITE_URL_BASE ends without a
	 * slash, so plain concatenation with it yields a single separator.
	 */
	public static final String SITE_MANUAL = "/dic/manual";
	public static final String SITE_DATA_COMPARE = "/dic/group/compareData";
	public static final String SITE_CALENDAR = "/dic/group/learningCalendar";
	/**
	 * Built by concatenation, so it reads as the manual path followed by /use and follows any
	 * change to SITE_MANUAL.
	 */
	public static final String SITE_MANUAL_USE = SITE_MANUAL + "/use";
	public static final String SITE_STUDY_AND_CHECK = "/dic/top";
	public static final String SITE_COLLINS = "/dic/collins/showList";
	public static final String SITE_BONUS_MOVIE = "/dic/movie";
	/**
	 * Paired with SITE_DIC_HELP_JP. The CN path sits under the zh section and ends in an html page
	 * name, while the JP one is a bare path, so switching between them takes more than changing a
	 * prefix.
	 */
	public static final String SITE_DIC_HELP_CN = "/zh/education/casioclassroom/introduction/index.html";
	public static final String SITE_DIC_HELP_JP = "/dic/help";
	public static final String SITE_APK_DOWNLOAD = "/zh/education/casioclassroom/apk/permission_apk.html";
	/**
	 * The only path here that ends in a slash, so any suffix appended to it follows directly
	 * without a separator.
	 */
	public static final String SITE_GROUP_QR = "/dic_group/";
	public static final String SITE_ERROR = "/dic/error";
	/**
	 * The CN and JP news pages share the same page name and differ only in their language segment,
	 * zh versus ja.
	 */
	public static final String SITE_NEWS_CN = "/zh/education/casioclassroom/news/index_and.html";
	public static final String SITE_NEWS_JP = "/ja/education/clubexword/news/index_and.html";


	/**
	 * API生成ベースURL
	 */
	public static final String API_BASE_URL = SITE_URL_BASE + "/dic_api/";


	/**
	 * callnativeスキーム
	 */
	public static final String CALLNATIVE_BASE_URL = "callnative://";

	/**
	 * callnativeスキーム：表示遷移
	 */
	public static final String CALLNATIVE_TRANSITION_URL = "transition/top";
	/**
	 * Like the other callnative paths, this one has no leading slash because CALLNATIVE_BASE_URL
	 * already ends in the scheme separator. Concatenating the base and the path gives a complete
	 * callnative address. CHANGE_TRANSITION_BACK_KEY is a javascript: URL, so loading it into a
	 * WebView calls change_transition() in the current page, which must define that function.
	 */
	public static final String CALLNATIVE_TRANSITION_GROUP_URL = "transition/group_top";

	/**
	 * javascript:change_transition()
	 */
	public static final String CHANGE_TRANSITION_BACK_KEY = "javascript:change_transition()";

	/**
	 * callnativeスキーム：動画画面
	 */
	public static final String CALLNATIVE_MOVIE_URL = "movie/play";

	/**
	 * The WebView screen codes run from 0 to 10 with no gaps or repeats, so each value names
	 * exactly one screen, and a new screen needs an unused value.
	 */
	public static final int WEBVIEW_EULA = 0;
	public static final int WEBVIEW_EULA2 = 1;
	public static final int WEBVIEW_OSS = 2;
	public static final int WEBVIEW_PRIVACY_POLICY = 3;
	public static final int WEBVIEW_MOVIE = 4;
	public static final int WEBVIEW_UPDATE = 5;
	public static final int WEBVIEW_STUDY_AND_CHECK = 6;
	public static final int WEBVIEW_STUDY_AND_CHECK_COLLINS = 7;
	public static final int WEBVIEW_DATA_COMPARE = 8;
	public static final int WEBVIEW_LEARNING_CALENDAR = 9;
	public static final int WEBVIEW_MANUAL_USE = 10;

	/**
	 * user-agent 基本値
	 */
	public static final String USER_AGENT_BASE = "clubExword/";

	/** 共通APIパラメータ key_api_version */
	public static final String COMMON_API_PARAM_VERSION = "version";
	/** 共通APIパラメータ key_api_device */
	public static final String COMMON_API_PARAM_DEVICE = "device";
	/** 共通APIパラメータ key_api_terminal_id */
	public static final String COMMON_API_PARAM_TERMINAL_ID = "terminal_id";
	/** 共通APIパラメータ key_api_appli_version */
	public static final String COMMON_API_PARAM_APPLI_VERSION = "appli_version";
	/** 共通APIパラメータ key_api_appli_id */
	public static final String COMMON_API_PARAM_APPLI_ID = "appli_id";
	/** 共通APIパラメータ key_api_country_type */
	public static final String COMMON_API_PARAM_COUNTRY_TYPE = "country_type";
	/** 共通APIパラメータ key_api_ga_guard_flag */
	public static final String COMMON_API_PARAM_GA_GUARD_FLAG = "ga_guard_flag";

	/** 共通APIパラメータ japanese */
	public static final String COUNTRY_JP = "jp";
	/** 共通APIパラメータ chinese */
	public static final String COUNTRY_CN = "cn";


	/**
	 * 端末ID API NAME initAppliConnection<br>
	 */
	public static final String INIT_APPLI_CONNECTION_API_NAME = "reset_dic";

	/** 端末ID APIパラメータ key_api_user_info -- */
	public static final String REGIST_USER_INFO_API_PARAM_USER_INFO = "user_info";
	/** 端末ID APIパラメータ key_api_type -- */
	public static final String REGIST_USER_INFO_API_PARAM_TYPE = "type";
	/** 端末ID APIパラメータ key_api_type_detail -- */
	public static final String REGIST_USER_INFO_API_PARAM_TYPE_DETAIL = "type_detail";
	/** 端末ID APIパラメータ key_api_occupation -- */
	public static final String REGIST_USER_INFO_API_PARAM_OCCUPATION = "occupation";
	/** 端末ID APIパラメータ key_api_prefecture -- */
	public static final String REGIST_USER_INFO_API_PARAM_PREFECTURES = "prefectures";
	/** 端末ID APIパラメータ key_api_birthday -- */
	public static final String REGIST_USER_INFO_API_PARAM_BIRTHDAY = "birthday";
	/** 端末ID APIパラメータ key_api_gender -- */
	public static final String REGIST_USER_INFO_API_PARAM_GENDER = "gender";
	/** 端末ID APIパラメータ key_api_grade -- */
	public static final String REGIST_USER_INFO_API_PARAM_GRADE = "grade";
	/** 端末ID APIパラメータ key_api_school -- */
	public static final String REGIST_USER_INFO_API_PARAM_SCHOOL = "school";
	/** 端末ID APIパラメータ key_api_business -- */
	public static final String REGIST_USER_INFO_API_PARAM_BUSINESS = "business";
	/** 端末ID APIパラメータ key_api_student_info -- */
	public static final String REGIST_USER_INFO_API_PARAM_STUDENT_INFO = "student_info";
	/** 端末ID APIパラメータ key_api_working_info -- */
	public static final String REGIST_USER_INFO_API_PARAM_WORKING_INFO = "working_info";
	/** 端末ID APIパラメータ key_api_dic_url -- */
	public static final String REGIST_USER_INFO_API_PARAM_DIC_URL = "dic_url";
	/** 端末ID APIパラメータ key_api_device_token -- */
	public static final String REGIST_USER_INFO_API_PARAM_DEVICE_TOKEN = "device_token";

	/** 端末ID APIレスポンス key_aspi_model_name -- */
	public static final String REGIST_USER_INFO_API_REPLAY_MODEL_NAME = "model_name";
	/** 端末ID APIレスポンス key_api_terminal_id -- */
	public static final String REGIST_USER_INFO_API_REPLAY_TERMINAL_ID = "terminal_id";
	/** 端末ID APIレスポンス key_api_appli_id -- */
	public static final String REGIST_USER_INFO_API_REPLAY_APPLI_ID = "appli_id";

	/**
	 * API names are bare snake_case words with no slashes. API_BASE_URL ends in a slash, so the
	 * base followed by a name forms the request path without an extra separator.
	 */
	public static final String REGISTER_USER_INFO_API_NAME = "regist_dic";

	/**
	 * 機種情報取得APIのAPI名 getLatestVersion
	 */
	public static final String GET_LATEST_VERSION_API_NAME = "get_latest_version";

	/** 機種情報取得APIレスポンス key_api_latest_version -- */
	public static final String GET_LATEST_VERSION_API_REPLAY_LATEST_VERSION = "latest_version";

	/**
	 * 動画URL取得APIのAPI用URL文字列 getMovieURL
	 */
	public static final String GET_MOVIE_URL_API_NAME = "get_movie_url";

	/** 動画URL取得APIパラメータ contents_id※コンテンツのID -- */
	public static final String GET_MOVIE_URL_API_PARAM_CONTENTS_ID = "contents_id";
	/** 動画URL取得APIパラメータ function_type -- */
	public static final String GET_MOVIE_URL_API_PARAM_FUNCTION_TYPE = "function_type";
	/** 動画URL取得APIパラメータ data_type -- */
	public static final String GET_MOVIE_URL_API_PARAM_DATA_TYPE = "data_type";
	/** 動画URL取得APIパラメータ word_id -- */
	public static final String GET_MOVIE_URL_API_PARAM_WORD_ID = "word_id";

	/** 動画URL取得APIレスポンス movie_url -- */
	public static final String GET_MOVIE_URL_API_REPLAY_MOVIE_URL = "movie_url";

	/** 動画URL取得 movie_URL取得できない場合の appli_id パラメータ -- */
	public static final String GET_MOVIE_NO_CONNECT_APPLI_ID = "clubExword";

	/**
	 * 共通APIレスポンス result_status<br>
	 *
	 * 【設定】String<br>
	 */
	public static final String COMMON_API_REPLAY_RESULT_STATUS = "result_status";

	/**
	 * result 共通APIレスポンス による API処理結果フラグ
	 */
	public static final String COMMON_API_REPLAY_RESULT_FLG = "result";

	/**
	 * コレクトAPIのAPI名 registDicCollins
	 */
	public static final String REGISTER_COLLINS_API_NAME = "regist_dic_collins";

	/** コレクトAPIレスポンス key_aspi_collins_index -- */
	public static final String REGIST_DIC_COLLINS_API_REPLAY_COLLINS_INDEX = "collins_index";

	/** コレクトAPIレスポンス key_api_contents_id -- */
	public static final String REGIST_DIC_COLLINS_API_REPLAY_CONTENTS_ID = "contents_id";

	/**
	 * カレンダー画面の呼び出し元
	 *
	 */
	public static final int CALENDAR_PARENT_SCREEN = 1;

	/**
	 * カレンダー画面の呼び出し元パラメータKey
	 *
	 */
	public static final String CALENDAR_REQUEST_PARAM_PARENT_SCREEN = "parent_screen";

	/**
	 * 通知のリクエストキー
	 *
	 */
	public static final int NOTIFICATION_MONTHLY_SEARCH_RANKING_REQUEST_KEY = -3;
	/**
	 * The notification request keys are distinct negative values from -3 to -1. They therefore
	 * never equal any non-negative constant here, such as FOREGROUND_SERVICE_KEY or
	 * CALENDAR_PARENT_SCREEN.
	 */
	public static final int NOTIFICATION_WEEKLY_SEARCH_RANKING_REQUEST_KEY = -2;
	public static final int NOTIFICATION_PROMOTION_REQUEST_KEY = -1;

	/** 指定期間 */
	public static final String NOTIFICATION_PERIOD = "notification_period";
	/** 指定時間：時 */
	public static final String NOTIFICATION_HOUR = "notification_hour";
	/** 指定時間：分 */
	public static final String NOTIFICATION_MINUTE = "notification_minute";

	/** 通知タイトル */
	public static final String NOTIFICATION_TITLE = "クラブエクスワード";

	/**
	 * Both fields equal Calendar.SATURDAY, which java.util.Calendar defines as 7, the last day of
	 * its Sunday-first week. The maximum is therefore also the highest day number Calendar uses.
	 */
	public static final int NOTIFICATION_SEARCH_RANKING_WEEK = Calendar.SATURDAY;
	public static final int NOTIFICATION_SEARCH_RANKING_WEEK_MAX = Calendar.SATURDAY;

	/**
	 * お気に入り登録・更新用API名
	 */
	public static final String REGISTER_VOCABULARY_API_NAME = "regist_dic_vocabulary";

	/**
	 * お気に入り書籍登録・更新用API名
	 */
	public static final String REGISTER_BOOKS_API_NAME = "regist_dic_books";

	/**
	 * お気に入り発音登録・更新用API名
	 */
	public static final String REGISTER_PRONUNCIATION_API_NAME = "regist_dic_pronunciation";

	/** グループ情報一覧Key **/
	public static final String GROUP_INFO_LIST = "group_list";
	/** グループ管理番号Key **/
	public static final String GROUP_GROUP_NO = "group_no";
	/** グループ名Key **/
	public static final String GROUP_GROUP_NAME = "group_name";
	/** ユーザー選択したニックネームKey **/
	public static final String GROUP_NICKNAME = "nickname";
	/** グループへの加入を許可するか否かの設定結果 Key **/
	public static final String GROUP_JOIN_FLG = "join_flg";
	/** グループテキストKey **/
	public static final String GROUP_GROUP_TEXT = "group_text";
	/** グループを作成したセキュリティーコードKey **/
	public static final String GROUP_CREATE_CODE = "create_code";
	/** URLスキームの呼び出しに利用するアクセスキーKey **/
	public static final String GROUP_ACCESS_KEY = "access_key";
	/** 処理種別Key **/
	public static final String GROUP_PROCESSING_TYPE = "processing_type";
	/** 利用可能状態Key **/
	public static final String GROUP_IS_ENABLED = "is_enabled";
	/** 利用者のアクセス権限の編集権限 Key **/
	public static final String GROUP_PERMISSION_LIMIT = "permission_limit";

	/**
	 * グループ情報を取得APIの名前
	 */
	public static final String GET_GROUP_INFO_LIST_API_NAME = "get_group";
	/**
	 * グループ情報更新 API名
	 */
	public static final String UPDATE_GROUP_INFO_API_NAME = "update_group";

	/**
	 * グループ加入・退会 API名
	 */
	public static final String UPDATE_GROUP_MEMBER_API_NAME = "update_group_member";

	/**
	 * グループ作成数上限
	 */
	public static final int MAX_CREATE_GROUP_NUMBER = 30;

	/**
	 * Extraの保存に利用するキー
	 */
	public static final String EXTRA_KEY_ACTION = "action";
	public static final String EXTRA_KEY_GROUP_ITEM = "group_item";
	public static final String EXTRA_KEY_NICKNAME_MODE = "nickname_mode";
	public static final String EXTRA_KEY_NICKNAME_REG_TYPE = "nickname_reg_type";
	public static final String EXTRA_KEY_COLLINS_ID = "collins_id";
	/**
	 * The action codes below are grouped by tens: 0 to 2 for the default QR call and user register
	 * or edit, 10 for QR, and 20 to 25 for group screens. All of them differ, so a single int
	 * under EXTRA_KEY_ACTION picks exactly one. The nickname mode and registration type values
	 * reuse small numbers, but they sit under their own keys.
	 */
	public static final String EXTRA_KEY_COLLINS_INDEX = "collins_index";

	/**　アクション　0：通常のQRコード呼び出し */
	public static final int EXTRA_DATA_ACTION_DEFAULT_QR = 0;
	/**　アクション　1：ユーザー登録実行 */
	public static final int EXTRA_DATA_ACTION_USER_REGISTER = 1;
	/**　アクション　2：ユーザー編集 */
	public static final int EXTRA_DATA_ACTION_USER_EDIT = 2;
	/**　アクション　10：QRコード */
	public static final int EXTRA_DATA_ACTION_QR = 10;
	/**　アクション　20：グループトップ画面へ遷移 */
	public static final int EXTRA_DATA_ACTION_GROUP_TOP = 20;
	/**　アクション　21：グループ画面（未加入） */
	public static final int EXTRA_DATA_ACTION_GROUP_NO_INPUT = 21;
	/**　アクション　22：グループ画面（新規登録） */
	public static final int EXTRA_DATA_ACTION_GROUP_REGISTER = 22;
	/**　アクション　23：グループ詳細画面へ遷移 */
	public static final int EXTRA_DATA_ACTION_GROUP_DETAIL = 23;
	/**　アクション　24：ニックネーム登録・編集画面へ遷移 */
	public static final int EXTRA_DATA_ACTION_GROUP_NICKNAME = 24;
	/**　アクション　25：グループ編集 */
	public static final int EXTRA_DATA_ACTION_GROUP_EDIT = 25;
	/**　モード　1：編集 */
	public static final int EXTRA_DATA_NICKNAME_MODE_EDIT = 1;
	/** 登録タイプ　1 */
	public static final int EXTRA_DATA_NICKNAME_REG_TYPE_1 = 1;
	/** 登録タイプ　2 */
	public static final int EXTRA_DATA_NICKNAME_REG_TYPE_2 = 2;
	/** 登録タイプ　3 */
	public static final int EXTRA_DATA_NICKNAME_REG_TYPE_3 = 3;
	/** 登録タイプ　4 */
	public static final int EXTRA_DATA_NICKNAME_REG_TYPE_4 = 4;

	/**
	 * Several keys share their text across APIs. terminal_id and appli_id serve both as common
	 * parameters and as registration response keys, contents_id as both a movie parameter and a
	 * Collins response key, and GET_MOVIE_NO_CONNECT_APPLI_ID equals DUMMY_APPLI_ID. Editing one
	 * member of such a pair leaves its twin unchanged.
	 */
	public static final String CERT_GROUP_ACCESS_API_NAME = "certify_group_access";

	/**
	 * 最新版バージョン通知のチャンネルID
	 *
	 */
	public static final String NOTIFICATION_UPDATE_CHANNEL_ID = "notification_update";
	/**
	 * 学習のお知らせ通知のチャンネルID
	 *
	 */
	public static final String NOTIFICATION_REMIND_CHANNEL_ID = "notification_remind";
	/**
	 * システム通知のチャンネルID
	 *
	 */
	public static final String NOTIFICATION_SYSTEM_CHANNEL_ID = "notification_system";

	/**
	 * リモートコンフィグのキャッシュ期間（秒）
	 *
	 */
	public static final int REMOTE_CONFIG_CACHE_PERIOD = 86400;
	/**
	 * REMOTE_CONFIG_CACHE_PERIOD above works out to 24 × 60 × 60 = 86400 seconds, which is one
	 * day.
	 */
	public static final int PROGRESS_TIME_AT_LEAST = 1000;

	/**
	 * 削除に利用するAPI名
	 */
	public static final String DELETE_TERMINAL_DATA_API_NAME = "delete_terminal_data";

	public static final int FOREGROUND_SERVICE_KEY = 99;

	/**
	 * The parameter key on the next line has the same text as
	 * REGIST_USER_INFO_API_PARAM_DEVICE_TOKEN, so both constants name the same device_token field.
	 */
	public static final String UPDATE_DEVICE_TOKEN_API_NAME = "update_device_token";
	public static final String UPDATE_DEVICE_TOKEN_API_PARAM_DEVICE_TOKEN = "device_token";

	/**
	 * 有効期限確認API名
	 *
	 */
	public static final String CONFIRM_EXPIRATION_API_NAME = "confirm_expiration";
	//パラメータ
	public static final String CONFIRM_EXPIRATION_API_REPLAY_IS_VALID = "is_valid";

	/**
	 * The private constructor prevents instantiation. Every member is static, so the class is used
	 * only through its name.
	 */
	private Const() {}

}
