/*
 * Keeps the app's settings and user data in the default SharedPreferences file through one shared
 * instance. getPtrf creates that instance on first use, and every accessor goes through it. Each
 * setter hands its key and value to the putPref overload for the value's type, which writes the
 * value and commits it at once. Each getter reads the same key with a fixed default, which it
 * returns until the key has been written. A key must always be read with the same type it was
 * written with, because SharedPreferences throws ClassCastException on a type mismatch.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App中使用的偏好（key-value）保存服务类
 *
 */
public class Pref{
	/**
	 * Created lazily by getPtrf and then kept for the life of the process.
	 */
	private static Pref pref = null;
	private Context context = null;
    /**
     * Set once in the constructor; every getter and putPref reads or writes through this object.
     */
    private SharedPreferences sharedPref;

    /* 用户信息Key-value */
    private String prefecturesKey = "Prefectures"; // User's residence.
    /**
     * These string values are the keys stored on the device. If one is changed, existing installs
     * lose their saved value and the getter returns its default.
     */
    private String genderKey = "Gender"; // User's gender.
    private String birthdayKey = "Birthday"; // User's birthday.
    private String occupationKey = "Occupation"; // User's occupation.
    private String schoolKey = "School"; // 用户是学生: 所属的学校
    private String schoolGradeKey = "SchoolGrade"; // 用户是学生: 年级
    private String schoolTypeKey = "SchoolType"; // User's school type.
    private String schoolTypeDetailKey = "SchoolTypeDetail"; // User's school type detail.
    private String businessKey = "Business"; // Occupation = Working person: 行业

    /**
     * These four settings are stored as the strings "true" or "false", not as booleans, so callers
     * pass and compare strings.
     */
    private String notificationKey = "Notification"; // Enable/Disable notification of system.
    private String sendInfoKey = "SendInfo"; // Enable/Disable sending information of system.
    private String soundKey = "Sound"; // Enable/Disable sound notice.
    private String vibrationKey = "Vibration"; // Enable/Disable vibration notice.
    /* アプリ　Key-value */
    private String latestVersionKey = "LatestVersion"; // 最新バージョン.
    private String appliIdKey = "AppliId"; // APP ID
    /**
     * Stored and read as a boolean, with false when unset.
     */
    private String expirationKey = "Expiration"; // アカウントの有効期限.
    private String agreementKey = "Agreement"; // 利用規約への同意.
    /**
     * Stored as a long through get/setCofirmNewsDate; it reads as 0 until it is first set.
     */
    private String confirmNewsDateKey = "ConfirmNewsDate"; // 最新のお知らせを確認済みの時間.
    private String confirmUserYearKey = "ConfirmUserYear"; // ユーザー情報登録時に最後に確認したYearコード.

    /* 端末 Key-value */
    private String terminalIdKey = "TerminalId"; // 機種固有の情報.
    private String modelNameKey = "ModelName"; // 端末の名称.
    private String modelVersionKey = "ModelVersion"; // 端末のモデル情報.

    /* Custom Key-value */
	/* アプリ内で使用するニックネーム. */
    private String nicknameKey = "Nickname";

    /**
     * Read as an int, with 0 when unset.
     */
    private String qrZoomSliderValKey = "QrZoomSliderVal";
    private String hideDescriptionKey = "HideDescription";

    /* CN用 Key-value */
    private String deviceTokenKey = "DeviceToken"; // Key:DeviceToken  CN用	
    /**
     * A boolean stored next to deviceTokenKey; it reads false until it is set.
     */
    private String isUnsentDeviceTokenKey = "IsUnsentDeviceToken"; // Key:IsUnsentDeviceToken CN用
    
    /* プロモーション通知用 Key-value */
    private String promotionNotificationKey = "PromotionNotification"; // プロモーション通知最終取得

    /* 週間通知用 Key-value */
    private String weeklyNotificationKey = "WeeklyNotification"; 	// 週間通知最終取得

    /* 月間通知用 Key-value */
    private String monthlyNotificationKey = "MonthlyNotification"; 	// 月間通知最終取得
	
    /**
     * Read as an int, with 7 when unset.
     */
    private String notificationPromotionPeriodKey = "NotificationPromotionPeriod";	//プロモーション通知の取得間隔
    /**
     * Unset hour and minutes read as 8 and 0, so a schedule that was never saved comes back as
     * 8:00.
     */
    private String notificationHourKey = "NotificationHour";	//通知の時間
    private String notificationMinutesKey = "NotificationMinutes";	//通知の時間(分)
    private String promotionNotificationFlgKey = "promotionNotificationFlg";	//プロモーション通知の有効/無効認識
    
//SharedPreferences 取得の方法
    private Pref(Context context){
		// The static instance lives as long as the process, so it holds the application context.
		this.context = context.getApplicationContext();
		// 获得SharedPreferences实例
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
    // 取得Pref实例
    public static Pref getPtrf(Context context){
        // Only the first call builds the instance. Later calls return it and ignore their context
        // argument.
        if (pref == null ) {
        	pref = new Pref(context);
        }

        return pref;
    }

    // 保存单个数据
    private void putPref(String key, String value){
		// Each write opens its own editor, and commit() writes to disk before returning. Several
		// setters called in a row therefore make several separate disk writes. The boolean that
		// commit returns is discarded.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
    /**
     * Java picks the overload from the static type of the argument, and that sets the stored type.
     * A key written here must be read with getInt, or the read throws ClassCastException.
     */
    private void putPref(String key, int value){
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
    private void putPref(String key, long value){
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(key, value);
		editor.commit();
	}
    private void putPref(String key, boolean value){
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
    // 删除单个数据
    private void removePref(String key){
		// Once a key is removed, its getter returns its default again.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.remove(key);
		editor.commit();
	}

	/*
	 * ユーザー情報項目それぞれの設置・取得のメソッド.
	 */
	public int getOccupation(){
		// Occupation, school, grade and business all read 0 when unset.
		return sharedPref.getInt(occupationKey, 0);
	}
	public void setOccupation(int occupation){
		putPref(occupationKey, occupation);
	}

	public int getSchool(){
		return sharedPref.getInt(schoolKey, 0);
	}
	public void setSchool(int school){
		putPref(schoolKey, school);
	}
	
	public int getSchoolGrade(){
		return sharedPref.getInt(schoolGradeKey, 0);
	}
	public void setSchoolGrade(int schoolGrade){
		putPref(schoolGradeKey, schoolGrade);
	}

	public int getBusiness(){
		return sharedPref.getInt(businessKey, 0);
	}
	public void setBusiness(int business){
		putPref(businessKey, business);
	}

	public String getNotification(){
		// Unset notification and send-info settings read "true", so they count as on until
		// changed. Unset sound and vibration read "false".
		return sharedPref.getString(notificationKey, "true");
	}
	public void setNotification(String notification){
		putPref(notificationKey, notification);
	}

	public String getSendInfo(){
		return sharedPref.getString(sendInfoKey, "true");
	}
	public void setSendInfo(String analytics){
		putPref(sendInfoKey, analytics);
	}

	public String getSound(){
		return sharedPref.getString(soundKey, "false");
	}
	public void setSound(String sound){
		putPref(soundKey, sound);
	}

	public String getVibration(){
		return sharedPref.getString(vibrationKey, "false");
	}
	public void setVibration(String vibration){
		putPref(vibrationKey, vibration);
	}

	public String getLatestVersion(){
		// Unset string values such as the version, app id, terminal data, nickname and device
		// token read as the empty string.
		return sharedPref.getString(latestVersionKey, "");
	}

	public void setLatestVersion(String latestVersion){
		putPref(latestVersionKey, latestVersion);
	}

	public String getAppliId(){
		return sharedPref.getString(appliIdKey, "");
	}
	public void setAppliId(String appliId){
		putPref(appliIdKey, appliId);
	}

	public boolean getExpiration(){
		return sharedPref.getBoolean(expirationKey, false);
	}
	public void setExpiration(boolean expiration){
		putPref(expirationKey, expiration);
	}
	
	public boolean getAgreement(){
		// Agreement reads false until setAgreement(true) has been stored.
		return sharedPref.getBoolean(agreementKey, false);
	}
	public void setAgreement(boolean agreement){
		putPref(agreementKey, agreement);
	}

	public long getCofirmNewsDate(){
		return sharedPref.getLong(confirmNewsDateKey, 0);
	}
	public void setCofirmNewsDate(long confirmNewsDate){
		putPref(confirmNewsDateKey, confirmNewsDate);
	}

	public int getCofirmUserYear(){
		// Read as an int, with 0 when unset.
		return sharedPref.getInt(confirmUserYearKey, 0);
	}
	public void setCofirmUserYear(int confirmUserYear){
		putPref(confirmUserYearKey, confirmUserYear);
	}

	public String getTerminalId(){
		return sharedPref.getString(terminalIdKey, "");
	}
	public void setTerminalId(String terminalId){
		putPref(terminalIdKey, terminalId);
	}

	public String getModelName(){
		return sharedPref.getString(modelNameKey, "");
	}
	public void setModelName(String modelName){
		putPref(modelNameKey, modelName);
	}

	public String getModelVersion(){
		return sharedPref.getString(modelVersionKey, "");
	}
	public void setModelVersion(String modelVersion){
		putPref(modelVersionKey, modelVersion);
	}

	public String getNickname(){
		return sharedPref.getString(nicknameKey, "");
	}
	public void setNickname(String nickname){
		putPref(nicknameKey, nickname);
	}

	public int getQrZoomSliderVal(){
		return sharedPref.getInt(qrZoomSliderValKey, 0);
	}
	public void setQrZoomSliderVal(int qrZoomSliderVal){
		putPref(qrZoomSliderValKey, qrZoomSliderVal);
	}

	public boolean getHideDescription(){
		// Reads false when unset.
		return sharedPref.getBoolean(hideDescriptionKey, false);
	}
	public void setHideDescription(boolean hideDescription){
		putPref(hideDescriptionKey, hideDescription);
	}

	public String getDeviceToken(){
		return sharedPref.getString(deviceTokenKey, "");
	}
	public void setDeviceToken(String deviceToken){
		putPref(deviceTokenKey, deviceToken);
	}

	public boolean getIsUnsentDeviceToken(){
		return sharedPref.getBoolean(isUnsentDeviceTokenKey, false);
	}
	public void setIsUnsentDeviceToken(boolean isUnsentDeviceToken){
		putPref(isUnsentDeviceTokenKey, isUnsentDeviceToken);
	}

	// プロモーション通知最終取得日の取得
	public long getPromotionNotification(){
		// The promotion, weekly and monthly values are longs that read 0 until one is first
		// recorded.
		return sharedPref.getLong(promotionNotificationKey, 0);
	}
	// プロモーション通知最終取得日の設定
	public void setPromotionNotification(long promotionNotification){
		putPref(promotionNotificationKey, promotionNotification);
	}
	
    // 週間通知最終取得日の取得
	public long getWeeklyNotification(){
		return sharedPref.getLong(weeklyNotificationKey, 0);
	}
	// 週間通知最終取得日の設定
	public void setWeeklyNotification(long weeklyNotification){
		putPref(weeklyNotificationKey, weeklyNotification);
	}
	
    // 月間通知最終取得日の取得
	public long getMonthlyNotification(){
		return sharedPref.getLong(monthlyNotificationKey, 0);
	}
	// 月間通知最終取得日の設定
	public void setMonthlyNotification(long monthlyNotification){
		putPref(monthlyNotificationKey, monthlyNotification);
	}
	
	
	public int getNotificationPromotionPeriod(){
		// With nothing stored this returns 7.
		return sharedPref.getInt(notificationPromotionPeriodKey,7);
	}
	public void setNotificationPromotionPeriod(int notificationPromotionPeriod){
		putPref(notificationPromotionPeriodKey, notificationPromotionPeriod);
	}

	public int getNotificationHour(){
		return sharedPref.getInt(notificationHourKey,8);
	}
	public void setNotificationHour(int notificationHour){
		putPref(notificationHourKey, notificationHour);
	}
	public int getNotificationMinutes(){
		return sharedPref.getInt(notificationMinutesKey,0);
	}
	public void setNotificationMinutes(int notificationMinutes){
		putPref(notificationMinutesKey, notificationMinutes);
	}
	
	public boolean getPromotionNotificationFlg(){
		// Reads false when unset, so the flag stays off until it is set.
		return sharedPref.getBoolean(promotionNotificationFlgKey,false);
	}
	public void setPromotionNotificationFlg(boolean promotionEnable){
		putPref(promotionNotificationFlgKey, promotionEnable);
	}
}
