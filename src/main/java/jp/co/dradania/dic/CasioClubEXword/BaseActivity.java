/*
 * Base activity for the app's screens. It provides header setup, back-key and header-tap handling,
 * slide-animated screen changes, analytics sending, dialogs and URL and version helpers. onCreate
 * fetches the analytics tracker that both analytics methods use, so those methods must run after
 * onCreate. The mDoubleTap flag is shared with subclasses: the first tap sets it to block repeats,
 * and onResume clears it. mTask lets back presses be ignored while a web request is running, and
 * onDestroy cancels it.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.dradania.dic.CasioClubEXword.common.CasioLifecycleHandler;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.NotificationUtil;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

/**
 * 共通ベースActivityクラス
 *
 */
public abstract class BaseActivity extends Activity{
	/**
	 * Set to the activity itself in the constructor so helper methods can pass it wherever a
	 * Context is needed.
	 */
	protected Context context = null;
	/**
	 * Analytics tracker fetched from the application; it stays null until onCreate runs.
	 */
	protected Tracker t = null;
	/**
	 * ヘッダーロゴタイプ
	 */
	private HeaderLogoType mHeaderType = HeaderLogoType.LOGO_NONE;
	/**
	 * ダイアログタイプ
	 */
	public enum DialogBtnType{
		/**
		 * Chooses showDialog's buttons: BTN_NONE shows none, BTN_1 a positive button, BTN_2 a
		 * positive and a negative button.
		 */
		BTN_NONE,
		BTN_1,
		BTN_2
	};
	/**
	 * ヘッダーロゴタイプ
	 */
	public enum HeaderLogoType{
		/**
		 * LOGO_NONE leaves the header icons as the layout defines them; each other type shows the
		 * back or close icon, and the last two also show plus or trash.
		 */
		LOGO_NONE,
		LOGO_BACK,
		LOGO_CANCEL,
		LOGO_BACK_PLUS,
		LOGO_BACK_TRASH
	}
	/**
	 * Webリクエスト用Task
	 */
	protected HttpPostTask mTask;
	/**
	 * ダブルタップ制御用
	 */
	protected boolean mDoubleTap;

	/**
	 * dialog
	 */
	protected AlertDialog mMsgDialog;

	/**
	 * コンストラクタ
	 */
	public BaseActivity(){
		context = this;
	}

	/**
	 * Activityイベント
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d();

		super.onCreate(savedInstanceState);
		// The action bar is null when the theme has none, so it is checked before enabling the
		// home button.
		if(getActionBar() != null){
			getActionBar().setHomeButtonEnabled(true);
		}

		//Analytics用
		t = ((CasioApplication) getApplication()).getTracker(CasioApplication.TrackerName.ECOMMERCE_TRACKER);

		//強制的にGCを動かしてみる。
		System.gc();
	}

	/**
	 * ヘッダーのセットアップを行う。
	 *
	 * @param type セットするヘッダータイプ
	 */
	protected void setHeader(HeaderLogoType type){
		// Uses the activity's current title, which comes from the manifest label or an earlier
		// setTitle call.
		setHeader(type,getTitle().toString());
	}

	/**
	 * ヘッダーのセットアップを行う。
	 *
	 * @param type セットするヘッダータイプ
	 * @param title セットするタイトル
	 */
	protected void setHeader(HeaderLogoType type, String title){
		DebugLog.d();

		// Stored so onClickHeaderLogo can choose the closing animation: LOGO_CANCEL slides down,
		// every other type slides right.
		mHeaderType = type;

		// The subclass must set a layout containing these ids first; they are used without null
		// checks, and header_title is used for every type.
		ImageView logo = (ImageView) findViewById(R.id.header_logo);
		ImageView plus = (ImageView) findViewById(R.id.header_plus);
		ImageView trash = (ImageView) findViewById(R.id.header_trash);

		// The switch only makes icons visible and never hides plus or trash, so calling setHeader
		// again on one screen keeps icons shown by the earlier call.
		switch(type){
		case LOGO_BACK:
			logo.setVisibility(View.VISIBLE);
			logo.setBackgroundResource(R.drawable.icon_nav_back_selector);
			break;
		case LOGO_CANCEL:
			logo.setVisibility(View.VISIBLE);
			logo.setBackgroundResource(R.drawable.icon_nav_close_selector);
			break;
		case LOGO_BACK_PLUS:
			logo.setVisibility(View.VISIBLE);
			logo.setBackgroundResource(R.drawable.icon_nav_back_selector);
			plus.setVisibility(View.VISIBLE);
			break;
		case LOGO_BACK_TRASH:
			logo.setVisibility(View.VISIBLE);
			logo.setBackgroundResource(R.drawable.icon_nav_back_selector);
			trash.setVisibility(View.VISIBLE);
			break;
		}
		TextView tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(title);
	}

	/**
	 * ハードキーイベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Stays true for every back-key release, including ignored ones, so the system's own back
		// handling never runs for them.
		boolean ret = true;
		// Only the release of the back key is handled here; the press itself and all other keys go
		// to the default handling.
		if (event.getAction() == KeyEvent.ACTION_UP &&
			event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			//２度押し対策
			if(!mDoubleTap){
				//Webリクエストができるかどうかを判断する。
				if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
					//無効にする処理
					DebugLog.d("WebAPI task is still running!");
				} else {
					DebugLog.d("KEYCODE_BACK");
					// Back goes through the same path as a header logo tap, so a subclass that
					// overrides onClickHeaderLogo also changes what back does.
					onClickHeaderLogo(null);
				}
			}
		} else {
			// その他のイベントはデフォルト処理にまかせる
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * ヘッダーロゴタップ
	 *
	 * @param view 戻り先画面
	 */
	public void onClickHeaderLogo(View view){
		// The first tap sets the flag, and later taps and back presses do nothing until onResume
		// clears it.
		if(!mDoubleTap){
			mDoubleTap = true;
			// overridePendingTransition comes right after finish so the chosen animation applies
			// to this closing.
			finish();
			if(mHeaderType == HeaderLogoType.LOGO_CANCEL){
				overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom);
			}else{
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		}
	}

	/**
	 * ヘッダープラスタップ
	 */
	public void onClickHeaderPlus(View view){

	}

	/**
	 * ヘッダートラッシュタップ
	 * @param view
	 */
	public void onClickHeaderTrash(View view){

	}

	/**
	 * 次画面へ遷移（右→左）
	 *
	 * @param nextPage 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityRightToLeft(Class<?> nextPage,boolean dispose){
		Intent intent = new Intent(this,nextPage);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		// With dispose true this screen finishes, so pressing back on the new screen skips it; the
		// animation is set after both calls.
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * 次画面へ遷移
	 *
	 * @param intent 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityRightToLeft(Intent intent , boolean dispose){
		// Every nextActivity variant forces ACTION_VIEW, replacing any action the passed intent
		// already carried.
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * 次画面へ遷移（左→右）
	 *
	 * @param nextPage 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityLeftToRight(Class<?> nextPage,boolean dispose){
		Intent intent = new Intent(this,nextPage);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * 次画面へ遷移
	 *
	 * @param intent 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityLeftToRight(Intent intent , boolean dispose){

		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * 次画面へ遷移（下→上）
	 *
	 * @param nextPage 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityBottomToTop(Class<?> nextPage,boolean dispose){
		Intent intent = new Intent(this,nextPage);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
	}

	/**
	 * 次画面へ遷移
	 *
	 * @param intent 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityBottomToTop(Intent intent , boolean dispose){
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
	}

	/**
	 * 次画面へ遷移（上→下）
	 *
	 * @param nextPage 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityTopToBottom(Class<?> nextPage,boolean dispose){
		Intent intent = new Intent(this,nextPage);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom);
	}

	/**
	 * 次画面へ遷移
	 *
	 * @param intent 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivityTopToBottom(Intent intent , boolean dispose){
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
		overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom);
	}

	/**
	 * 次画面へ遷移
	 *
	 * @param intent 次画面
	 * @param dispose 前画面の破棄　true:する false:しない
	 */
	public void nextActivity(Intent intent , boolean dispose){
		// No overridePendingTransition is called here, so the system's default transition is used.
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		if(dispose)
			finish();
	}

	/**
	 * Web画面へ遷移
	 * @param mode Web画面動作モード
	 */
	public void gotoWeb(int mode){
		Intent intent = new Intent(this,WebActivity.class);
		// The mode is sent as an int extra under Const.EXTRA_KEY_ACTION for WebActivity to read.
		intent.putExtra(Const.EXTRA_KEY_ACTION, mode);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * Web画面へ遷移
	 * @param intent  Intentを独自に設定している場合に使用
	 */
	public void gotoWeb(Intent intent){
		// Unlike nextActivity, this starts the caller's intent without changing its action; it
		// only adds the slide.
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	/**
	 * ブラウザーを起動する。
	 *
	 * @param url URL
	 * @return boolean true(成功) false(失敗)
	 */
	public boolean startUpBrowser(String url){
		Uri uri = Uri.parse( url );
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Any exception, such as no installed app being able to open the URI, becomes a false
			// return instead of a crash.
			startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Googleアナリティクスイベント送信（画面遷移時の送信）
	 */
	public void putAppNameAnalytics(String AppName){
		// The setting is stored as text, and Boolean.parseBoolean is true only for "true" in any
		// letter case, so null or any other text disables sending.
		if(Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo())){
			t.setScreenName(AppName);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
	}

	/**
	 * Googleアナリティクスイベント送信（イベント発生時の送信）
	 *
	 * @param obj アナリティクス用のイベント情報
	 */
	public void putEventAnalytics(ContentValues obj){
		// && binds tighter than ||, so the event is sent when sending is enabled, or when it has
		// that exact action text and the label "OFF" even while sending is disabled.
		if(Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo()) ||
				"利用情報の自動送信".equals(obj.get("action")) && "OFF".equals(obj.get("label"))){
			HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
			// Each field is set only when its key is present; for example, a ContentValues holding
			// just category and action sends no label and no value.
			if(obj.get("category") != null){
				event.setCategory(obj.getAsString("category"));
			}
			if(obj.get("action") != null){
				event.setAction(obj.getAsString("action"));
			}
			if(obj.get("label") != null){
				event.setLabel(obj.getAsString("label"));
			}
			if(obj.get("value") != null){
				event.setValue(obj.getAsLong("value"));
			}
			t.send(event.build());
		}
	}

	/**
	 * TerminalIDが開発用ハードの場合:true
	 *
	 * @param terminalId 端末ID
	 * @return boolean true(ダミー端末ID) false(本物の端末なのでOK)
	 */
	public boolean checkDummyTerminalId(String terminalId){
		boolean isDummyTerminalId = false;
		// && binds tighter than ||: the result is true for the Japanese dummy id on the Japanese
		// product or the Chinese dummy id on the Chinese product, and a dummy id from the other
		// product gives false.
		if(terminalId.equals(Const.TERMINAL_ID_DUMMY) && Const.isProductJP() ||	//日本語版
		   terminalId.equals(Const.TERMINAL_ID_DUMMY_CN) && Const.isProductCN()	//中国語版
		   ){
			isDummyTerminalId = true;
		}
		return isDummyTerminalId;
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		DebugLog.d();
		super.onResume();

		// Notification handling runs only for the Japanese product.
		if(Const.isProductJP()){
			NotificationUtil.cancelAllNotification(this);
			DebugLog.d("isApplicationVisible: " + CasioLifecycleHandler.isApplicationReturnedToForeground());
			// Only after a return to the foreground with agreement given, the promotion
			// notification with id -1 is cancelled first and then scheduled again using the stored
			// period.
			if(CasioLifecycleHandler.isApplicationReturnedToForeground() && Pref.getPtrf(context).getAgreement()){
				//プロモーション通知のセット
				NotificationUtil.cancelLocalNotification(this, -1);
				NotificationUtil.setAlarmLocalNotification(this
						, getResources().getString(R.string.NOTIFICATION_PROMOTE_MESSAGE), -1
						, Pref.getPtrf(this).getNotificationPromotionPeriod());
			}
		}

		// Cleared on every resume, which re-enables back and header taps after a blocked tap or on
		// return from another screen.
		mDoubleTap = false;
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		DebugLog.d();
		super.onPause();
	}

	/**
	 * onDestory
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mTask != null){
			DebugLog.d("WebApi task is now running. Cancel this task.");
			// cancel(true) may interrupt the background work while it runs.
			mTask.cancel(true);
			mTask = null;
		}
	}

	/**
	 * ダイアログを表示する。
	 *
	 * @param content ダイアログ内容文字列
	 * @param btnType ダイアログに表示するボタン種類
	 * @param btnTextPos Positiveボタン文字列
	 * @param btnTextNeg Negativeボタン文字列
	 * @param posListener Positive側のイベントリスナー
	 * @param negListener Negative側のイベントリスナー
	 * @param dismissListener Dismiss側のイベントリスナー
	 * @return AlertDialog ダイアログ
	 */
	protected AlertDialog showDialog(String title,String content,DialogBtnType btnType,String btnTextPos,String btnTextNeg,
			DialogInterface.OnClickListener posListener,DialogInterface.OnClickListener negListener,
			DialogInterface.OnDismissListener dismissListener
			) {

		DebugLog.d("開始");

		AlertDialog dlg = null;

		// タイトルの設定
		LayoutInflater inflater = LayoutInflater.from(this);
		View dlgTitle = inflater.inflate(R.layout.dialog_simple_ok_ng,(ViewGroup) findViewById(R.id.layout_root));
		TextView textTitle = (TextView) dlgTitle.findViewById(R.id.textViewDlgComment);
		TextView textContent = (TextView) dlgTitle.findViewById(R.id.textViewDlgComment2);
		textTitle.setText(title);
		textContent.setText(content);

		// The title view is hidden when the title is empty; the content view is only ever made
		// visible, so its hidden default comes from the layout.
		if(TextUtils.isEmpty(title)){
			textTitle.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(content)){
			textContent.setVisibility(View.VISIBLE);
		}
		// ダイアログの設定
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(dlgTitle);
		// BTN_NONE adds no buttons, so such a dialog can only be closed by the back key or by
		// code, because outside touches are disabled below.
		switch(btnType){
			case BTN_1:
				dialog.setPositiveButton(
						btnTextPos,
						posListener
				);
				break;
			case BTN_2:
				dialog.setPositiveButton(
						btnTextPos,
						posListener
				);
				dialog.setNegativeButton(
						btnTextNeg,
						negListener
				);
				break;
		}

        dlg = dialog.show();
        // The dismiss listener is attached to the shown dialog and also fires when the back key
        // cancels it.
        dlg.setOnDismissListener(dismissListener);
        dlg.setCanceledOnTouchOutside(false);
        DebugLog.d("終了");

        return dlg;
	}

	/**
	 * 国内外を判別してURLタグのベースを取得する。
	 *
	 * @return String jp ja対応  cn 中国語対応
	 */
	public String getCountryTypeBase(){
		// Defaults to the Japanese tag; only the Chinese product switches to the Chinese one.
		String ret = Const.COUNTRY_JP;

		//中国語対応
		if(Const.isProductCN()){
			ret = Const.COUNTRY_CN;
		}
		return ret;
	}

	/**
	 * アプリ内からバージョンネームを取得する。
	 * @return バージョンネーム
	 */
	public String getVersionName(){
		PackageManager pm = context.getPackageManager();
		// Returned when the package lookup fails.
		String versionName = "2.0.0";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * マニュアル画面URLの作成
	 * @return マニュアル画面URL
	 */
	public String createManualUrl(){
		String manualParam;
		String manualUrl;
		String modelName;

		// Each dummy terminal id maps to a fixed manual model name only on its own product; for
		// example, the Chinese dummy id on the Japanese product falls through to the stored model
		// name.
		if(Pref.getPtrf(this).getTerminalId().equals(Const.TERMINAL_ID_DUMMY) && Const.isProductJP()){
			//デバッグ用ハード(日本語)
			modelName = Const.MODEL_NAME_MANUAL_DUMMY;
		}else if(Pref.getPtrf(this).getTerminalId().equals(Const.TERMINAL_ID_DUMMY_CN) && Const.isProductCN()){
			////デバッグ用ハード(中国語)
			modelName = Const.MODEL_NAME_MANUAL_DUMMY_CN;
		}else{
			//モデルネームはPrefから取得する。
			modelName = Pref.getPtrf(this).getModelName();
		}

		//本番パラメータ
		manualParam = "model_name="+modelName;
		manualUrl = "https://dictionary-help.example/dic/manual?" + manualParam;
		// The Chinese product replaces the base address but keeps the same model_name query.
		if(Const.isProductCN()){
			manualUrl = "https://dic-service.example/dic/manual/use?" + manualParam;
		}

		return manualUrl;
	}
}
