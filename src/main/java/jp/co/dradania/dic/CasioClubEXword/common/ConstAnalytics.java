/*
 * Holds the Japanese screen names and event strings used for analytics as public string constants,
 * and contains no logic. Screen names come first, grouped by area: common, first use, class (the
 * GROUP_ names), QR, settings and TOP. The event strings follow: one category, the key names,
 * ON/OFF labels and the setting actions. Each constant is a compile-time constant, so Java copies
 * its text into every class that references it, and a changed value only reaches callers once they
 * are recompiled.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

/**
 * Only static members are declared here, so callers read the values through the class name and
 * never hold an instance.
 */
public class ConstAnalytics {

    /**
     * Because this is the only constructor and it is private, no class outside this one can create
     * an instance or subclass it.
     */
    private ConstAnalytics() {
    }

    // ==============================================================================
    // * スクリーン名

    // 共通
    public static final String SCREEN_CMN_CONNECT_ERROR = "サーバー接続エラー（アプリ）";
    /**
     * The connection error and the network error have different texts, so a failure to reach the
     * server and a network failure are reported under separate screen names.
     */
    public static final String SCREEN_CMN_NETWORK_ERROR = "ネットワークエラー（アプリ）";
    /**
     * The value means video playback, kept in the common group because it is not tied to one area.
     */
    public static final String SCREEN_CMN_REPRODUCE_MOVIE = "動画再生";
    // 初回利用
    public static final String SCREEN_FIRST_LICENSE = "ソフトウェア使用許諾契約同意";
    /**
     * The first-use screens follow the registration flow in order: the license agreement, the
     * user-info entry, a confirmation message, and an error for fields left unselected.
     */
    public static final String SCREEN_FIRST_USER_INFO = "ユーザ情報登録";
    public static final String SCREEN_FIRST_USER_INFO_CONFIRM_MSG = "ユーザ情報登録確認MSG";
    public static final String SCREEN_FIRST_USER_INFO_UNSELECTED_ERROR_MSG = "ユーザ情報登録未選択エラーMSG";
    // グループ
    public static final String SCREEN_GROUP_ACCESS_AUTHORITY_ERROR = "クラス閲覧権限エラー";
    /**
     * In the class section the values say クラス (class) where the constant names say GROUP, so a
     * search by screen text has to look for クラス.
     */
    public static final String SCREEN_GROUP_ACCESS_KEY_CERT_ERROR_MSG = "アクセスキー認証エラーMSG";
    public static final String SCREEN_GROUP_DATA_COMPARE = "データ比較";
    public static final String SCREEN_GROUP_DELETE_FROM_GROUP_CREATOR_CONFIRM_MSG = "クラスからの削除確認MSG（作成者）";
    public static final String SCREEN_GROUP_DELETE_FROM_GROUP_NON_CREATOR_CONFIRM_MSG = "クラスからの削除確認MSG（作成者以外）";
    /**
     * Many error messages come in pairs split by cause: タイムアウト (timeout) and その他 (other), as with
     * this one and the next.
     */
    public static final String SCREEN_GROUP_DELETE_FROM_GROUP_OTHER_ERROR_MSG = "クラスからの削除エラーMSG（その他）";
    public static final String SCREEN_GROUP_DELETE_FROM_GROUP_TIMEOUT_ERROR_MSG = "クラスからの削除エラーMSG（タイムアウト）";
    public static final String SCREEN_GROUP_DELETE_NICKNAME_CONFIRM_MSG = "ニックネーム削除確認MSG";
    public static final String SCREEN_GROUP_DELETE_NICKNAME_OTHER_ERROR_MSG = "ニックネーム削除エラーMSG（その他）";
    public static final String SCREEN_GROUP_DELETE_NICKNAME_TIMEOUT_ERROR_MSG = "ニックネーム削除エラーMSG（タイムアウト）";
    /**
     * The class detail screen has three variants: creator who has joined, creator who has not
     * joined, and anyone other than the creator.
     */
    public static final String SCREEN_GROUP_DETAIL_CREATOR_JOIN = "クラス詳細（作成者/参加）";
    public static final String SCREEN_GROUP_DETAIL_CREATOR_UNJOIN = "クラス詳細（作成者/未参加）";
    public static final String SCREEN_GROUP_DETAIL_NON_CREATOR = "クラス詳細（作成者以外）";
    public static final String SCREEN_GROUP_EDIT_GROUP = "クラス編集";
    public static final String SCREEN_GROUP_EDIT_GROUP_CONFIRM_MSG = "クラス編集確認MSG";
    /**
     * Required-input errors share the prefix 必須入力エラーMSG, and the bracketed suffix names the form,
     * here class editing.
     */
    public static final String SCREEN_GROUP_EDIT_GROUP_NON_INPUT_ERROR_MSG = "必須入力エラーMSG（クラス編集）";
    public static final String SCREEN_GROUP_EDIT_GROUP_OTHER_ERROR_MSG = "クラス編集エラーMSG（その他）";
    public static final String SCREEN_GROUP_EDIT_GROUP_TIMEOUT_ERROR_MSG = "クラス編集エラーMSG（タイムアウト）";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_CONFIRM_MSG = "ニックネーム編集確認MSG";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_CREATOR = "ニックネーム編集（作成者）";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_NON_CREATOR = "ニックネーム編集（作成者以外）";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_NON_INPUT_ERROR_MSG = "必須入力エラーMSG（ニックネーム編集）";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_OTHER_ERROR_MSG = "ニックネーム編集エラーMSG（その他）";
    public static final String SCREEN_GROUP_EDIT_NICKNAME_TIMEOUT_ERROR_MSG = "ニックネーム編集エラーMSG（タイムアウト）";
    /**
     * Completion messages for removal from a class differ by role in the same way the confirmation
     * messages do, creator versus non-creator.
     */
    public static final String SCREEN_GROUP_FINISH_DELETE_FROM_GROUP_CREATOR_MSG = "クラスからの削除完了MSG（作成者）";
    public static final String SCREEN_GROUP_FINISH_DELETE_FROM_GROUP_NON_CREATOR_MSG = "クラスからの削除完了MSG（作成者以外）";
    public static final String SCREEN_GROUP_FINISH_DELETE_NICKNAME_MSG = "ニックネーム削除完了MSG";
    public static final String SCREEN_GROUP_FINISH_EDIT_GROUP_MSG = "クラス編集完了MSG";
    public static final String SCREEN_GROUP_FINISH_EDIT_NICKNAME_MSG = "ニックネーム編集完了MSG";
    public static final String SCREEN_GROUP_FINISH_REGISTERING_NICKNAME_MSG = "ニックネーム登録完了MSG";
    public static final String SCREEN_GROUP_INPUT_ACCESS_KEY_MSG = "アクセスキー入力MSG";
    public static final String SCREEN_GROUP_INPUT_ACCESS_KEY_TIMEOUT_ERROR_MSG = "アクセスキー入力エラーMSG（タイムアウト）";
    public static final String SCREEN_GROUP_INPUT_ACCESS_OTHER_ERROR_MSG = "アクセスキー入力エラーMSG（その他）";
    public static final String SCREEN_GROUP_INPUT_GROUP_NO = "クラス番号入力";
    public static final String SCREEN_GROUP_INPUT_GROUP_NO_NON_INPUT_ERROR_MSG = "必須入力エラーMSG（クラス番号入力）";
    /**
     * Class lookup failures are split four ways: the class does not exist when its number is
     * typed, the class does not exist when read from a QR code, timeout, and other.
     */
    public static final String SCREEN_GROUP_NON_GROUP_INPUT_ERROR_MSG = "クラス確認エラーMSG（存在/番号入力）";
    public static final String SCREEN_GROUP_NON_GROUP_OTHER_ERROR_MSG = "クラス確認エラーMSG（その他）";
    public static final String SCREEN_GROUP_NON_GROUP_QR_ERROR_MSG = "クラス確認エラーMSG（存在/QR読取り）";
    public static final String SCREEN_GROUP_NON_GROUP_TIMEOUT_ERROR_MSG = "クラス確認エラーMSG（タイムアウト）";
    /**
     * The value names the dictionary QR reading guide, although the constant sits in the class
     * section.
     */
    public static final String SCREEN_GROUP_QR_READ_GUIDE_MSG = "辞書QR読取りガイドMSG";
    public static final String SCREEN_GROUP_REGISTER_GROUP = "クラス登録";
    public static final String SCREEN_GROUP_REGISTER_GROUP_LIMIT_ERROR_MSG = "クラス登録上限エラーMSG";
    public static final String SCREEN_GROUP_REGISTER_GROUP_NON_INPUT_ERROR_MSG = "必須入力エラーMSG（クラス登録）";
    public static final String SCREEN_GROUP_REGISTER_GROUP_OTHER_ERROR_MSG = "クラス登録エラーMSG（その他）";
    public static final String SCREEN_GROUP_REGISTER_GROUP_TIMEOUT_ERROR_MSG = "クラス登録エラーMSG（タイムアウト）";
    /**
     * Member registration confirmation has one text for joining by typed class number and one for
     * the registered case.
     */
    public static final String SCREEN_GROUP_REGISTER_MEMBER_INPUT_GROUP_NO_CONFIRM_MSG = "クラスメンバ登録確認MSG（番号入力）";
    public static final String SCREEN_GROUP_REGISTER_MEMBER_REGISTERED_CONFIRM_MSG = "クラスメンバ登録確認MSG（登録）";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME = "ニックネーム登録";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_CONFIRM_MSG = "ニックネーム登録確認MSG";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_LIMIT_ERROR_MSG = "ニックネーム登録エラーMSG（上限）";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_NON_INPUT_ERROR_MSG = "必須入力エラーMSG（ニックネーム登録）";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_OTHER_ERROR_MSG = "ニックネーム登録エラーMSG（その他）";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_REGISTERED_MSG = "ニックネーム登録済みMSG";
    public static final String SCREEN_GROUP_REGISTER_NICKNAME_TIMEOUT_ERROR_MSG = "ニックネーム登録エラーMSG（タイムアウト）";
    /**
     * The class TOP screen has a registered and an unregistered form, matching the TOP screens
     * further down.
     */
    public static final String SCREEN_GROUP_TOP_REGISTERED = "クラスTOP（登録）";
    public static final String SCREEN_GROUP_TOP_UNREGISTERED = "クラスTOP（未登録）";
    // QR
    public static final String SCREEN_QR = "QR読取中（QRコード/通常）";
    /**
     * There are three QR reading screens: normal reading, reading for authentication, and reading
     * a class QR code.
     */
    public static final String SCREEN_QR_CERT = "QR読取中（QRコード/認証）";
    public static final String SCREEN_QR_CERT_ERROR_MSG = "QR認証エラーMSG";
    public static final String SCREEN_QR_FINISH_MODIFICATION_MAIN_MSG = "メインQR変更完了MSG";
    public static final String SCREEN_QR_FINISH_READING_GROUP_MSG = "クラスQR読取完了MSG";
    public static final String SCREEN_QR_FINISH_READING_INTRO_MSG = "紹介QR読取完了MSG";
    /**
     * The main QR has separate completion messages for reading, registering, changing and
     * updating, so each outcome is recorded under its own name.
     */
    public static final String SCREEN_QR_FINISH_READING_MAIN_MSG = "メインQR読取完了MSG";
    public static final String SCREEN_QR_FINISH_REGISTERING_MAIN_MSG = "メインQR登録完了MSG";
    public static final String SCREEN_QR_FINISH_UPDATE_MAIN_MSG = "メインQR更新完了MSG";
    public static final String SCREEN_QR_GROUP = "QR読取中（クラスQRコード）";
    /**
     * The value refers to the upper limit on the number of devices, unlike the connection-count
     * limit on the TOP screen.
     */
    public static final String SCREEN_QR_LIMIT_ERROR_MSG = "端末数上限エラーMSG";
    public static final String SCREEN_QR_NON_CASIO_ERROR_MSG = "QRカシオ以外エラーMSG";
    public static final String SCREEN_QR_NON_CERT_CREATOR_CONFIRM_MSG = "QR未認証確認MSG（作成者）";
    public static final String SCREEN_QR_NON_CERT_NON_CREATOR_CONFIRM_MSG = "QR未認証確認MSG（作成者以外）";
    public static final String SCREEN_QR_NON_GROUP_ERROR_MSG = "クラスQR以外エラーMSG";
    public static final String SCREEN_QR_READING_TIMEOUT_ERROR_MSG = "QR読取タイムアウトMSG";
    public static final String SCREEN_QR_REGISTER_MAIN_ERROR_MSG = "メインQR登録エラーMSG";
    /**
     * The value marks the start of reading a linked sequence of QR codes, not a single code.
     */
    public static final String SCREEN_QR_SEQUENCE_START = "連結QR読み取り開始";
    // 設定
    public static final String SCREEN_SETTING = "設定";
    /**
     * SCREEN_SETTING just above holds 設定, the same text as EVENT_CATEGORY_SETTING, so comparing
     * those two strings with equals returns true.
     */
    public static final String SCREEN_SETTING_CONFIRM_UNREGISTRATION_MSG = "電子辞書との接続解除確認MSG";
    /**
     * Study data has separate confirmation texts for deletion and for reset, but only deletion has
     * its own error and completion messages.
     */
    public static final String SCREEN_SETTING_DIC_DELETE_CONFIRM_MSG = "学習情報の削除確認MSG";
    public static final String SCREEN_SETTING_DIC_DELETE_ERROR_MSG = "学習情報の削除エラーMSG";
    public static final String SCREEN_SETTING_DIC_DELETE_FINISH_MSG = "学習情報の削除完了MSG";
    public static final String SCREEN_SETTING_DIC_RESET_CONFIRM_MSG = "学習情報のリセット確認MSG";
    public static final String SCREEN_SETTING_FINISH_UNREGISTRATION_MSG = "電子辞書との接続解除完了MSG";
    public static final String SCREEN_SETTING_LICENSE = "ソフトウェア使用許諾";
    public static final String SCREEN_SETTING_OSS = "OSSライセンス情報";
    public static final String SCREEN_SETTING_PRIVACY_POLICY = "プライバシーポリシー";
    public static final String SCREEN_SETTING_UNREGISTRATION_ERROR_MSG = "電子辞書との接続解除エラーMSG";
    /**
     * User info editing has its own screen, confirmation and completion names, separate from the
     * first-use registration screens.
     */
    public static final String SCREEN_SETTING_USER_INFO = "ユーザ情報編集";
    public static final String SCREEN_SETTING_USER_INFO_CONFIRM_MSG = "ユーザ情報編集確認MSG";
    public static final String SCREEN_SETTING_USER_INFO_EDITED_MSG = "ユーザ情報編集完了MSG";
    // TOP
    public static final String SCREEN_TOP_BONUS_MOVIE = "特典動画（未登録）";
    public static final String SCREEN_TOP_CALENDAR = "カレンダー";
    public static final String SCREEN_TOP_HELP = "オンラインヘルプ";
    /**
     * Names with I_ refer to the per-feature explanation messages opened from the information
     * icon, and the bracketed part names the feature.
     */
    public static final String SCREEN_TOP_I_GROUP_MSG = "機能ごとの説明MSG（クラス）";
    public static final String SCREEN_TOP_I_MANUAL_MSG = "機能ごとの説明MSG（EX-word 取扱説明書）";
    public static final String SCREEN_TOP_I_MSG = "インフォメーションアイコン説明MSG";
    public static final String SCREEN_TOP_I_QR_MSG = "機能ごとの説明MSG（QRコード）";
    public static final String SCREEN_TOP_I_STUDY_AND_CHECK_MSG = "機能ごとの説明MSG（学習＆チェック）";
    public static final String SCREEN_TOP_I_UPDATE_INFO_MSG = "機能ごとの説明MSG（更新情報）";
    /**
     * This limit concerns the number of connections, a different text from the device-count limit
     * in the QR section.
     */
    public static final String SCREEN_TOP_LIMIT_ERROR_MSG = "接続数上限エラーMSG";
    public static final String SCREEN_TOP_MANUAL = "取扱説明書";
    public static final String SCREEN_TOP_MANUAL_USE = "電子辞書の使い方";
    public static final String SCREEN_TOP_PROMOTION_MSG = "電子辞書と接続促進MSG";
    /**
     * The TOP screen has registered and unregistered variants, named by the bracketed suffix.
     */
    public static final String SCREEN_TOP_REGISTERED = "TOP（登録）";
    public static final String SCREEN_TOP_STUDY_AND_CHECK = "学習＆チェック";
    public static final String SCREEN_TOP_UNREGISTERED = "TOP（未登録）";
    public static final String SCREEN_TOP_UPDATE_INFO = "更新情報";
    public static final String SCREEN_TOP_USER_INFO_CONFIRM_MSG = "ユーザ情報確認MSG";
    // ==============================================================================
    // * イベント
    // カテゴリ
    public static final String EVENT_CATEGORY_SETTING = "設定";
    // キー
    public static final String EVENT_KEY_ACTION = "action";
    /**
     * The event keys are lowercase ASCII words, while the category, label and action values are
     * Japanese or uppercase text.
     */
    public static final String EVENT_KEY_LABEL = "label";
    public static final String EVENT_KEY_CATEGORY = "category";
    public static final String EVENT_KEY_VALUE = "value";
    // ラベル
    public static final String EVENT_LABEL_OFF = "OFF";
    /**
     * ON and OFF are the only label values defined here, both in uppercase ASCII.
     */
    public static final String EVENT_LABEL_ON = "ON";
    // アクション（設定）
    public static final String EVENT_ACTION_SETTING_ANALYTICS = "利用情報の自動送信";
    /**
     * The setting actions, together with EVENT_ACTION_SETTING_ANALYTICS above, are automatic
     * sending of usage info, notifications from the app, sound and vibrator.
     */
    public static final String EVENT_ACTION_SETTING_NOTIFICATION = "アプリからの通知";
    public static final String EVENT_ACTION_SETTING_SOUND = "サウンド";
    /**
     * This is the last constant, so a new setting action belongs after it, inside the class's
     * closing brace.
     */
    public static final String EVENT_ACTION_SETTING_VIBRATOR = "バイブレータ";
}
