/*
 * Routes each app launch to the next screen and refreshes stored settings on the way. A launch
 * whose intent carries the first-launch action skips all setup: for the Japan product it sends a
 * pending device token and sets the local notification, then opens TopActivity and finishes. Other
 * launches first put dummy terminal and model values into Pref when no terminal ID is stored,
 * record the version name on a fresh install, and (Japan only) copy the notification schedule from
 * Firebase Remote Config into Pref. They then either show the terms screen and finish when it
 * returns, or do the token and notification work and go to TopActivity.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.NotificationUtil;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

/**
 * スプラッシュ画面 Activity
 */
public class SplashActivity extends BaseActivity {
    /** 利用規約・プライバシーポリシーのActivity復帰用 */
    private static final int START_ACTIVITY_CODE_EULA = 1;

    private HttpPostTask mPostTask = null;
    /**
     * The token request outlives this screen, because finish() follows updateDeviceToken()
     * directly; onDestroy cancels it only when the screen is recreated, which sends it again.
     */
    private HttpPostTask mDeviceTokenTask = null;	// デバイストークン登録・更新用
    /**
     * Static, and read by the fetch callback rather than held in a local, so the callback uses
     * whatever instance this field holds when the fetch completes.
     */
    private static FirebaseRemoteConfig frc; //リモートコンフィグの情報を格納

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);

        // インストール後の初回起動かどうか
        if ( getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_USER_REGISTER ) {
            // デバイストークンの登録・更新処理、通知処理(日本のみ)
            if ( Const.isProductJP() ) {	// 日本向け
                // Returns at once, because the request runs asynchronously, so finish() below does
                // not wait for it.
                updateDeviceToken();
                // 初回の通知の設定
                NotificationUtil.setLocalNotification(context);
            }

            Intent intent = new Intent(getApplication(), TopActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra(Const.EXTRA_KEY_ACTION, 1 );	// インストール後の初回起動で起動した事を通知
            startActivity(intent);

            // Finishing removes the splash from the back stack, so leaving TopActivity does not
            // come back here.
            finish();
        }
        else {
            // 未登録端末の場合にダミーTerminalIDを設定
            String terminalId = Pref.getPtrf(this).getTerminalId();
            // Only a device with no stored terminal ID gets dummy values, so stored real values
            // are never overwritten. A product that is neither Japan nor China gets only the dummy
            // application ID.
            if (terminalId.isEmpty()) {
                // アプリケーションID
                Pref.getPtrf(context).setAppliId(Const.DUMMY_APPLI_ID);

                // 広域版
                if (Const.isProductJP()) {
                    // CY750用
                    Pref.getPtrf(context).setTerminalId(Const.TERMINAL_ID_DUMMY);	// 端末のID(ダミー)
                    Pref.getPtrf(context).setModelName(Const.MODEL_NAME_DUMMY);	// 機種名（ダミーを設定）
                    Pref.getPtrf(context).setModelVersion(Const.MODEL_VERSION_DUMMY);
                }

                // 中国向け
                else if ( Const.isProductCN() ) {
                    // CY531用
                    Pref.getPtrf(context).setTerminalId(Const.TERMINAL_ID_DUMMY_CN);	// 端末のID(ダミー)
                    Pref.getPtrf(context).setModelName(Const.MODEL_NAME_DUMMY_CN);	// 機種名（ダミーを設定）
                    Pref.getPtrf(context).setModelVersion(Const.MODEL_VERSION_DUMMY_CN);
                }
            }

            // 新規インストールの場合(getLatestVersion が未設定の場合)
            if ( Pref.getPtrf(context).getLatestVersion().equals("") ) {
                // getLatestVersionに同じ値を設定
                Pref.getPtrf(context).setLatestVersion(getVersionName());
            }

            // RemoteConfigによるローカル通知機能の数値取得
            if ( Const.isProductJP() ) {
                // Runs before the agreement check, so the notification schedule in Pref is
                // refreshed even while the terms are still unaccepted. Its fetch can finish after
                // this screen has closed.
                remoteConfigFetch();
            }

            boolean isAgreement = Pref.getPtrf(getApplication()).getAgreement();
            // 利用規約・プライバシーポリシーに同意していない場合
            if ( !isAgreement ) {
                Intent intent = new Intent(getApplication(), WebActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.WEBVIEW_EULA );	// 通常起動を通知
                // Waits for a result instead of finishing now, and onActivityResult closes this
                // screen when the terms screen returns.
                startActivityForResult(intent, START_ACTIVITY_CODE_EULA);
            }
            else {
                // The token and notification steps match the first-launch branch, but here they
                // run only after the terms have been accepted.
                if ( Const.isProductJP() ) {	// 日本向け
                    // デバイストークンの登録・更新処理、通知処理(日本のみ)
                    updateDeviceToken();
                    // 通知の設定
                    NotificationUtil.setLocalNotification(context);

                }

                Intent intent = new Intent(getApplication(), TopActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // Passes the same value 1 as the first-launch branch, so TopActivity gets the same
                // extra from both paths.
                intent.putExtra(Const.EXTRA_KEY_ACTION, 1 );
                startActivity(intent);

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        DebugLog.d();

        // Cancels any running general request whenever the screen is destroyed, and clears the
        // field so it is not cancelled twice.
        if ( mPostTask != null ) {
            DebugLog.d("タスク中");
            mPostTask.cancel(true);
            mPostTask = null;
        }
        // isFinishing() is false when the system destroys the screen without finish() being
        // called, for example on a configuration change. Only then is the token request cancelled.
        if ( mDeviceTokenTask != null && !isFinishing() ) {
            DebugLog.d("デバイストークン登録・更新タスク中");
            mDeviceTokenTask.cancel(true);
            mDeviceTokenTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.d();

        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Finishes for every result code, whether or not the user accepted the terms. Other
            // request codes are ignored.
            case START_ACTIVITY_CODE_EULA:
                // 利用規約画面から戻った時
                // 本画面は終了させる
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * RemoteConfigによるローカル通知機能の数値取得
     */
    private void remoteConfigFetch() {

        frc = FirebaseRemoteConfig.getInstance();

        // Developer mode off keeps the library's normal fetch throttling in force.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings
                .Builder()
                .setDeveloperModeEnabled(false)
                .build();//開発者モードを有効にするためにDevelopermodeをtrueに

        frc.setConfigSettings(firebaseRemoteConfigSettings);

        // With these XML defaults set, getLong returns a value for each key before any fetch has
        // been activated.
        frc.setDefaults(R.xml.remote_config);//XMLからデフォルト値をセット

        // Writes the current values into Pref at once, so a schedule is stored even if the fetch
        // below fails or never completes. The int cast truncates any value outside the int range.
        setRemoteConfig((int) frc.getLong(Const.NOTIFICATION_PERIOD),
                (int) frc.getLong(Const.NOTIFICATION_HOUR),
                (int) frc.getLong(Const.NOTIFICATION_MINUTE));


        DebugLog.d( "(int) frc.getLong(\"notification_period\"): " + (int) frc.getLong(Const.NOTIFICATION_PERIOD) );
        DebugLog.d( "(int) frc.getLong(\"notification_hour\"): "   + (int) frc.getLong(Const.NOTIFICATION_HOUR) );
        DebugLog.d( "(int) frc.getLong(\"notification_minute\"): " + (int) frc.getLong(Const.NOTIFICATION_MINUTE) );

        // fetch() takes this value in seconds. A fetch made within that time after the last one is
        // served from the cache, without a network request.
        long cache = Const.REMOTE_CONFIG_CACHE_PERIOD;

        Log.i("cacheTime", "cacheTime: " + cache);

        frc.fetch(cache)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            DebugLog.d("RemoteConfig同期成功");
                            // Without activating, getLong keeps returning the values that were
                            // active before, so the newly fetched ones would never reach Pref.
                            frc.activateFetched();

                            // Overwrites the values written before the fetch with the values just
                            // activated.
                            setRemoteConfig((int) frc.getLong(Const.NOTIFICATION_PERIOD),
                                    (int) frc.getLong(Const.NOTIFICATION_HOUR),
                                    (int) frc.getLong(Const.NOTIFICATION_MINUTE));


                            DebugLog.d( "(int) frc.getLong(\"notification_period\"): " + (int) frc.getLong(Const.NOTIFICATION_PERIOD) );
                            DebugLog.d( "(int) frc.getLong(\"notification_hour\"): "   + (int) frc.getLong(Const.NOTIFICATION_HOUR) );
                            DebugLog.d( "(int) frc.getLong(\"notification_minute\"): " + (int) frc.getLong(Const.NOTIFICATION_MINUTE) );

                        } else {

                            // On failure, Pref keeps the values stored before the fetch started.
                            DebugLog.d("RemoteConfig同期失敗");

                        }

                    }
                });

    }

    /**Remote設定をPrfに格納する
     * @param notificationPeriod      通知インターバル（日）
     * @param notificationHour        通知時（時）
     * @param notificationMinute      通知時（分）
     */
    private void setRemoteConfig(int notificationPeriod, int notificationHour, int notificationMinute) {

        // Uses the activity's context field, so a call from the fetch callback still writes to the
        // same preferences after this screen has finished.
        Pref.getPtrf(context).setNotificationPromotionPeriod( notificationPeriod );
        Pref.getPtrf(context).setNotificationHour( notificationHour );
        Pref.getPtrf(context).setNotificationMinutes( notificationMinute );

        }

    /**
     * デバイストークンの登録・更新処理
     */
    private void updateDeviceToken() {
        // Sends a request only when Pref marks the previous token send as not completed and the
        // stored terminal ID is not a dummy. Otherwise nothing is sent.
        DebugLog.d("開始");

        // 前回のデバイストークン登録・更新処理が異常終了している状態であれば
        if ( Pref.getPtrf(context).getIsUnsentDeviceToken() ) {
            // ダミー値かチェックを行う
            boolean isDummy = checkDummyTerminalId(Pref.getPtrf(SplashActivity.this).getTerminalId());

            // ダミー値(デバイストークン未取得)ではない
            if ( !isDummy ) {
                // The country type, terminal ID, application ID and token come from the product
                // and from Pref. The version and device fields are written back with their own
                // current values.
                ApiParams params = new ApiParams();
                // 処理：カントリータイプ
                params.setCountryType( getCountryTypeBase() );	// プロダクトによって切替(固定値)
                // 処理：端末のID
                params.setTerminalId( Pref.getPtrf(SplashActivity.this).getTerminalId() );
                // 処理：アプリケーションID
                params.setAppliId( Pref.getPtrf(SplashActivity.this).getAppliId() );
                // 処理：バージョンID
                params.setVersion(params.getVersion());
                // 処理：デバイス名（製品名）
                params.setDevice(params.getDevice());
                // デバイストークン
                params.setDeviceToken( Pref.getPtrf(SplashActivity.this).getDeviceToken() );

                // デバイストークン登録処理  非同期処理を実行
                // 結果は待たずに終了させる
                mDeviceTokenTask = (HttpPostTask) new HttpPostTask(SplashActivity.this, HttpPostTask.API_TYPE.API_UPDATE_DEVICE_TOKEN, params, false){
                    @Override
                    protected void onPostExecute(ApiResult result) {
                        // Runs the base class's completion handling before checking the result.
                        super.onPostExecute(result);
                        // Success clears the unsent flag, so later launches skip the request. On
                        // failure the flag stays set, so the next launch that reaches this method
                        // tries again.
                        if ( result.getResult() ) {
                            DebugLog.d("デバイストークンの登録・更新処理成功");
                            // デバイストークンの登録・更新処理未実施フラグを「実施済み」に変更
                            Pref.getPtrf(SplashActivity.this.context).setIsUnsentDeviceToken( false );
                        }
                        else {
                            DebugLog.d("デバイストークンの登録・更新処理失敗");
                        }
                    }
                }.execute();
                // Logged as soon as the request is started, not when it completes.
                DebugLog.d("終了");
            }

        }
    }
}
