/*
 * The main menu screen of the app. On creation it records an analytics page name that depends on
 * whether the stored terminal ID is a dummy value. It also starts a background request for the
 * news last-modified date, which reveals a "new" icon, and chains the start-up dialogs: an
 * unregistered device launched with action 1 gets the promote dialog, and a registered device gets
 * the once-per-school-year confirmation dialog. In every case where a dialog is shown, the chain
 * ends in dispInfoMsg. Menu taps pass through onClick and its double_tap guard. The study, group
 * and settings taps start web API tasks held in mWebApiPostTask, whose callbacks clear the field
 * before navigating, and the back key is swallowed while that task runs. The "i" buttons use the
 * separate inherited mDoubleTap guard, which is released only when their dialog is dismissed.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.group.GroupCommonTransition;
import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.qr.QRActivity;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

/**
 * メインメニュー画面
 * Главное меню
 */
public class TopActivity extends BaseActivity implements View.OnClickListener, GroupCommonTransition.GroupTransitionListener {

    // 二重タップ防止用フラグ
    public boolean double_tap = false;

    // 更新情報取得タスク
    private HttpPostTask mPostTask = null;
    // WebAPIタスク
    private HttpPostTask mWebApiPostTask = null;

    /**
     * 画面生成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d("開始");

        // An Activity override must call super.onCreate, and calling it first lets the base class
        // finish its setup before the layout, preferences and dialogs below use it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top);
        // 端末ID取得
        // Получаем ID устройства
        String terminalId = Pref.getPtrf(this).getTerminalId();

        // アクセス解析（ページタイトル）
        if (checkDummyTerminalId(terminalId)) {
            // A dummy terminal ID marks an unregistered device, so the analytics page title tells
            // registered and unregistered users apart.
            putAppNameAnalytics("TOP（未登録）");
        } else {
        	putAppNameAnalytics("TOP（登録）");
        }
        
        // お知らせ更新 Webサイト更新日付チェック処理（WebAPI連携）
        // Получения WebAPI обновлений произошло
        mPostTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_GET_NEWS_LAST_MODIFIED, null, false) {

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                // On failure nothing changes, so the new icon keeps whatever visibility the layout
                // gives it.
                if (apiResult.getResult()) {
                    DebugLog.d("更新情報の日付取得に成功しました。");

                    Date date = apiResult.getLastModified();
                    // Both values are millisecond timestamps; the stored one is written by onClick
                    // when the update area is tapped.
                    long sightDate = date.getTime();
                    long prefDate = Pref.getPtrf(TopActivity.this.context).getCofirmNewsDate();

                    DebugLog.d("取得した更新日付：" + date.toString());

                    // Example: a server date one day after the last tap of the update area shows
                    // the icon, while an equal or earlier date leaves it alone; this callback
                    // never hides the icon.
                    if (sightDate > prefDate) {
                        dispNewIcon(View.VISIBLE);
                    }

                } else {
                    DebugLog.d("更新情報の日付取得に失敗しました。");
                }
            }
        };
        // The task runs in the background and is cancelled in onDestroy; its result arrives
        // through onPostExecute above.
        mPostTask.execute();

        // 未登録（ダミー端末ID）の場合
        // Если устройство не зарегистрировано
        if (checkDummyTerminalId(terminalId)) {
            // 電子辞書と接続促進メッセージ（未登録の場合のみ実行）
        	// Если устройство не активировано, выведем сообщение об активации + описание процедуры входа
            Intent trgtIntent = getIntent();
            // A missing extra yields 0, so the promote dialog appears only when the launching
            // intent passes action 1.
            int action = trgtIntent.getIntExtra(Const.EXTRA_KEY_ACTION, 0);
            if (action == 1) {
                // Pressing OK in the promote dialog opens dispInfoMsg, the same follow-up that the
                // registered path reaches through checkUserYear.
                dispPromoteMsg();
            }
        } else {
            // ユーザ年齢確認ダイアログ
            checkUserYear();
        }

        DebugLog.d("終了");
    }

    /**
     * お知らせアイコン表示制御
     * @param iVisibility View.VISIBLE：表示
     *                   View.INVISIBLE：非表示(レイアウト上の領域は残る)
     *                   View.GONE：非表示（レイアウトから削除）
     * Сделаем значек обновлений видимым
     */
    private void dispNewIcon(int iVisibility) {
        // Callers pass View.VISIBLE, INVISIBLE or GONE straight through to the image.
        ImageView image = (ImageView) findViewById(R.id.top_new_update_image);
        image.setVisibility(iVisibility);
    }

    /**
     * ユーザ年齢確認ダイアログ
     * Диалог обновлений данных пользователя
     */
    private void checkUserYear() {
        DebugLog.d("開始");
        
        // 現在の年を取得
        // Получаем текущий год
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so JANUARY is 0 and MARCH is 2 in the range checks below;
        // a product that is neither JP nor CN gets no year shift.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // ユーザーが確認した時の年を取得する
        // Получаем год, когда пользователь проверил
        int userYear = Pref.getPtrf(this).getCofirmUserYear();
        // 年度開始前（JP：3月以前、CN：8月以前）の場合、年-1年とする
        // Если ранее начала учебного года (JP: до марта, CN: до августа), то год -1
        currentYear = ((currentMonth >= Calendar.JANUARY && currentMonth <= Calendar.MARCH && Const.isProductJP())
                || (currentMonth >= Calendar.JANUARY && currentMonth <= Calendar.AUGUST && Const.isProductCN())) ?
                (currentYear - 1) : currentYear;


        // Example: a JP product in February of year Y computes Y-1; if Y-1 is already stored, no
        // dialog appears and dispInfoMsg runs at once, but from April of Y the value Y exceeds Y-1
        // and the dialog appears once.
        if (currentYear > userYear) {
            // Copied to a final local so the dismiss listener can capture it; this is the school
            // year after the shift above, not the calendar year.
            final int confirmedYear = currentYear;
            // ダイアログ生成
            // Создаем диалог
            View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup) findViewById(R.id.layout_root));
            // The shared simple dialog layout holds two text lines, and the second is hidden
            // unless made visible as done here.
            TextView textView = (TextView) layout.findViewById(R.id.textViewDlgComment);
            TextView textView2 = (TextView) layout.findViewById(R.id.textViewDlgComment2);
            textView.setText(R.string.TOP_USER_YEAR_DLG_TITLE);
            textView2.setText(R.string.TOP_USER_YEAR_DLG_MSG);
            textView2.setVisibility(View.VISIBLE);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
            dialog.setView(layout);
            // The null listener means OK only dismisses the dialog, which then fires the dismiss
            // listener set below.
            dialog.setPositiveButton(getResources().getString(R.string.OK), null);
            final AlertDialog alertdlg = dialog.show();
        	// アクセス解析
        	putAppNameAnalytics("ユーザ情報確認MSG");
        	// The listener is attached after show() and fires on every dismissal, including the
        	// back key, so the year is stored and the info dialog follows however the dialog
        	// closes.
        	alertdlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
        		@Override
        		public void onDismiss(DialogInterface dialog) {
                    // ユーザーが確認した年度を設定
                    Pref.getPtrf(context).setCofirmUserYear(confirmedYear);

                    // インフォメーションMSG表示
                    dispInfoMsg();
        		}
        	});
            // Blocks closing by an outside touch; the back key can still close it.
            alertdlg.setCanceledOnTouchOutside(false);
        } else {
            // インフォメーションMSG表示
            dispInfoMsg();
        }
       
        DebugLog.d("終了");
    }
    
    /**
     * 電子辞書と接続促進メッセージ表示
     * Выведем сообщение о возможностях ввода
     */
	private void dispPromoteMsg() {
		DebugLog.d("開始");
		// ダイアログ生成
        View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_simple_ok_ng,
                (ViewGroup) findViewById(R.id.layout_root));
        TextView textView = (TextView) layout.findViewById(R.id.textViewDlgComment);
        TextView textView2 = (TextView) layout.findViewById(R.id.textViewDlgComment2);
        textView.setText(R.string.TOP_PROMOTE_DLG_TITLE);
        textView2.setText(R.string.TOP_PROMOTE_DLG_MSG);
        textView2.setVisibility(View.VISIBLE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setView(layout);
        // Only the OK click chains to dispInfoMsg, so closing this dialog with the back key skips
        // the info dialog.
        dialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	            // インフォメーションMSG表示
	            dispInfoMsg();
			}
        });
        final AlertDialog alertDialog = dialog.show();
    	// アクセス解析
    	putAppNameAnalytics("電子辞書と接続促進MSG");
        // Keeps an outside touch from closing the dialog without going through OK.
        alertDialog.setCanceledOnTouchOutside(false);
       
        DebugLog.d("終了");
	}

    /**
     * 画面再開イベント
     * Возобновление страницы
     */
    @Override
    public void onResume() {
        DebugLog.d();
        super.onResume();

        // Clears the guard in case it was left set, for example by the back-key handler in
        // dispatchKeyEvent.
        double_tap = false;
    }

    /**
     * ページクリックイベント
     * При нажатии на кнопку
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {

        // ダブルクリック防止
        // Предотвратим двойное нажатие
        if (double_tap) {
            // The flag is set here and cleared at the end of this method, so it covers only the
            // synchronous work; pending requests are guarded by the status check on
            // mWebApiPostTask.
            return;
        } else {
            double_tap = true;
        }

        if (v.getId() == R.id.top_qrcode_layout) {
            // QRコードスキャン・登録へ遷移
            // Для перехода к сканированию проверки устройства
            nextActivityRightToLeft(QRActivity.class, false);
        } else if (v.getId() == R.id.top_study_state_layout) {
            // Read again from preferences at tap time rather than reusing the value read in
            // onCreate.
            String terminalId = Pref.getPtrf(this).getTerminalId();

            if (checkDummyTerminalId(terminalId)) {
                // Webに遷移
                gotoWeb(Const.WEBVIEW_STUDY_AND_CHECK);
            } else {
            	// A registered device must pass the expiration request before it reaches the study
            	// web view.
            	checkAppliIdExpiration();
            }

        } else if (v.getId() == R.id.top_group_layout) {
            // A group tap is ignored while an earlier group request is RUNNING; a finished task or
            // a null field lets GroupCommonTransition start a new one, and transitionResult clears
            // the field.
            if (mWebApiPostTask != null) {
                // 既に実行している
                if (mWebApiPostTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
            }
            
            // クラストップ画面へ
            mWebApiPostTask = GroupCommonTransition.groupTopTransition(this);

        } else if (v.getId() == R.id.top_manual_layout) {
        	// 取扱説明書（ブラウザ）
            if (Const.isProductJP()) {
            	// JP opens the manual in an external browser, and the analytics event is sent only
            	// when startUpBrowser reports success; CN uses the in-app web view, and any other
            	// product does nothing.
            	String url = createManualUrl();
                DebugLog.d("MANUAL_URL：" + url);
                if (startUpBrowser(url)) {
                	// アクセス解析
                	 putAppNameAnalytics("取扱説明書");
                }

            } else if (Const.isProductCN()) {
            	// Webに遷移
                gotoWeb(Const.WEBVIEW_MANUAL_USE);
            }
        } else if (v.getId() == R.id.top_update_layout) {
            // 更新日時をsetする
            Date date = new Date();
            DebugLog.d(date.toString());
            // Saving the current time marks the news as seen, so onCreate shows the icon later
            // only for newer server dates; the icon is not hidden here.
            Pref.getPtrf(this).setCofirmNewsDate(date.getTime());
            // お知らせ更新画面へ遷移
            gotoWeb(Const.WEBVIEW_UPDATE);
        } else if (v.getId() == R.id.top_onlineHelp) {
        	// URL生成
        	String onlineHelpUrl = "https://help-site.example";
        	String countryPath =  "/dic/help";
        	if(Const.isProductCN()){
        		// CN replaces the help path and gets no query parameters.
        		countryPath = "/zh/education/classroom/introduction/index.html";
        	}
        	onlineHelpUrl = onlineHelpUrl + countryPath;
            if (Const.isProductJP()) {
                String modelName;

                // ダミー端末IDの場合はダミー値99ZZZを設定
                if (Pref.getPtrf(this).getTerminalId().equals(Const.TERMINAL_ID_DUMMY)) {
                    // An unregistered device sends the placeholder model constant instead of a
                    // stored model name.
                    modelName = Const.MODEL_NAME_MANUAL_DUMMY;
                } else {
                    modelName = Pref.getPtrf(this).getModelName();
                }
                String firstParam = "model_name" + "=" + modelName;
                String secondParam = "country_type=jp";
                // Example: a registered JP device with model name M yields base +
                // "/dic/help?model_name=M&country_type=jp".
                onlineHelpUrl = onlineHelpUrl + "?" + firstParam + "&" + secondParam;
            }
            DebugLog.d("HELP_URL：" + onlineHelpUrl);
            if(startUpBrowser(onlineHelpUrl)){
            	// アクセス解析
        		putAppNameAnalytics("オンラインヘルプ");
            }
        } else if (v.getId() == R.id.top_setting_image) {
        	// 設定ボタン
        	DebugLog.d("設定ボタン押下");
        	// Settings open only after the version request returns, on success or failure, through
        	// transitionSetting.
        	getLatestVersion();
        } else if (v.getId() == R.id.top_calendar_image) {
        	// カレンダーボタン
        	DebugLog.d("カレンダーボタン押下");
        	gotoWeb(Const.WEBVIEW_LEARNING_CALENDAR);
        }

        // Released on every branch, including those that only started an asynchronous request.
        double_tap = false;
    }

    /**
     * 有効期限チェック
     */
    private void checkAppliIdExpiration() {
        DebugLog.d("開始");

        // HTTP POSTパラメータ取得
        ApiParams params = new ApiParams();

        // JP is the default country; only a CN product overrides it.
        String countryType = Const.COUNTRY_JP;
        if(Const.isProductCN()){
        	countryType = Const.COUNTRY_CN;
        }

        params.setCountryType(countryType);
        params.setTerminalId(Pref.getPtrf(this).getTerminalId());
        params.setAppliId(Pref.getPtrf(this).getAppliId());

        // The callback stores the inverse of getIsValid as the expiration flag, then decides from
        // the stored flag.
        mWebApiPostTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_CONFIRM_EXPIRATION, params, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                // Cleared first so the back key and the group-tap check no longer see a running
                // task.
                mWebApiPostTask = null;
                if (apiResult.getResult()) {
                    DebugLog.d("有効状態取得に成功しました。");

                    // 値を保持しておく
                    Pref.getPtrf(TopActivity.this.context).setExpiration(!apiResult.getIsValid());

                } else {
                    // On failure the flag saved by an earlier call is reused, so the last known
                    // state decides where to go.
                    DebugLog.d("有効状態取得に失敗しました。");
                }
                // Example: the server reports valid, so false is stored and the study web view
                // opens; reporting invalid stores true and shows the dialog instead.
                boolean isExpiration = Pref.getPtrf(TopActivity.this.context).getExpiration();
                if (isExpiration) {
                    // An expired device only gets the message and stays on this screen.
                    dispExpirationMsg();
                } else {
                    // Webに遷移
                    gotoWeb(Const.WEBVIEW_STUDY_AND_CHECK);
                }
            }
        };
        mWebApiPostTask.execute();

        DebugLog.d("終了");
    }
    
    /**
     * 有効期限メッセージ
     */
    private void dispExpirationMsg() {
		DebugLog.d("開始");
		// ダイアログ生成
        View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_simple_ok_ng, (ViewGroup) findViewById(R.id.layout_root));
        TextView textView = (TextView) layout.findViewById(R.id.textViewDlgComment);
        TextView textView2 = (TextView) layout.findViewById(R.id.textViewDlgComment2);
        textView.setText(R.string.TOP_STUDY_EXPIRATION_DLG_TITLE);
        textView2.setText(R.string.TOP_STUDY_EXPIRATION_DLG_MSG);
        textView2.setVisibility(View.VISIBLE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setView(layout);
        dialog.setPositiveButton(getResources().getString(R.string.OK), null);
        final AlertDialog alertdlg = dialog.show();
    	// アクセス解析
    	putAppNameAnalytics("接続数上限エラーMSG");
        // Prevents an outside touch from closing the dialog.
        alertdlg.setCanceledOnTouchOutside(false);
       
        DebugLog.d("終了");
	}

    /**
     * ページポーズイベント
     */
    @Override
    protected void onPause() {
        DebugLog.d();
        super.onPause();
    }

    /**
     * ページ破棄イベント
     */
    @Override
    protected void onDestroy() {
        DebugLog.d();

        if (mPostTask != null) {
            DebugLog.d("更新情報ファイルの更新日付取得タスク中");
            // Only the news-date task is cancelled here; a web API task held in mWebApiPostTask is
            // left running.
            mPostTask.cancel(true);
            mPostTask = null;
        }

        // 親クラスのonDestroy()を呼び出すこと
        super.onDestroy();
    }

    /**
     * キーイベントディスパッチャ
     *
     * @param event KeyEvent
     * @return ret true or false
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back ?
        boolean ret = true;
        // Only the back key's release is handled here; the return value true consumes it, so
        // finish() below replaces the framework's default back handling, and every other key event
        // is passed to super.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!double_tap) {
                if (mWebApiPostTask != null) {
                    // 既に実行している
                    if (mWebApiPostTask.getStatus() == AsyncTask.Status.RUNNING) {
                        DebugLog.d("WebAPI task is still running!");
                        // While a web API request is RUNNING the back key is swallowed, so the
                        // screen stays until that request's callback navigates.
                        return ret;
                    }
                }
                // Set before finish() so that a repeated back release is ignored; onResume clears
                // it again.
                double_tap = true;
                DebugLog.d("KEYCODE_BACK");
                finish();
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    //==============================================================
    // クラス機能 結果処理
    //==============================================================
    /**
     * TRANSITION_GROUP_TOP（グループTOP画面への遷移）結果処理
     * @param type 遷移時の処理種別（TRANSITION_GROUP_TOP:グループTOP遷移）
     * @param item 選択したグループ情報
     */
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, GroupItem item) {
        // The group request has finished, so a new group tap and the back key are allowed again.
        mWebApiPostTask = null;

        // Any type other than TRANSITION_GROUP_TOP goes to the server error screen.
        if (type == GroupCommonTransition.GroupTransitionType.TRANSITION_GROUP_TOP) {
            DebugLog.d("グループTOP画面遷移");

            // クラストップ画面へ
            nextActivityRightToLeft(GroupTopActivity.class, false);
        } else {
            DebugLog.d("グループTOP画面遷移エラー");

            // サーバーエラー画面へ遷移
            nextActivityRightToLeft(ServerErrorActivity.class, false);
        }

    }

    /**
     * ボタン「i」クリック処理
     * @param v View
     *
     */
    public void onClickInfo(View v) {
        // ダブルクリックガード（ダイアログを閉じると解除）
        if (mDoubleTap) {
            // mDoubleTap is separate from double_tap and is set here; only the dismiss listeners
            // below clear it, so the guard lasts until the dialog closes.
            return;
        } else {
            mDoubleTap = true;
        }

        if (v.getId() == R.id.top_qr_info_image) {  // QRコードアイコン「i」ボタン押下
            // アクセス解析
            putAppNameAnalytics("機能ごとの説明MSG（QRコード）");

            // MSGダイアログ生成
            mMsgDialog = showDialog(getResources().getString(R.string.TOP_QR_CODE_INFO_TITLE),
                    getResources().getString(R.string.TOP_QR_CODE_INFO_MSG), DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null, null, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Drops the dialog reference once it is gone; the same reset appears
                            // in each branch.
                            mMsgDialog = null;

                            // ダブルクリックガード解除
                            mDoubleTap = false;
                        }
                    });
        } else if (v.getId() == R.id.top_study_info_image) {    // 学習＆チェックアイコン「i」ボタン押下
            // アクセス解析
            putAppNameAnalytics("機能ごとの説明MSG（学習＆チェック）");

            // MSGダイアログ生成
            mMsgDialog = showDialog(getResources().getString(R.string.TOP_STUDY_STATE_INFO_TITLE),
                    getResources().getString(R.string.TOP_STUDY_STATE_INFO_MSG), DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null, null, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;

                            // ダブルクリックガード解除
                            mDoubleTap = false;
                        }
                    });
        } else if (v.getId() == R.id.top_group_info_image) {    // クラスアイコン「i」ボタン押下
            // アクセス解析
            putAppNameAnalytics("機能ごとの説明MSG（クラス）");

            // MSGダイアログ生成
            mMsgDialog = showDialog(getResources().getString(R.string.TOP_GROUP_INFO_TITLE),
                    getResources().getString(R.string.TOP_GROUP_INFO_MSG), DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null, null, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;

                            // ダブルクリックガード解除
                            mDoubleTap = false;
                        }
                    });
        } else if (v.getId() == R.id.top_manual_info_image) {    // 取扱説明書アイコン「i」ボタン押下
            // アクセス解析
            putAppNameAnalytics("機能ごとの説明MSG（EX-word 取扱説明書）");

            // MSGダイアログ生成
            mMsgDialog = showDialog(getResources().getString(R.string.TOP_MANUAL_INFO_TITLE),
                    getResources().getString(R.string.TOP_MANUAL_INFO_MSG), DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null, null, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;

                            // ダブルクリックガード解除
                            mDoubleTap = false;
                        }
                    });
        } else if (v.getId() == R.id.top_update_info_image) {    // 更新情報アイコン「i」ボタン押下
            // アクセス解析
            putAppNameAnalytics("機能ごとの説明MSG（更新情報）");

            // MSGダイアログ生成
            mMsgDialog = showDialog(getResources().getString(R.string.TOP_UPDATE_INFO_TITLE),
                    getResources().getString(R.string.TOP_UPDATE_INFO_MSG), DialogBtnType.BTN_1,
                    getResources().getString(R.string.OK),
                    null, null, null,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;

                            // ダブルクリックガード解除
                            mDoubleTap = false;
                        }
                    });
        }
    }

    private void dispInfoMsg(){
    	DebugLog.d("開始");
        // インフォメーションMSG表示
        Intent trgtIntent = getIntent();
        // The info dialog runs only for launches with action 1 and only while the user has not
        // opted out.
        int action = trgtIntent.getIntExtra(Const.EXTRA_KEY_ACTION, 0);
        if (Pref.getPtrf(this).getHideDescription()
                || action != 1) {
            DebugLog.d("終了");
            return;
        }
        // ダイアログ生成
        View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_info_msg_check, (ViewGroup) findViewById(R.id.layout_root));
        TextView textView = (TextView) layout.findViewById(R.id.textViewDlgComment);
        TextView textView2 = (TextView) layout.findViewById(R.id.textViewDlgComment2);
        textView.setText(R.string.TOP_INFO_DLG_TITLE);
        textView2.setText(R.string.TOP_INFO_DLG_MSG);
        // The checkbox value is read only when OK is pressed.
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBoxDlgComment);
        checkBox.setText(R.string.TOP_INFO_DLG_CHECKBOX);
        textView2.setVisibility(View.VISIBLE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setView(layout);
        dialog.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// チェックされていれば次回から説明MSGを表示しない
				boolean isChecked = checkBox.isChecked();
				// The checkbox state is saved on each OK press, so leaving it unchecked stores
				// false and the message shows again on later action-1 launches; closing with the
				// back key leaves the preference unchanged.
				Pref.getPtrf(context).setHideDescription(isChecked);
			}
        });

        final AlertDialog alertDialog = dialog.show();
    	// アクセス解析
    	putAppNameAnalytics("インフォメーションアイコン説明MSG");
        // Blocks an outside touch, which would close the dialog without saving the checkbox.
        alertDialog.setCanceledOnTouchOutside(false);
       
        DebugLog.d("終了");
    }
    
    /** 
     * 最新バージョン取得
     */
    private void getLatestVersion(){
    	DebugLog.d("開始");
    	// HTTP POSTパラメータ取得
        ApiParams params = new ApiParams();
        // The country comes from the base-class helper, unlike checkAppliIdExpiration, which picks
        // JP or CN itself.
        params.setCountryType(getCountryTypeBase());
        params.setTerminalId(Pref.getPtrf(this).getTerminalId());
        params.setAppliId(Pref.getPtrf(this).getAppliId());
        // Version and device are set to the values the params object already reports from its own
        // getters.
        params.setVersion(params.getVersion());
        params.setDevice(params.getDevice());
        mWebApiPostTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_GET_LATEST_VERSION, params, true) {

			@Override
			protected void onPostExecute(ApiResult apiResult) {
				super.onPostExecute(apiResult);
				// Cleared first so the back key and the group-tap check no longer see a running
				// task.
				mWebApiPostTask = null;
				// On failure the stored latest version stays as it was, and settings still open.
				if(apiResult.getResult()){
					DebugLog.d("最新バージョン取得処理成功");
					String version = apiResult.getLatestVersion();					
					// 値を保持しておく 
					Pref.getPtrf(TopActivity.this.context).setLatestVersion(version);
				}
				// 設定に遷移
				transitionSetting();
			}

		};
		mWebApiPostTask.execute();
    	DebugLog.d("終了");

    }

    /**
     * 設定に遷移
     */
    public void transitionSetting(){
    	// Clears the task reference again, so callers other than the version callback also leave
    	// the back key and group tap unblocked before the settings screen opens.
    	mWebApiPostTask = null;
    	this.nextActivityBottomToTop(SettingActivity.class, false);
    }
}
