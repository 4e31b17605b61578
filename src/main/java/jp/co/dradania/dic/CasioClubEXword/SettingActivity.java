/*
 * Runs the settings screen. onCreate reads stored preference strings into switches and fills the
 * version texts, and onCheckedChanged writes each toggle back and logs an analytics event. Two
 * actions confirm in dialogs and then call the server through HttpPostTask: releasing the
 * dictionary connection, which resets stored IDs, and deleting learning data. The double_tap flag
 * is shared by the buttons, dialogs, back key and header logo to block repeat taps. It is set
 * before an action starts and cleared by dialog dismiss listeners, goToWeb, task completion or
 * onResume, so every path must clear it again or later taps are ignored.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

/**
 * 設定画面のクラス
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener {

	/** レイアウト：通知と利用情報 */
	LinearLayout notificationAndAnalyticsLayout = null;
	LinearLayout versionLayout = null;
	/** TextView:現在のバージョン名 */
	TextView nowVersionNameText = null;
	/** TextView:最新のバージョン名 */
	TextView newVersionNameText = null;
	/**  Switch:アプリ通達 */
	Switch switchNotification = null;
	/** Switch:利用情報自動送信 */
	Switch switchAnalytics = null;
	/** Switch:サウンド */
	Switch switchSound = null;
	/** Switch:バイブレータ */
	Switch switchVibration = null;

	/** 連打確認フラグ */
	private boolean double_tap = false;
	/** API通信タスク */
	private HttpPostTask mWebApiTask = null;
	
	/** アプリ通達ステータス保持用 */
	boolean notificationState;
	/** 利用情報自動送信ステータス保持用 */
	boolean analyticsState;
	/** サウンドステータス保持用 */
	boolean soundState;
	/** バイブレータステータス保持用 */
	boolean vibrationState;

	/**
	 * Row visibility depends on order: rows are first shown for JP builds, and later steps can
	 * hide them again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		// トラッキング
		putAppNameAnalytics("設定");

		setHeader(HeaderLogoType.LOGO_CANCEL, getTitle().toString());

		LinearLayout resetLayout = (LinearLayout) findViewById(R.id.setting_reset_layout);

		// The reset row is only made visible here; the terminal ID check below runs afterwards and
		// hides it again, so it takes priority.
		if(Const.isProductJP()) {
			//項目を表示
			resetLayout.setVisibility(View.VISIBLE);
		}

		//一度も接続してない機種の場合は辞書解除と学習情報リセットの項目を非表示にする
		String terminalID = Pref.getPtrf(this).getTerminalId();
		// When checkDummyTerminalId returns true, the release and reset rows are hidden whatever
		// the product.
		if(checkDummyTerminalId(terminalID)) {
			LinearLayout releaseLayout = (LinearLayout) findViewById(R.id.setting_release_layout);
			releaseLayout.setVisibility(View.GONE);
			resetLayout.setVisibility(View.GONE);
		}
		
		// For non-JP builds the notification and analytics switches are never looked up, so their
		// fields stay null and they never reach onCheckedChanged.
		if(Const.isProductJP()) {
			// レイアウトの表示
			notificationAndAnalyticsLayout = (LinearLayout) findViewById(R.id.setting_notification_and_analytics_layout);
			notificationAndAnalyticsLayout.setVisibility(View.VISIBLE);
			
			switchNotification = (Switch) findViewById(R.id.setting_notification_switch);
			switchAnalytics = (Switch) findViewById(R.id.setting_analytics_switch);

			// アプリ通達スイッチ初期設定
			notificationState = Boolean.parseBoolean(Pref.getPtrf(this).getNotification());
			// Boolean.parseBoolean gives true only for "true" (any case), so a null or unexpected
			// stored string shows the switch as OFF.
			switchNotification.setChecked(notificationState);
			switchNotification.setTag(notificationState);

			// 利用情報自動送信スイッチ初期設定
			analyticsState = Boolean.parseBoolean(Pref.getPtrf(this).getSendInfo());
			switchAnalytics.setChecked(analyticsState); 
			switchAnalytics.setTag(analyticsState); 

			// リスナー追加
			switchNotification.setOnCheckedChangeListener(this);
			// Listeners are attached only after setChecked, so loading the stored state does not
			// call onCheckedChanged, write preferences back or send an analytics event.
			switchAnalytics.setOnCheckedChangeListener(this);
		}
		
		switchSound = (Switch) findViewById(R.id.setting_sound_switch);
		switchVibration = (Switch) findViewById(R.id.setting_vibration_switch);

		// サウンドスイッチ初期設定
		soundState = Boolean.parseBoolean(Pref.getPtrf(this).getSound());
		switchSound.setChecked(soundState);
		switchSound.setTag(soundState);

		// バイブレータスイッチ初期設定
		vibrationState = Boolean.parseBoolean(Pref.getPtrf(this).getVibration());
		switchVibration.setChecked(vibrationState); 
		switchVibration.setTag(vibrationState); 

		// リスナー追加
		switchSound.setOnCheckedChangeListener(this);
		switchVibration.setOnCheckedChangeListener(this);

		//バージョン情報関係処理
		nowVersionNameText = (TextView)findViewById(R.id.setting_now_version_val_text);
		nowVersionNameText.setText(getVersionName());
		newVersionNameText = (TextView)findViewById(R.id.setting_new_version_val_text);
		// This shows the latest version string already saved in preferences; nothing is fetched
		// here.
		newVersionNameText.setText(Pref.getPtrf(context).getLatestVersion());
	}

	/**
	 * 利用者情報ボタン押下時のアクション
	 * @param v view
	 */
	public void onClickActionUserInfo(View v) {
		// The flag is not cleared in this method; onResume clears it when the user returns from
		// UserInfoActivity.
		if(double_tap) {
			return;
		}
		double_tap = true;

		// Activityを立ち上げる
		Intent intent = new Intent(getApplication(), UserInfoActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_USER_EDIT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * EULA確認ボタン押下時のアクション
	 * @param v view
	 */
	public void onClickActionEulaSite(View v) {
		if(double_tap) {
			return;
		}
		double_tap = true;

		// goToWeb clears double_tap itself once the activity has been started.
		goToWeb(Const.WEBVIEW_EULA2);
	}

	/**
	 * プライバシーポリシーボタン押下時のアクション
	 * @param v view
	 */
	public void onClickActionPrivacyPolicySite(View v) {
		if(double_tap) {
			return;
		}
		double_tap = true;

		goToWeb(Const.WEBVIEW_PRIVACY_POLICY);
	}
	
	
	/**
	 * OSS確認ボタン押下時のアクション
	 * @param v view
	 */
	public void onClickActionOssSite(View v) {
		if(double_tap) {
			return;
		}
		double_tap = true;

		goToWeb(Const.WEBVIEW_OSS);
	}

	/**
	 * 辞書接続解除ボタン押下
	 * @param v view
	 */
	public void onClickDicRelease(View v) {
		if(double_tap) {
			return;
		}
		double_tap = true;

		// The same two-line OK/NG layout is reused by every dialog here; the second text view is
		// hidden until it is made visible.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup)findViewById(R.id.layout_root));
		TextView textViewDlgTop =	(TextView)view.findViewById(R.id.textViewDlgComment);
		TextView textViewDlgTop2 =	(TextView)view.findViewById(R.id.textViewDlgComment2);

		textViewDlgTop.setText(R.string.SETTING_DIC_RELEASE_DLG_TITLE);
		textViewDlgTop2.setText(R.string.SETTING_DIC_RELEASE_DLG_MSG);
		textViewDlgTop2.setVisibility(View.VISIBLE);			

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		
		builder.setPositiveButton(
				getResources().getString(R.string.YES),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 辞書解除お知らせ
						releaseDicInfo();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.NO),  null);
		
		// The dismiss listener is set after show(), and onDismiss clears double_tap both after NO
		// and after YES. The YES handler runs releaseDicInfo before the dismiss, so the flag ends
		// up false while the request runs. That is why the back key and header logo also check
		// mWebApiTask.
		AlertDialog dialog = builder.show();
		// トラッキング
		putAppNameAnalytics("電子辞書との接続解除確認MSG");
		dialog.setOnDismissListener(this);
		// With this set, a tap outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 学習情報リセットボタン押下
	 * @param v view
	 */
	public void onClickDicReset(View v){
		if(double_tap) {
			return;
		}
		double_tap = true;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup)findViewById(R.id.layout_root));
		TextView textViewDlgTop =	(TextView)view.findViewById(R.id.textViewDlgComment);
		TextView textViewDlgTop2 =	(TextView)view.findViewById(R.id.textViewDlgComment2);

		textViewDlgTop.setText(R.string.SETTING_DIC_RESET_DLG_TITLE);
		textViewDlgTop2.setText(R.string.SETTING_DIC_RESET_DLG_MSG);
		textViewDlgTop2.setVisibility(View.VISIBLE);			

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		builder.setPositiveButton(
				getResources().getString(R.string.DO_DELETE),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 確認ダイアログを立てる
						DebugLog.d("リセットダイアログOK");
						dispDeleteConfirm();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.CANCEL),  null);
		AlertDialog dialog = builder.show();
		// トラッキング
		putAppNameAnalytics("学習情報のリセット確認MSG");
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(false);
		// The flag is cleared right after showing because dispDeleteConfirm checks double_tap
		// first. The DO_DELETE click handler runs before this dialog's dismissal, so without this
		// line that check would see true and return without showing the second dialog.
		double_tap = false;
	}

	/**
	 * 学習情報削除の確認ダイアログを表示
	 */
	public void dispDeleteConfirm(){
		if(double_tap) {
			return;
		}
		double_tap = true;

		// トラッキング
		putAppNameAnalytics("学習情報の削除確認MSG");
		// showDialog and mMsgDialog come from BaseActivity. This dismiss callback clears
		// mMsgDialog and mDoubleTap, not double_tap. After YES, double_tap is cleared when
		// deleteTerminalData's task completes.
		mMsgDialog = showDialog(getResources().getString(R.string.CONFIRM_DELETE)
				, null
				, DialogBtnType.BTN_2
				, getResources().getString(R.string.YES)
				, getResources().getString(R.string.NO)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 学習情報リセット
						deleteTerminalData();
					}
				}
				, null,new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						mMsgDialog = null;
						mDoubleTap = false;
					}
		});
	}

	/**
	 * ダイアログが閉じられた時に連打確認フラグを戻す
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// This single listener is shared by the release confirmation, the reset confirmation and
		// the release failure dialogs.
		DebugLog.d();
		double_tap = false;
	}

	/**
	 * 辞書解除API
	 */
	private void releaseDicInfo(){
		// The flag is set again here because it may have been cleared between the dialog tap and
		// this call.
		double_tap = true;

		ApiParams params = new ApiParams();
		// The country defaults to JP and switches to CN only for a CN product build.
		String countryType = Const.COUNTRY_JP;
		if (Const.isProductCN()) {
			countryType = Const.COUNTRY_CN;
		}
		params.setCountryType(countryType);
		params.setTerminalId(Pref.getPtrf(this).getTerminalId());
		params.setAppliId(Pref.getPtrf(this).getAppliId());

		// onPostExecute runs on the UI thread once the request ends, and super.onPostExecute is
		// called before the result is handled.
		mWebApiTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_INIT_APPLI_CONNECTION, params, true) {
			@Override
			protected void onPostExecute(ApiResult apiResult) {
				DebugLog.d("辞書解除完了");

				super.onPostExecute(apiResult);

				double_tap = false;
				mWebApiTask = null;

				// On success the application ID is reset to its dummy value. For JP or CN builds
				// the terminal ID, model name and model version are also replaced with that
				// product's dummy constants; other builds change only the application ID.
				if (apiResult.getResult()) {
					//解除完了ダイアログを表示
					Pref.getPtrf(SettingActivity.this).setAppliId(Const.DUMMY_APPLI_ID);
					if(Const.isProductJP()){
						Pref.getPtrf(SettingActivity.this).setTerminalId(Const.TERMINAL_ID_DUMMY);
						Pref.getPtrf(SettingActivity.this).setModelName(Const.MODEL_NAME_DUMMY);
						Pref.getPtrf(SettingActivity.this).setModelVersion(Const.MODEL_VERSION_DUMMY);
					}else if(Const.isProductCN()){
						Pref.getPtrf(SettingActivity.this).setTerminalId(Const.TERMINAL_ID_DUMMY_CN);
						Pref.getPtrf(SettingActivity.this).setModelName(Const.MODEL_NAME_DUMMY_CN);
						Pref.getPtrf(SettingActivity.this).setModelVersion(Const.MODEL_VERSION_DUMMY_CN);
					}
					// 解除したら期間切れフラグも戻す
					Pref.getPtrf(SettingActivity.this).setExpiration(false);
					dispInitCompleteMsg();
				} else {
					// 解除失敗のエラー表示
					dispInitFailureMsg();
				}
			}
		};

		DebugLog.d("辞書解除開始");
		mWebApiTask.execute();

	}

	/**
	 * 辞書を解除したメッセージを表示
	 */
	private void dispInitCompleteMsg() {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup)findViewById(R.id.layout_root));
		TextView textViewDlgTop =	(TextView)view.findViewById(R.id.textViewDlgComment);

		textViewDlgTop.setText(R.string.SETTING_DIC_RELEASE_SUCCESS_DLG_MSG);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		builder.setPositiveButton(getResources().getString(R.string.OK),  null);
		AlertDialog dialog = builder.show();
		// トラッキング
		putAppNameAnalytics("電子辞書との接続解除完了MSG");
		// On dismissal the release and reset rows are hidden in place so the open screen matches
		// the released state without being recreated, and the flag is cleared.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// 辞書解除ボタンと初期化ボタンを非表示にする
				LinearLayout releaseLayout = (LinearLayout) findViewById(R.id.setting_release_layout);
				releaseLayout.setVisibility(View.GONE);
				LinearLayout resetLayout = (LinearLayout) findViewById(R.id.setting_reset_layout);
				resetLayout.setVisibility(View.GONE);
				double_tap = false;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	
	/**
	 * 辞書接続解除エラーメッセージを表示
	 */
	private void dispInitFailureMsg() {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup)findViewById(R.id.layout_root));
		TextView textViewDlgTop =	(TextView)view.findViewById(R.id.textViewDlgComment);
		TextView textViewDlgTop2 =	(TextView)view.findViewById(R.id.textViewDlgComment2);

		textViewDlgTop.setText(R.string.SETTING_DIC_RELEASE_FAIL_DLG_MSG1);
		textViewDlgTop2.setText(R.string.SETTING_DIC_RELEASE_FAIL_DLG_MSG2);
		textViewDlgTop2.setVisibility(View.VISIBLE);			

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setPositiveButton(getResources().getString(R.string.OK),  null);
		AlertDialog dialog = builder.show();
		// トラッキング
		putAppNameAnalytics("電子辞書との接続解除エラーMSG");
		// Dismissal goes through the shared onDismiss, which clears double_tap.
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 辞書から学習情報を削除API
	 */
	private void deleteTerminalData() {
		double_tap = true;

		ApiParams params = new ApiParams();
		// The country here comes from getCountryTypeBase in the base class, not from the inline
		// JP/CN choice used in releaseDicInfo.
		params.setCountryType(getCountryTypeBase());
		params.setTerminalId(Pref.getPtrf(this).getTerminalId());
		params.setAppliId(Pref.getPtrf(this).getAppliId());
		params.setVersion(params.getVersion());

		mWebApiTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_DELETE_TERMINAL_DATA, params, true) {
			@Override
			protected void onPostExecute(ApiResult apiResult) {
				DebugLog.d("学習情報削除完了");

				super.onPostExecute(apiResult);

				double_tap = false;
				mWebApiTask = null;

				// Both outcomes show a one-button dialog whose dismiss callback clears mMsgDialog
				// and mDoubleTap; double_tap was already cleared above.
				if (apiResult.getResult()) {
					// 削除完了ダイアログを表示
					// トラッキング
					putAppNameAnalytics("学習情報の削除完了MSG");
					mMsgDialog = showDialog(getResources().getString(R.string.SETTING_DIC_RESET_SUCCESS_DLG_MSG)	, null, DialogBtnType.BTN_1, getResources().getString(R.string.OK), null, null, null
							,new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(
										DialogInterface dialog) {
									mMsgDialog = null;
									mDoubleTap = false;

								}
					});

				} else {
					// トラッキング
					putAppNameAnalytics("学習情報の削除エラーMSG");
					mMsgDialog = showDialog(getResources().getString(R.string.SETTING_DIC_RESET_FAIL_DLG_TITLE)
							, getResources().getString(R.string.SETTING_DIC_RESET_FAIL_DLG_MSG)	
							, DialogBtnType.BTN_1, getResources().getString(R.string.OK), null, null, null
							,new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(
										DialogInterface dialog) {
									mMsgDialog = null;
									mDoubleTap = false;
								}
					});
				}
			}
		};

		DebugLog.d("学習情報削除開始");
		mWebApiTask.execute();
	}

	/**
	 * 指定されたWEBページに向かう
	 * @param mode 遷移先を識別する値
	 */
	private void goToWeb(int mode){
		// Activityを立ち上げる
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(Const.EXTRA_KEY_ACTION, mode);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// Each web button sets double_tap before calling here, so it is cleared once the
		// WebActivity has been launched.
		double_tap = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switches are told apart by view ID. Each branch stores String.valueOf(isChecked), which
		// is "true" or "false", the form onCreate parses back with parseBoolean.
		if (buttonView.getId() == R.id.setting_notification_switch) { // アプリ通達スイッチ
			// 設定反映
			Pref.getPtrf(this).setNotification(String.valueOf(isChecked));

			// Analyticsログ送信
			notificationState = isChecked;
			putEventAnalytics(setValues("アプリからの通知", notificationState));
		} else if (buttonView.getId() == R.id.setting_analytics_switch) { // 利用情報自動送信スイッチ
			// 設定反映
			Pref.getPtrf(this).setSendInfo(String.valueOf(isChecked));

			// Analyticsログ送信
			analyticsState = isChecked;
			putEventAnalytics(setValues("利用情報の自動送信", analyticsState));
		} else if(buttonView.getId() == R.id.setting_sound_switch) { // サウンドスイッチ
			// 設定反映
			Pref.getPtrf(this).setSound(String.valueOf(isChecked));
			
			// Analyticsログ送信
			soundState = isChecked;
			putEventAnalytics(setValues("サウンド", soundState));
		} else if(buttonView.getId() == R.id.setting_vibration_switch) { // バイブレータスイッチ
			// 設定反映
			Pref.getPtrf(this).setVibration(String.valueOf(isChecked));
			
			// Analyticsログ送信
			vibrationState = isChecked;
			// Example: turning vibration on stores "true" and sends category 設定, action バイブレータ,
			// label ON.
			putEventAnalytics(setValues("バイブレータ", vibrationState));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean	bRet = false;
		// super.dispatchKeyEvent is never called. This returns false for every event except a back
		// key release, which returns true whether or not navigation happens.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:{	// Back / 小画面処理終了
				// Back is acted on only when no action is in progress and no API task is running,
				// so a pending request result is not lost by leaving the screen.
				if( (!double_tap)
						&& ( (mWebApiTask == null) || (mWebApiTask.getStatus() != AsyncTask.Status.RUNNING) ) ){
					double_tap = true;
					DebugLog.d("KEYCODE_BACK");

					// トップ画面に遷移
					finish();
					Intent intent = new Intent(context, TopActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing TopActivity forward and removes
					// activities above it instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Intent.ACTION_VIEW);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				}
				bRet = true;
			}break;
			default:
				break;
			}
		}
		return bRet;
	}

	@Override
	public void onClickHeaderLogo(View view) {
		// ロゴ押下時
		if( (double_tap)
				||( (mWebApiTask != null) 
						&& (mWebApiTask.getStatus() == AsyncTask.Status.RUNNING) ) ){
			return;
		}
		double_tap = true;

		// トップ画面に遷移
		finish();
		Intent intent = new Intent(context, TopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);

	}

	/**
	 * onCheckedChangedのAnalytics送信用にActionNameとステータスを設定する
	 * @param actionName アクション名
	 * @param state ステータス
	 * @return cv 保持するContentValues形式で渡す
	 */
	private ContentValues setValues(String actionName, boolean state) {
		// Example: setValues("サウンド", true) yields category 設定, action サウンド, label ON; false gives
		// label OFF.
		ContentValues cv = new ContentValues();
		cv.put("category", "設定");
		cv.put("action", actionName);
		if (state) {
			cv.put("label", "ON");
		} else {
			cv.put("label", "OFF");
		}
		return cv;
	}

	@Override
	protected void onResume() {
		DebugLog.d();

		// The flag is cleared on every return to this screen, which re-enables buttons whose own
		// path never clears it, such as the user info button.
		double_tap = false;
		super.onResume();
	}
}
