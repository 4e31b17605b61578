/*
 * Runs a camera screen that reads QR codes. Subclasses supply startCamera and stopCamera and
 * report each decoded payload or timeout to onQRCodeFound or onQRCodeTimeout, and this class
 * decides what the payload means. getQrMode reads the intent's action extra on every call and
 * picks one of three flows: dictionary registration, class (group) lookup, or an authentication
 * flow that registers and then moves to nickname entry. Multi-part codes are gathered slot by slot
 * in sequenceCode, with a row of numbered icons, and joined once every slot is filled. Each result
 * ends in a dialog whose dismissal restarts the camera, resets the multi-part state or leaves the
 * screen, so the camera is stopped around every dialog.
 */
package jp.co.dradania.dic.CasioClubEXword.qr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dradania.dic.CasioClubEXword.BaseActivity;
import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.ServerErrorActivity;
import jp.co.dradania.dic.CasioClubEXword.WebActivity;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.ErrorManager;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil;
import jp.co.dradania.dic.CasioClubEXword.group.GroupCommonTransition;
import jp.co.dradania.dic.CasioClubEXword.group.GroupDetailActivity;
import jp.co.dradania.dic.CasioClubEXword.group.GroupNicknameActivity;
import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

/**
 * Abstract scanner activity shared by the concrete camera screens. It also receives
 * GroupCommonTransition results, so it can move on to the group screens once a transition request
 * answers.
 */
public abstract class QRBaseActivity extends BaseActivity implements GroupCommonTransition.GroupTransitionListener {
    /**
     * Created with the activity, so it posts to the main thread's looper; only the auto-close
     * runnable is posted through it.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Read by the dismiss listeners of the class-registration, back-confirmation and multi-part
     * dialogs to decide whether scanning restarts. Buttons that leave the screen set it false
     * first so the camera is not reopened behind the next activity, and both back handlers set it
     * true again.
     */
    private boolean mDoStartCamera = true;
    /**
     * Set by onQRCodeTimeout and showTimeOutDialog so that dismissing the next error dialog skips
     * the multi-part reset and keeps a partly read set; that dismissal clears it again.
     */
    private boolean timeOutFlag = false; //タイムアウトならtrue
    /**
     * Time in milliseconds of the last click that isClickEvent accepted. onResume sets it to 0, so
     * the first click after resuming is accepted.
     */
    private long mOldClickTime;
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private final long CLICK_DELAY = 1000;
    private Vibrator mVib;
    /**
     * Created in onResume and released and nulled in onPause, so onSoundVibration plays no tone
     * while the screen is paused.
     */
    private ToneGenerator mToneGenerator;
    /**
     * True while one of this screen's dialogs is open; each dismiss listener clears it. It is
     * protected so subclasses can check it.
     */
    protected boolean mIsDialog = false;
    /**
     * Web request in flight, or null. onPostExecute and transitionResult clear it, and the back
     * key and header logo do nothing while it reports RUNNING.
     */
    private HttpPostTask mWebApiTask = null;
    /**
     * True between onResume and onPause. The auto-close runnable dismisses only while it holds.
     */
    private boolean mIsActive = false;
    /**
     * True while an auto-close is pending. onPause removes the callback and onResume posts it
     * again, so a dialog that was open during a pause still closes after the user returns.
     */
    private boolean mIsRunnable = false;
    /**
     * Dialog built by the four-argument showDialog. Each call replaces it, so only the newest
     * dialog can be auto-closed.
     */
    private AlertDialog mDialog;
    /**
     * Dictionary type of the last registered code. endOfQRLoad assigns it inside its branch
     * condition, and the completion dialog's dismiss listener reads it again to choose the web
     * destination.
     */
    private QrCodeUtil.DIC_TYPE mDicType;
    /**
     * Contents id returned by the registration API for one dictionary type; it is handed to
     * WebActivity on completion.
     */
    private String mCollinsId;
    private int mCollinsIndex;
    /**
     * Class being authenticated. It comes from the intent in onCreate or is set when the read
     * guide closes, and it feeds the nickname and detail transitions.
     */
    private GroupItem mGroupItem;
    /**
     * Set by the Register button when the terminal id is the dummy one. The registration dialog's
     * dismiss listener consumes it to show the read guide once.
     */
    private boolean mShowQRReadGuide;

    // 表示中のダイアログを自動で閉じる
    Runnable mAutoCloseDialogRun = new Runnable() {
        @Override
        public void run() {
            // Skips the dismiss when onDestroy has nulled the dialog or the screen is paused.
            // mIsRunnable is cleared first so that onResume does not repost a run that has already
            // happened.
            if (mDialog != null && mIsActive) {
                mIsRunnable = false;
                // Dismissing runs the listener set in showDialog, which performs the completion or
                // introduction step.
                mDialog.dismiss();
            }
        }
    };

    /**
     * Chooses both the buttons and the dismiss behaviour in showDialog. Only TYPE_ERROR gets an OK
     * button and waits for the user; the other two close themselves one second after they appear.
     */
    enum DialogType {
        /**
         * Successful registration. Dismissal opens the web study screen and finishes this activity
         * without restarting the camera.
         */
        TYPE_COMPLETE,
        /**
         * Introduction code. Dismissal opens the browser at the given URL and restarts the camera
         * only if that fails.
         */
        TYPE_INTRODUCTION,
        /**
         * Failure message. Dismissal may reset the multi-part state and then restarts the camera.
         */
        TYPE_ERROR,
    }

    /**
     * Never stored: getQrMode derives it from the intent on each call, so rewriting the action
     * extra, as showQRReadGuide does, can change the mode for later scans.
     */
    enum QRMode {
        QR_MODE_DEFAULT,        // 従来の通常QRコード
        QR_MODE_GROUP,          // クラスQRコード
        QR_MODE_CERT,           // 認証用QRコード
    }

    /**
     * Callbacks through which the preview side reports reads. The activity's public onQRCodeFound
     * and onQRCodeTimeout have matching signatures.
     */
    public interface QRCodeListener {
        /**
         * code is one decoded payload. For a multi-part code, sequenceQrNo is its zero-based slot,
         * sequenceQrCount the number of parts, sequenceUnique the id shared by the parts of one
         * set, and sequenceValid whether that set information is usable.
         */
        void onQRCodeFound(String code,boolean sequenceQR, int sequenceQrNo, int sequenceQrCount, int sequenceUnique, boolean sequenceValid, boolean isCasio);
        void onQRCodeTimeout();
    }

    // カメラプレビュー
    protected Preview mPreview;

    // カメラプレビュー
    protected Preview2 mPreview2;

    /**
     * Starts or resumes scanning. Most dismiss listeners call it, as does sequenceQRAction while a
     * set still lacks parts.
     */
    protected abstract void startCamera();
    /**
     * Called by the four-argument showDialog and before leaving the screen, so no new read arrives
     * while a dialog is being handled.
     */
    protected abstract void stopCamera();

    /**
     * Keeps the screen on, logs the mode, restores the extras after a rotation, builds the header
     * and the sixteen multi-part icons, then asks for the camera permission. Any exception is
     * printed and swallowed.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DebugLog.d("開始");

        try {
            // スクリーンON状態を継続
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // getQrMode returns only these three values, so exactly one analytics name is logged.
            if(getQrMode() == QRMode.QR_MODE_DEFAULT) {
                putAppNameAnalytics("QR読取中（QRコード/通常）");
            } else if(getQrMode() == QRMode.QR_MODE_GROUP) {
                putAppNameAnalytics("QR読取中（クラスQRコード）");
            } else if(getQrMode() == QRMode.QR_MODE_CERT) {
                putAppNameAnalytics("QR読取中（QRコード/認証）");
            }


            /**************************************/
            // 画面回転への対応
            /**************************************/
            if (bundle != null) {
                // getInt returns 0 for a missing key, but onSaveInstanceState always writes all
                // three keys. They are copied back into the intent because the action,
                // registration type and group are read from the intent, not from the bundle. This
                // must run before mGroupItem is read below.
                GroupItem data = (GroupItem) bundle.getSerializable(Const.EXTRA_KEY_GROUP_ITEM);
                int nicknameRegTypeExtra = bundle.getInt(Const.EXTRA_KEY_NICKNAME_REG_TYPE);
                int actionExtra = bundle.getInt(Const.EXTRA_KEY_ACTION);
                getIntent().putExtra(Const.EXTRA_KEY_ACTION, actionExtra);
                getIntent().putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, nicknameRegTypeExtra);
                getIntent().putExtra(Const.EXTRA_KEY_GROUP_ITEM, data);
            }

            // Only the class-code mode gets its own header title; the other modes keep the
            // default.
            if (getQrMode() == QRMode.QR_MODE_GROUP) {
                setHeader(HeaderLogoType.LOGO_BACK, getResources().getString(R.string.QR_GROUP_CODE_TITLE));
            } else {
                setHeader(HeaderLogoType.LOGO_BACK);
            }

            // May be null. The authentication success path only logs that case before starting the
            // nickname transition.
            mGroupItem = (GroupItem) getIntent().getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);

            // Sixteen icon slots are bound to the layout, which is also the range
            // setSequenceDrawable maps to images.
            sequenceQR = new ImageView[16];
            // A null array and -1 values mean that no multi-part set is in progress. The first
            // part of a new set replaces them.
            sequenceCode = null;
            sequenceUnique = -1;
            sequenceUnique2 = -1;
            sequenceQrCount = -1;
            sequenceQR[0] = (ImageView)findViewById(R.id.imageViewQR1);
            sequenceQR[1] = (ImageView)findViewById(R.id.imageViewQR2);
            sequenceQR[2] = (ImageView)findViewById(R.id.imageViewQR3);
            sequenceQR[3] = (ImageView)findViewById(R.id.imageViewQR4);
            sequenceQR[4] = (ImageView)findViewById(R.id.imageViewQR5);
            sequenceQR[5] = (ImageView)findViewById(R.id.imageViewQR6);
            sequenceQR[6] = (ImageView)findViewById(R.id.imageViewQR7);
            sequenceQR[7] = (ImageView)findViewById(R.id.imageViewQR8);
            sequenceQR[8] = (ImageView)findViewById(R.id.imageViewQR9);
            sequenceQR[9] = (ImageView)findViewById(R.id.imageViewQR10);
            sequenceQR[10] = (ImageView)findViewById(R.id.imageViewQR11);
            sequenceQR[11] = (ImageView)findViewById(R.id.imageViewQR12);
            sequenceQR[12] = (ImageView)findViewById(R.id.imageViewQR13);
            sequenceQR[13] = (ImageView)findViewById(R.id.imageViewQR14);
            sequenceQR[14] = (ImageView)findViewById(R.id.imageViewQR15);
            sequenceQR[15] = (ImageView)findViewById(R.id.imageViewQR16);
            sequenceQRView = (View)findViewById(R.id.layoutSequenceQR);
            // Hidden until onQRCodeFound sees the first part of a set; all the reset paths hide it
            // again.
            sequenceQRView.setVisibility(View.GONE);

            // カメラのパーミッション確認
            showCameraPreview();

        } catch (Exception e) {
            // A failure here leaves the screen partly set up without stopping the activity.
            e.printStackTrace();
        }
        DebugLog.d("終了");
    }

    /**
     * Saves the three extras so onCreate can put them back. The defaults used when an extra is
     * missing are 1 for the registration type and 0 for the action, the same ones transitionResult
     * and getQrMode use when they read.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GroupItem data = (GroupItem)getIntent().getSerializableExtra(Const.EXTRA_KEY_GROUP_ITEM);
        int nicknameRegType = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1);
        int action = getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0);
        outState.putSerializable(Const.EXTRA_KEY_GROUP_ITEM, data);
        outState.putInt(Const.EXTRA_KEY_NICKNAME_REG_TYPE, nicknameRegType);
        outState.putInt(Const.EXTRA_KEY_ACTION, action);
    }

    /**
     * Marks the screen active, clears the click timer, creates the feedback objects and reposts a
     * pending auto-close.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.d("開始");
        mIsActive = true;

        try {
            // データのクリア
            mOldClickTime = 0;

            DebugLog.d("OnResume");

            // Only a hint to the runtime; nothing below depends on a collection actually running.
            System.gc();

            // A fresh generator on the alarm stream at maximum volume is made on each resume,
            // because onPause releases the previous one.
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,	ToneGenerator.MAX_VOLUME);
            mVib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

            /**************************************/
            // タイムアウトの処理
            /**************************************/
            if (mIsRunnable) {
                DebugLog.d("Re-post auto close dialog Runnable.");
                // The full one-second delay starts again; the time left before the pause is not
                // kept.
                mUiHandler.postDelayed(mAutoCloseDialogRun, 1000);
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
        DebugLog.d("終了");
    }

    /**
     * Marks the screen inactive, releases the tone generator and removes a pending auto-close so
     * it cannot fire while paused.
     */
    @Override
    protected void onPause() {
        DebugLog.d("onPause開始");
        mIsActive = false;

        try {
            // サウンド停止
            if ( mToneGenerator != null ) {
                DebugLog.d("サウンドリリース");
                // Any playing tone is stopped before release. Nulling the field makes
                // onSoundVibration skip the tone until the next resume.
                mToneGenerator.stopTone();
                mToneGenerator.release();
                mToneGenerator = null;
            }

            /**************************************/
            // タイムアウトの処理
            /**************************************/
            if (mIsRunnable) {
                DebugLog.d("Remove auto close dialog Runnable.");
                // mIsRunnable stays true, so onResume knows to post the runnable again.
                mUiHandler.removeCallbacks(mAutoCloseDialogRun);
            }

            super.onPause();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        DebugLog.d("onPause終了");
    }

    /**
     * Sets timeOutFlag before showing the error dialog, so dismissing it keeps a partly read
     * multi-part set and its icons. The dismiss listener then clears the flag and restarts the
     * camera.
     */
    public void onQRCodeTimeout() {
        timeOutFlag = true;     //タイムアウト時は連結QRを初期化しない
        DebugLog.d("timeOutFlag" + timeOutFlag);
        // メッセージダイアログの表示
        putAppNameAnalytics("QR読取タイムアウトMSG");
        // The two-argument showDialog produces a TYPE_ERROR dialog with an OK button.
        showDialog(context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE), context.getString(R.string.QR_SCAN_FAILURE_TIMEOUT_MESSAGE));
    }

    /**
     * Handles one decoded payload from the preview. The camera is stopped first. Every branch then
     * shows a dialog whose dismissal restarts it, hands the code to endOfQRLoad, or, for a part of
     * a multi-part code, lets sequenceQRAction restart it.
     */
    public void onQRCodeFound(String code,boolean sequenceQR, int sequenceQrNo, int sequenceQrCount, int sequenceUnique, boolean sequenceValid, boolean isCasio) {
        DebugLog.i("開始");
        try {
            // Stopping before anything else keeps further reads from arriving while this payload
            // is processed.
            stopCamera();

            System.gc();

            boolean isSequence = false;
            String qrCode = code;

            // When the last argument is false the payload is rejected at once, with sound and
            // vibration. In class mode the TYPE_ERROR dialog's dismissal resets the multi-part
            // state only when the icon row is visible. In the other modes the inherited dialog's
            // own listener always resets it.
            if ( !isCasio ) {
                // サウンド・バイブレーション処理
                onSoundVibration();

                if ( getQrMode() == QRMode.QR_MODE_GROUP) {
                    putAppNameAnalytics("クラスQR以外エラーMSG");
                    // クラスQR以外エラーダイアログの表示
                    showDialog(context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_TITLE), context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_MSG));
                } else {
                    putAppNameAnalytics("QRカシオ以外エラーMSG");
                    // 非カシオQRコードの場合 失敗ダイアログを表示
                    // startCamera()を呼び出すOnDismissListenerを設定する
                    mIsDialog = true;
                    // The inherited one-button showDialog is used, with mIsDialog raised just
                    // before. Its dismiss listener clears the multi-part state and title, lowers
                    // mIsDialog and restarts scanning.
                    showDialog(context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE),context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_MESSAGE),DialogBtnType.BTN_1,getResources().getString(R.string.OK),null, null, null, new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;
                            // 連結QR初期化
                            sequenceCode = null;
                            QRBaseActivity.this.sequenceQrCount = -1;
                            QRBaseActivity.this.sequenceUnique = -1;
                            sequenceUnique2 = -1;
                            sequenceQRView.setVisibility(View.GONE);
                            TextView tvTitle = (TextView)findViewById(R.id.header_title);
                            tvTitle.setText(R.string.QR_CODE_TITLE);

                            mIsDialog = false;
                            startCamera();
                        }
                    });
                }
                // Returns without touching the multi-part state further; the dialog's dismissal
                // handles the reset.
                return;
            } else {
                // Keeps the stored set in class mode, or when this part is valid and carries the
                // id of the set in progress. Otherwise the set restarts from this code's count and
                // id. For example, while set 7 is being read, a part of set 9 clears sequenceCode
                // and adopts set 9's count and id, while another part of set 7 leaves the stored
                // values alone.
                if ( getQrMode() == QRMode.QR_MODE_GROUP || (sequenceQR == true && sequenceUnique == this.sequenceUnique && sequenceValid == true) ) {
                    // 連結QRの読み取り継続中は初期化しない
                } else {
                    // 連結QR初期化
                    Log.d("onQRCodeFound","連結QR初期化");
                    sequenceCode = null;
                    this.sequenceQrCount = sequenceQrCount;
                    this.sequenceUnique = sequenceUnique;
                    sequenceQRView.setVisibility(View.GONE);
                }
            }

            if ( sequenceQR == true ) {
                // Class codes are never multi-part here. Any multi-part read in class mode resets
                // the set both in this class and in the preview, then shows the non-class error.
                if ( getQrMode() == QRMode.QR_MODE_GROUP) {
                    // 連結QR初期化
                    sequenceCode = null;
                    this.sequenceQrCount = -1;
                    this.sequenceUnique = -1;
                    sequenceUnique2 = -1;
                    sequenceQRView.setVisibility(View.GONE);

                    // プレビュー側の連結QR情報もリセットする
                    if ( mPreview != null ) {
                        // When both previews exist, only mPreview is reset.
                        mPreview.sequenceInit();
                    } else if ( mPreview2 != null ) {
                        mPreview2.sequenceInit();
                    }

                    putAppNameAnalytics("クラスQR以外エラーMSG");
                    // クラスQR以外エラーダイアログの表示
                    showDialog(context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_TITLE), context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_MSG));
                    return;
                } else if ( sequenceQrNo == 0 && !QrCodeUtil.isQRCodeCasio(code) ) {
                    // 連結QRの場合、先頭がカシオQRでない場合 失敗ダイアログを表示
                    // 連結QR初期化
                    sequenceCode = null;
                    // Only slot 0 is tested with QrCodeUtil at this point. Later parts pass
                    // unchecked, and the joined text is tested again in endOfQRLoad.
                    this.sequenceQrCount = -1;
                    this.sequenceUnique = -1;
                    sequenceUnique2 = -1;

                    // プレビュー側の連結QR情報もリセットする
                    if ( mPreview != null ) {
                        mPreview.sequenceInit();
                    } else if ( mPreview2 != null ) {
                        mPreview2.sequenceInit();
                    }

                    putAppNameAnalytics("QRカシオ以外エラーMSG");
                    // 非カシオQRコードの場合 失敗ダイアログを表示
                    showDialog(context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE), context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_MESSAGE));
                    return;
                }

                // The header switches to the multi-part title while parts are being gathered; the
                // reset paths restore the normal title.
                TextView tvTitle = (TextView) findViewById(R.id.header_title);
                tvTitle.setText(R.string.QR_CODE_SEQUENCE_TITLE);

                // The icon row is built only while it is hidden, which means for the first part of
                // a new set. Slots below the count start with off images and the rest are hidden
                // and cleared. For a count of 3, icons 0 to 2 show their off images and icons 3 to
                // 15 are hidden.
                if ( sequenceQRView.getVisibility() == View.GONE ) {
                    int i;
                    for ( i = 0; i < sequenceQrCount; i++ ) {
                        this.sequenceQR[i].setVisibility(View.VISIBLE);
                        this.sequenceQR[i].setImageDrawable(setSequenceDrawable(i,false));
                    }
                    for ( i = sequenceQrCount; i < this.sequenceQR.length; i++ ) {
                        this.sequenceQR[i].setVisibility(View.GONE);
                        this.sequenceQR[i].setImageDrawable(null);
                    }

                    putAppNameAnalytics("連結QR読み取り開始");
                }
                // Shown for every part, so a set kept over a timeout stays visible.
                sequenceQRView.setVisibility(View.VISIBLE);

                // 連結QRの場合
                Log.d("onQRCodeFound","連結Q結合");
                // Returns the joined text only when this part fills the last empty slot. Otherwise
                // it returns null after restarting the camera or showing the first-part hint.
                // Passing true to endOfQRLoad leaves the icon row for the final dialog's dismissal
                // to reset.
                qrCode = sequenceQRAction(code,sequenceQrNo,sequenceQrCount,sequenceUnique);
                if ( qrCode != null ) {
                    //解析して次画面へ
                    endOfQRLoad( qrCode ,true);
                }
            } else if ( sequenceQR == false || isSequence == true ) {
                // サウンド・バイブレーション処理
                onSoundVibration();
                // Single codes give feedback here. A part of a multi-part code gets it inside
                // sequenceQRAction only when its slot was empty, so scanning the same part twice
                // is silent.
                DebugLog.d("読み取ったQRコード：" + qrCode);

                //解析して次画面へ
                endOfQRLoad( qrCode ,false);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        DebugLog.i("終了");
    }

    /*************************************************/
    /* サウンドバイブレーションの処理              */
    /*************************************************/
    private void onSoundVibration() {
        // Plays feedback for a read unless the ringer is silent; vibrate mode falls into the
        // default branch, so both feedbacks can still run then. The tone needs the sound
        // preference to be the string true and a live generator, and it lasts 25 ms. Vibration
        // lasts 500 ms when its own preference is true.
        DebugLog.d("開始");
        try {
            // サイレントモード判定
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            switch( am.getRingerMode() ) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;

                default :
                    // サウンドの再生
                    if ( Pref.getPtrf(this).getSound().equals("true") ) {
                        DebugLog.d("サウンド再生");
                        if (mToneGenerator != null) {
                            mToneGenerator.startTone(71, 25);
                        }
                    }

                    // バイブレーションの再生
                    if ( Pref.getPtrf(this).getVibration().equals("true") ) {
                        mVib.vibrate(500);
                    }
                    break;
            }

        } catch( Exception e) {
            e.printStackTrace();
        }
        DebugLog.d("開始");
    }

    /*************************************************/
    /* QRコード読み取り後の画面遷移処理              */
    /*************************************************/
    private void endOfQRLoad(String code,Boolean sequenceQR) {
        // Routes a complete payload. Class mode goes to readGroupQr. Otherwise the code is tested
        // in order as rejected, introduction, dictionary or unknown. The sequenceQR argument says
        // whether the code came from a multi-part set; only single codes hide the icon row and
        // restore the title here, and a multi-part display is left for the dialog's dismissal to
        // reset.
        DebugLog.d("開始");
        if ( getQrMode() == QRMode.QR_MODE_GROUP ) {
            readGroupQr(code);
        } else {

            // QRコードがカシオかどうかの判定
            if ( !QrCodeUtil.isQRCodeCasio(code) ) {
                if ( sequenceQR == false ) {
                    sequenceQRView.setVisibility(View.GONE);
                    TextView tvTitle = (TextView)findViewById(R.id.header_title);
                    tvTitle.setText(R.string.QR_CODE_TITLE);
                }
                putAppNameAnalytics("QRカシオ以外エラーMSG");
                // 非カシオQRコードの場合 失敗ダイアログを表示
                ((QRActivity) context).showDialog(context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE), context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_MESSAGE));

                // QRコードが紹介コードかどうかの判定
            } else if ( QrCodeUtil.isQRCodeCasioIntro(code) ) {
                // Introduction codes are refused during authentication. The white error dialog
                // resets any visible multi-part set and restarts scanning when closed.
                if ( getQrMode() == QRMode.QR_MODE_CERT ) {
                    putAppNameAnalytics("QR認証エラーMSG");
                    showBaseErrorDialog(R.string.QR_SCAN_FAILURE_NOT_SHARE_TITLE, R.string.QR_SCAN_FAILURE_NOT_SHARE_MSG);
                    DebugLog.d("終了");
                    return;
                }

                if ( sequenceQR == false ) {
                    sequenceQRView.setVisibility(View.GONE);
                    TextView tvTitle = (TextView)findViewById(R.id.header_title);
                    tvTitle.setText(R.string.QR_CODE_TITLE);
                }

                // 紹介QRコードの場合 Webへの遷移ダイアログを表示
                String qrNoOfCollinsPageName = code.substring("http://qrdic.example/dic/index.php?q=I-".length());
                String regPageUrl = "https://intro.example/dic/index.php?q=I-" + qrNoOfCollinsPageName;

                putAppNameAnalytics("紹介QR読取完了MSG");
                // This dialog closes itself after one second and then opens the browser with
                // regPageUrl.
                showDialog(context.getString(R.string.QR_SCAN_SUCCESS_TITLE),context.getString(R.string.QR_SCAN_SUCCESS_INTRODUCTION_MESSAGE),DialogType.TYPE_INTRODUCTION, regPageUrl);

                // QRコードが辞書かどうかの判定
            } else if ( (mDicType = QrCodeUtil.getDicType(code)) != QrCodeUtil.DIC_TYPE.DIC_NONE ) {
                // Reached when the branch condition stored a type other than DIC_NONE in mDicType;
                // the earlier branches leave mDicType unchanged.
                if ( sequenceQR == false ) {
                    sequenceQRView.setVisibility(View.GONE);
                    TextView tvTitle = (TextView)findViewById(R.id.header_title);
                    tvTitle.setText(R.string.QR_CODE_TITLE);
                }

                // 辞書QRコードの場合の処理
                ApiParams params = new ApiParams();
                String countryType = Const.COUNTRY_JP;
                // The country sent defaults to Japan and switches only for the China product
                // build.
                if ( Const.isProductCN() ) {
                    countryType = Const.COUNTRY_CN;
                }
                params.setCountryType(countryType);
                params.setDicUrl(code);
                // Occupation 1 adds the school and grade, 2 adds the business, and any other value
                // sends neither.
                int occupation = Pref.getPtrf(this).getOccupation();
                params.setOccupation(occupation);
                // 所属に応じて学校・学年またはビジネスを渡す
                switch(occupation) {
                    case 1:
                        params.setSchool(Pref.getPtrf(this).getSchool());
                        params.setGrade(Pref.getPtrf(this).getSchoolGrade());
                        break;

                    case 2:
                        params.setBusiness(Pref.getPtrf(this).getBusiness());
                        break;

                    default:
                        break;
                }

                // The ids are sent only when the stored terminal id is not the dummy one, so a
                // first registration goes without them and the success branch stores the ids in
                // the reply.
                String appliId = Pref.getPtrf(this).getAppliId();
                String terminalId = Pref.getPtrf(this).getTerminalId();
                if (!checkDummyTerminalId(terminalId)){
                // ダミーのターミナルIDでない時のみ登録
                    params.setAppliId(appliId);
                    params.setTerminalId(terminalId);
                }

                params.setDevice(params.getDevice());

                // 未送信のデバイストークンがあれば送信する
                String deviceToken = Pref.getPtrf(this).getDeviceToken();
                // A device token is sent only when it is non-empty and flagged as unsent.
                // getDeviceToken must return a non-null string, because equals is called on it.
                Boolean isUnSentDeviceToken = Pref.getPtrf(this).getIsUnsentDeviceToken();
                if ( !deviceToken.equals("") && isUnSentDeviceToken ) {
                    DebugLog.d("deviceToken: " + deviceToken);
                    params.setDeviceToken(deviceToken);
                }

                putAppNameAnalytics("メインQR読取完了MSG");
                // パラメータ設定後に辞書情報/ユーザー情報登録
                mWebApiTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_REGISTER_USER_INFO, params, true, QrCodeUtil.getDicType(code), sequenceQR) {
                    @Override
                    protected void onPostExecute(ApiResult apiResult) {
                        super.onPostExecute(apiResult);

                        // Cleared first, so back navigation is allowed again whatever the result.
                        mWebApiTask = null; // 非同期処理終了

                        if (apiResult.getResult()) {
                            DebugLog.d("辞書情報・ユーザ情報登録に成功しました。");

                            String deviceToken = Pref.getPtrf(context).getDeviceToken();
                            Boolean isUnSentDeviceToken = Pref.getPtrf(context).getIsUnsentDeviceToken();
                            // The unsent flag is cleared only after a success, so a failed request
                            // sends the token again on the next scan.
                            if ( !deviceToken.equals("") && isUnSentDeviceToken ) {
                                // デバイストークン登録を実施済みとする
                                Pref.getPtrf(context).setIsUnsentDeviceToken(false);
                            }

                            int registerType;
                            int titleResId;
                            int msgResId;
                            String terminalId = Pref.getPtrf(context).getTerminalId();
                            // Compares the stored terminal id, read before any update below, with
                            // the reply. A dummy id means a new registration (1), an id equal to
                            // the reply's means an update (2), and a different id means a change
                            // of dictionary (3). For example, stored A with reply A gives 2, and
                            // stored A with reply B gives 3.
                            if (checkDummyTerminalId(terminalId)) {
                                // 新規登録：ダミーのTerminalIdを保持している場合
                                registerType = 1;
                                titleResId = R.string.QR_SCAN_SUCCESS_NEW_REGISTRATION_TITLE;
                                msgResId = R.string.QR_SCAN_SUCCESS_NEW_REGISTRATION_MESSAGE;

                                putAppNameAnalytics("メインQR登録完了MSG");

                            } else if ( terminalId.equals(apiResult.getTerminalId()) ) {
                                // 更新時：保持中のTerminalIdとAPIから返されたTerminalIdが一致する場合
                                registerType = 2;
                                titleResId = R.string.QR_SCAN_SUCCESS_UPDATE_DIC_TITLE;
                                msgResId = R.string.QR_SCAN_SUCCESS_UPDATE_DIC_MESSAGE;

                                putAppNameAnalytics("メインQR更新完了MSG");

                            } else {
                                // 辞書変更時：保持中のTerminalIdとAPIから返されたTerminalIdが異なる場合
                                registerType = 3;
                                titleResId = R.string.QR_SCAN_SUCCESS_CHANGE_DIC_TITLE;
                                msgResId = R.string.QR_SCAN_SUCCESS_CHANGE_DIC_MESSAGE;

                                putAppNameAnalytics("メインQR変更完了MSG");

                            }

                            // Only new registrations and changes store the returned ids and model.
                            // An update keeps the stored values, whose terminal id already
                            // matches.
                            if ( registerType == 1 || registerType == 3 ) {
                                // APIから戻されたIdと型番の値を設定
                                Pref.getPtrf(context).setAppliId(apiResult.getAppliId());
                                Pref.getPtrf(context).setTerminalId(apiResult.getTerminalId());
                                Pref.getPtrf(context).setModelName(apiResult.getModelName());
                                Pref.getPtrf(context).setModelVersion(apiResult.getModelVersion());
                            }

                            // Authentication skips the completion dialog and starts the nickname
                            // transition. Its answer arrives in transitionResult, and holding the
                            // task in mWebApiTask blocks back until then.
                            if ( getQrMode() == QRMode.QR_MODE_CERT ) {
                                // QR認証後：ニックネーム入力へ遷移
                                if (mGroupItem == null) {
                                    DebugLog.e("グループ情報を保持していません。プログラムミスです");
                                }
                                mWebApiTask = GroupCommonTransition.groupNicknameTransition(QRBaseActivity.this);
                            } else {
                                // 従来の通常QRコードの処理
                                if (mDicType == QrCodeUtil.DIC_TYPE.DIC_COLLINS) {
                                    // Collins辞書の場合は、Collins IDを保持
                                    mCollinsId = apiResult.getContentsId();
                                    // Kept only for that one dictionary type; the completion
                                    // dialog's dismiss listener passes both values to WebActivity.
                                    mCollinsIndex = apiResult.getCollinsIndex();
                                }

                                // QR処理完了ダイアログを表示
                                showDialog(context.getString(titleResId), context.getString(msgResId), DialogType.TYPE_COMPLETE);
                            }

                        } else {
                            DebugLog.d("辞書情報・ユーザ情報登録に失敗しました。");
                            // Both failures end in a TYPE_ERROR dialog. Outside class mode its
                            // dismissal resets the multi-part state anyway, unless timeOutFlag is
                            // set.
                            if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_CONNECTION_LIMIT)) {
                                putAppNameAnalytics("端末数上限エラーMSG");
                                // 端末数上限ダイアログの表示
                                showDialog(context.getString(R.string.QR_SCAN_FAILURE_LIMIT_TITLE), context.getString(R.string.QR_SCAN_FAILURE_LIMIT_MESSAGE));
                            } else {
                                putAppNameAnalytics("メインQR登録エラーMSG");
                                // 登録失敗ダイアログの表示
                                showDialog(context.getString(R.string.QR_SCAN_FAILURE_UPDATE_TITLE), context.getString(R.string.QR_SCAN_FAILURE_UPDATE_MESSAGE));

                                // 連結QR初期化
                                DebugLog.d("連結QR初期化");
                                // Reset at once here, while the error dialog is still open.
                                sequenceCode = null;
                                sequenceQrCount = -1;
                                sequenceUnique = -1;
                                sequenceUnique2 = -1;
                                sequenceQRView.setVisibility(View.GONE);
                                TextView tvTitle = (TextView)findViewById(R.id.header_title);
                                tvTitle.setText(R.string.QR_CODE_TITLE);

                            }
                        }
                    }
                };

                // The result is handled in onPostExecute above on the main thread.
                mWebApiTask.execute();

            } else {
                // Passed every test but matches no dictionary type, so it is treated like a
                // rejected code.
                if ( sequenceQR == false ) {
                    sequenceQRView.setVisibility(View.GONE);
                    TextView tvTitle = (TextView)findViewById(R.id.header_title);
                    tvTitle.setText(R.string.QR_CODE_TITLE);
                }

                // 辞書QRコードでない場合 失敗ダイアログを表示
                putAppNameAnalytics("QRカシオ以外エラーMSG");
                showDialog(context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE), context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_MESSAGE));
            }
            DebugLog.d("終了");
        }
    }

    /*************************************************/
    /* クラス用QR読み取り処理                     */
    /*************************************************/
    private void readGroupQr(String code) {
        // Looks up the class named by a class code and, if it is enabled, asks whether to register
        // in it. Unlike dictionary registration, the ids are sent even when the terminal id is the
        // dummy one. A null class number means the code is not a class code.
        String groupNo = QrCodeUtil.getQRCodeGroupNo(code);
        if(groupNo == null) {
            // クラスQR読み取り失敗
            putAppNameAnalytics("クラスQR以外エラーMSG");
            showDialog(context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_TITLE),
                    context.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_MSG));
            return;
        }

        // Group存在・QR読取り確認
        putAppNameAnalytics("クラスQR読取完了MSG");

        ApiParams param = new ApiParams();
        param.setCountryType(getCountryTypeBase());
        String appliId = Pref.getPtrf(this).getAppliId();
        String terminalId = Pref.getPtrf(this).getTerminalId();
        param.setAppliId(appliId);
        param.setTerminalId(terminalId);
        GroupItem groupItem = new GroupItem();
        groupItem.setNumber(groupNo);
        param.setGroupItem(groupItem);

        // Asks the server for the class with this number; the answer is handled on the main thread
        // below.
        mWebApiTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_GET_GROUP_INFO_LIST, param, true, true) {
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);

                mWebApiTask = null;

                if ( apiResult.getResult() ) {
                    // 通信成功
                    DebugLog.d("グループ情報取得に成功しました。");

                    // QRコードから読み取ったグループ
                    final GroupItem groupItem = apiResult.getGroupItemList().get(0);

                    // Only the first item of the returned list is treated as the class for the
                    // scanned number.
                    if ( groupItem.getIsEnabled() ) {
                        //入力された番号と一致するグループが存在する

                        // クラスQR読み取り完了→クラスの登録確認を表示
                        mIsDialog = true;
                        // Register leads to the nickname screen for a known terminal, or to the
                        // read guide for a dummy one. Cancel just closes the dialog. Each button
                        // sets mDoStartCamera before the dismiss listener runs, and that listener
                        // decides whether scanning restarts.
                        mMsgDialog = showDialog(getResources().getString(R.string.QR_GROUP_SCAN_SUCCESS_FINISH_TITLE), null, DialogBtnType.BTN_2,
                                getResources().getString(R.string.GROUP_BTN_REG), getResources().getString(R.string.GROUP_BTN_CANCEL),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String terminalId = Pref.getPtrf(context).getTerminalId();
                                        // A dummy terminal id means this device is not yet
                                        // registered, so the guide to reading the dictionary code
                                        // is shown instead of nickname entry.
                                        if (checkDummyTerminalId(terminalId)) {
                                            // 新規端末の場合、QR読み取り方法のガイドを表示する
                                            mShowQRReadGuide = true;
                                            mDoStartCamera = false;
                                        } else {
                                            // ニックネーム設定画面へ遷移
                                            Intent intent = new Intent(context, GroupNicknameActivity.class);
                                            intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                                            intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_QR);
                                            intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_1);
                                            nextActivityRightToLeft(intent, true);
                                            // Keeps the camera off while the nickname screen
                                            // opens.
                                            mDoStartCamera = false;
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // キャンセル押下はQR読み取り画面へ戻る
                                        mDoStartCamera = true;
                                    }
                                },
                                new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        mMsgDialog = null;
                                        mIsDialog = false;
                                        // true after Cancel, false after Register, so only Cancel
                                        // resumes scanning directly.
                                        if ( mDoStartCamera ) {
                                            startCamera();
                                        }

                                        // カメラ開始の判定後にQR読み取り方法のガイドダイアログを表示する
                                        if (mShowQRReadGuide) {
                                            // Shown after the camera decision. With mDoStartCamera
                                            // false the camera stays stopped until the guide's own
                                            // dismissal starts it.
                                            mShowQRReadGuide = false;
                                            showQRReadGuide(groupItem);
                                        }
                                    }
                                });
                    } else {
                        // クラスQR読み取り後のクラス確認失敗
                        putAppNameAnalytics("クラス確認エラーMSG（存在/QR読取り）");
                        // The class exists in the reply but is disabled; the white error dialog
                        // restarts scanning when closed.
                        showBaseErrorDialog(R.string.QR_GROUP_SCAN_FAILURE_NOT_FOUND_TITLE, R.string.QR_GROUP_SCAN_FAILURE_NOT_FOUND_MSG);
                        return;

                    }

                } else {
                    // 失敗
                    DebugLog.d("グループ情報取得に失敗しました。");

                    // The message comes from ErrorManager for the reply's status, and the
                    // analytics name is split between timeout and other failures.
                    showBaseErrorDialog(context.getResources().getString(R.string.QR_GROUP_SCAN_FAILURE_NOT_FOUND_TITLE), ErrorManager.getErrorMessage(context, apiResult.getResultStatus()));

                    if ( apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT) ) {
                        // タイムアウト
                        putAppNameAnalytics("クラス確認エラーMSG（タイムアウト）");

                    } else {
                        // それ以外の失敗
                        putAppNameAnalytics("クラス確認エラーMSG（その他）");
                    }
                }
            }

        };
        // Any earlier task reference has already been cleared by onPostExecute, so this assignment
        // marks the new request as running for the back handlers.
        mWebApiTask.execute();
    }

    /*************************************************/
    /* クラス用QR読み取り方法ダイアログ表示処理            */
    /*************************************************/
    private void showQRReadGuide(GroupItem groupItem) {
        // Shows the guide for reading the dictionary code after a class was chosen on an
        // unregistered device. When it closes, the intent is rewritten with the QR action, this
        // class and registration type 1, and mGroupItem is set, so getQrMode and the nickname
        // transition see the new setup. Scanning then restarts and the authentication analytics
        // name is logged.
        putAppNameAnalytics("辞書QR読取りガイドMSG");
        mIsDialog = true;
        mMsgDialog = showDialog(getResources().getString(R.string.QR_DLG_READ_GUIDE_TITLE), null, DialogBtnType.BTN_1,
                getResources().getString(R.string.OK), null, null, null, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMsgDialog = null;
                        mIsDialog = false;

                        // 次画面（ニックネーム入力）へ引き渡す値をIntentに再設定する
                        getIntent().putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_QR);
                        getIntent().putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                        getIntent().putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_1);
                        mGroupItem = groupItem;
                        TextView tvTitle = (TextView)findViewById(R.id.header_title);
                        tvTitle.setText(R.string.QR_CODE_TITLE);

                        putAppNameAnalytics("QR読取中（QRコード/認証）");

                        // Set back to true because Register had cleared it.
                        mDoStartCamera = true;
                        startCamera();

                    }
                });
    }

     //エラー用白ダイアログ
    private void showBaseErrorDialog(int titleId, int messageId) {
        // Resolves both string resources and delegates to the String form.
        showBaseErrorDialog(getResources().getString(titleId),
                getResources().getString(messageId));
    }   //エラー用白ダイアログ
    /**
     * Shows a one-button error through the inherited showDialog rather than this class's, so
     * mDialog, timeOutFlag and the auto-close stay untouched. On dismissal a visible multi-part
     * set is reset both here and in the preview, and scanning restarts.
     */
    private void showBaseErrorDialog(String title, String message) {
        mMsgDialog = showDialog(title, message, DialogBtnType.BTN_1,
                getResources().getString(R.string.OK), null, null, null, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mMsgDialog = null;
                        // The reset runs only while the icon row is visible; otherwise just the
                        // camera restarts.
                        if ( sequenceQRView.getVisibility() == View.VISIBLE ) {
                            // 連結QR初期化
                            DebugLog.d("連結QR初期化");
                            sequenceCode = null;
                            sequenceQrCount = -1;
                            sequenceUnique = -1;
                            sequenceUnique2 = -1;
                            sequenceQRView.setVisibility(View.GONE);
                            TextView tvTitle = (TextView)findViewById(R.id.header_title);
                            tvTitle.setText(R.string.QR_CODE_TITLE);

                            if ( mPreview != null ) {
                                mPreview.sequenceInit();
                            } else if ( mPreview2 != null ) {
                                mPreview2.sequenceInit();
                            }
                        }

                        // 再度QRCode読み取り開始
                        startCamera();
                    }
                });
    }

    /*************************************************/
    /* 完了ダイアログ表示処理                     */
    /*************************************************/
    protected void showDialog(String title, String errMessage) {
        // Plain error: OK button, no auto-close and no URL.
        showDialog(title, errMessage , DialogType.TYPE_ERROR, null);
    }

    /**
     * Error dialog for a timeout: setting timeOutFlag first makes its dismissal keep a partly read
     * multi-part set.
     */
    protected void showTimeOutDialog(String title, String errMessage) {
        timeOutFlag = true;     //タイムアウト時は連結QRを初期化しない
        showDialog(title, errMessage , DialogType.TYPE_ERROR, null);
    }

    /**
     * Completion or error dialog without a URL.
     */
    protected void showDialog(String title, String errMessage, DialogType type) {
        showDialog(title, errMessage, type, null);
    }

    /**
     * Shows this screen's custom dialog and fixes what happens when it closes. The camera is
     * stopped first. Error dialogs wait for OK, while complete and introduction dialogs close
     * themselves one second later through mAutoCloseDialogRun. Each call replaces mDialog and
     * gives it a fresh dismiss listener.
     */
    protected void showDialog(String title, String errMessage, DialogType type, final String url) {
        DebugLog.d("開始");

        stopCamera();

        // レイアウト定義の取得
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_simple_ok_ng,	(ViewGroup)findViewById(R.id.layout_root));

        // 各表示レイアウトを取得
        TextView text = (TextView)layout.findViewById(R.id.textViewDlgComment);
        TextView text2 = (TextView)layout.findViewById(R.id.textViewDlgComment2);

        // ダイアログ表示文言の設定
        text.setText(title);
        text2.setText(errMessage);
        // The second text line is shown even when errMessage is null.
        text2.setVisibility(View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);

        if ( type == DialogType.TYPE_ERROR ) {
            // A null click listener still lets the button close the dialog.
            builder.setPositiveButton(getResources().getString(R.string.OK), null );
        }

        mDialog = builder.show();

        // The runnable cannot run before this method returns, because both run on the main thread,
        // so setting mIsRunnable after posting is enough.
        if (type != DialogType.TYPE_ERROR) {
            mUiHandler.postDelayed(mAutoCloseDialogRun, 1000);
            mIsRunnable = true;
        }

        // Set after show but before any dismissal can happen, since dismissal is also handled on
        // the main thread.
        mDialog.setOnDismissListener( new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsDialog = false;

                try {
                    // 成功系の時のみ、dismiss時に再度QR読取り継続処理を行わない

                    if (type == DialogType.TYPE_COMPLETE ) {
                        // Success: opens the web study screen and closes the scanner, with no
                        // camera restart.
                        DebugLog.d("正常QR読み取り完了");

                        // 辞書TOPへ遷移
                        if (mDicType == QrCodeUtil.DIC_TYPE.DIC_COLLINS) {
                            // Collins辞書の場合は、Collins辞書単語へ遷移
                            Intent intent = new Intent(context, WebActivity.class);
                            // For the one dictionary type with a contents id, the stored id and
                            // index are passed to WebActivity.
                            intent.putExtra(Const.EXTRA_KEY_ACTION, Const.WEBVIEW_STUDY_AND_CHECK_COLLINS);
                            intent.putExtra(Const.EXTRA_KEY_COLLINS_ID, mCollinsId);
                            intent.putExtra(Const.EXTRA_KEY_COLLINS_INDEX, mCollinsIndex);
                            gotoWeb(intent);
                        } else {
                            gotoWeb(Const.WEBVIEW_STUDY_AND_CHECK);
                        }

                        // Finishing keeps the scanner from staying in the back stack under the web
                        // screen.
                        finish();
                    } else if ( type == DialogType.TYPE_INTRODUCTION ) {
                        // 紹介QRの場合は、ブラウザで表示する
                        // ブラウザを起動できなかった場合は、再度カメラ起動させる
                        DebugLog.d("紹介QRコード読み取り完了");
                        // The camera restarts only when startUpBrowser reports failure; otherwise
                        // this screen stays stopped behind the browser.
                        if ( !startUpBrowser(url) ) {
                            startCamera();
                        }

                        // 連結QR初期化
                        if ( sequenceQRView.getVisibility() == View.VISIBLE ) {
                            // A multi-part introduction code leaves the icon row visible, so it is
                            // cleared here.
                            DebugLog.d("連結QR初期化");
                            sequenceCode = null;
                            sequenceQrCount = -1;
                            sequenceUnique = -1;
                            sequenceUnique2 = -1;
                            sequenceQRView.setVisibility(View.GONE);
                            TextView tvTitle = (TextView)findViewById(R.id.header_title);
                            tvTitle.setText(R.string.QR_CODE_TITLE);
                        }
                    } else {
                        // タイムアウトのフラグが立っている場合は除外
                        // 連結QR表示を初期化
                        if ( !timeOutFlag && (sequenceQRView.getVisibility() == View.VISIBLE || getQrMode() != QRMode.QR_MODE_GROUP )) {
                            // 連結QRの場合もリセットする
                            DebugLog.d("連結QR初期化");
                            // Skipped when a timeout set the flag. In class mode it runs only
                            // while the icon row is visible; in the other modes it runs on every
                            // error dismissal. For example, a timeout in the middle of a
                            // three-part set keeps the two parts already read.
                            sequenceCode = null;
                            sequenceQrCount = -1;
                            sequenceUnique = -1;
                            sequenceUnique2 = -1;
                            sequenceQRView.setVisibility(View.GONE);
                            TextView tvTitle = (TextView)findViewById(R.id.header_title);
                            tvTitle.setText(R.string.QR_CODE_TITLE);
                        }
                        //フラグを初期化
                        timeOutFlag = false;
                        // 再度QRCode読み取り開始
                        startCamera();
                    }

                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Touching outside cannot dismiss the dialog, so its dismiss logic runs only through its
        // button or the auto-close.
        mDialog.setCanceledOnTouchOutside(false);
        // Raised after the listener is set; the listener lowers it on dismissal.
        mIsDialog = true;

        DebugLog.d("終了");
    }

    /**
     * Handles back only on key-up, at most once per second, and not while a web request is
     * running; that key-up is always consumed. Every other event, including back key-down, goes to
     * the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 1秒間のクリック制限を設ける
            if ( isClickEvent() ) {
                // AsyncTaskが実行中の場合は処理しない
                if ( mWebApiTask != null && mWebApiTask.getStatus() == AsyncTask.Status.RUNNING ) {
                    DebugLog.d("AsyncTask is running.");

                } else {
                    // Lets a dismissed back-confirmation dialog restart scanning unless Yes clears
                    // it.
                    mDoStartCamera = true;

                    // 戻る処理
                    doBack();
                }
            }

        } else {
            // バックボタン以外の処理
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * Header back button with the same one-second limit and running-request check as the back key.
     */
    @Override
    public void onClickHeaderLogo(View v) {
        if ( isClickEvent() ) {
            // AsyncTaskが実行中の場合は処理しない
            if ( mWebApiTask != null && mWebApiTask.getStatus() == AsyncTask.Status.RUNNING ) {
                DebugLog.d("AsyncTask is running.");

            } else {
                mDoStartCamera = true;

                // 戻る処理
                doBack();
            }
        }
    }

    /**
     * In authentication mode asks for confirmation before leaving the flow unauthenticated. In the
     * other modes it stops the camera and finishes with a left-to-right slide.
     */
    private void doBack() {
        DebugLog.d("バック処理");

        if ( getQrMode() == QRMode.QR_MODE_CERT ) {
            // 認証QRの場合は未認証の確認ダイアログを表示する
            stopCamera();
            // Registration types 3 and 4 get the second confirmation title; every other type,
            // including the default 0, gets the first.
            int titleResource = R.string.QR_SCAN_CERT_MISS1_TITLE;

            int regType = getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 0);
            if (regType == Const.EXTRA_DATA_NICKNAME_REG_TYPE_3 || regType == Const.EXTRA_DATA_NICKNAME_REG_TYPE_4) {
                titleResource = R.string.QR_SCAN_CERT_MISS2_TITLE;
                putAppNameAnalytics("QR未認証確認MSG（作成者）");

            } else {
                putAppNameAnalytics("QR未認証確認MSG（作成者以外）");

            }

            mIsDialog = true;
            mMsgDialog = showDialog(getResources().getString(titleResource), null, DialogBtnType.BTN_2,
                    getResources().getString(R.string.YES), getResources().getString(R.string.NO),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing runs the dismiss listener below, which sees
                            // mDoStartCamera only after the next line has cleared it.
                            dialog.dismiss();

                            // Keeps the camera off while leaving.
                            mDoStartCamera = false;

                            // A return to the group detail goes through GroupCommonTransition,
                            // which answers in transitionResult. Otherwise the group top opens
                            // with CLEAR_TOP.
                            if (getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_GROUP_DETAIL) {
                                mWebApiTask = GroupCommonTransition.groupDetailTransition(QRBaseActivity.this, mGroupItem);
                            } else {
                                Intent intent = new Intent(QRBaseActivity.this, GroupTopActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                nextActivityLeftToRight(intent, true);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No leaves mDoStartCamera true from the back handler, so the dismiss
                            // listener restarts scanning.
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;
                            mIsDialog = false;
                            if ( mDoStartCamera ) {
                                startCamera();
                            }
                        }
                    });

        } else {
            try {
                // カメラを停止して画面を閉じる
                stopCamera();
                finish();

                // Applied right after finish so the closing animation slides to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            } catch ( Exception e) {
                e.printStackTrace();
            }

        }
    }


    /*************************************************/
    /*                                   onDestroy                                */
    /*************************************************/
    @Override
    protected void onDestroy() {
        // Drops the dialog reference and any pending auto-close, then clears the keep-screen-on
        // flag.
        DebugLog.d("開始");
        super.onDestroy();

        // Together with removing the callback, this stops a late auto-close from touching a
        // destroyed screen.
        mDialog = null;
        mUiHandler.removeCallbacks(mAutoCloseDialogRun);
        mIsRunnable = false;

        try {
            // スクリーンON状態の継続を解除
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch ( Exception e) {
            e.printStackTrace();
        }
        DebugLog.d("終了");
    }


    /*************************************************/
    /*                                        isClickEvent                                      */
    /*************************************************/
    public boolean isClickEvent() {
        // Accepts a click when at least CLICK_DELAY ms have passed since the last accepted one;
        // rejected clicks do not move the timer. For example, after a click accepted at 10000,
        // clicks at 10500 and 10999 are rejected and one at 11000 is accepted.
        boolean result = false;
        long time = System.currentTimeMillis();

        if (time - mOldClickTime < CLICK_DELAY) {
            result = false;
        } else {
            mOldClickTime = time;
            result = true;
        }

        return result;
    }

    /**
     * The GROUP_TOP action gives class mode and DEFAULT_QR gives the default mode; any other value
     * gives authentication. A missing extra reads as 0 and is compared like any other value.
     */
    private QRMode getQrMode() {
        if(getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_GROUP_TOP) {
            return QRMode.QR_MODE_GROUP;
        } else if(getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_DEFAULT_QR) {
            return QRMode.QR_MODE_DEFAULT;
        }
        return QRMode.QR_MODE_CERT;
    }




    // GroupTransitionListener
    @Override
    public void transitionResult(GroupCommonTransition.GroupTransitionType type, final GroupItem groupItem) {
        // Called by GroupCommonTransition after a nickname or detail transition request. It clears
        // mWebApiTask so back works again, then opens the screen the type names.
        DebugLog.d();

        mWebApiTask = null;

        switch (type) {
            case TRANSITION_GROUP_DETAIL:
                Intent intent = new Intent(this, GroupDetailActivity.class);
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, groupItem);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_QR);
                // The group detail screen receives the transition's groupItem along with the QR
                // action.
                nextActivityLeftToRight(intent, true);
                break;

            case TRANSITION_GROUP_TOP:
                intent = new Intent(this, GroupTopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextActivityLeftToRight(intent, true);
                break;

            case TRANSITION_GROUP_NICKNAME:
                intent = new Intent(context, GroupNicknameActivity.class);
                // Uses mGroupItem rather than the argument, with registration type 1 as the
                // default, the same as in onSaveInstanceState.
                intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
                intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_QR);
                intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, getIntent().getIntExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, 1));
                nextActivityRightToLeft(intent, true);
                break;

            case TRANSITION_ERROR:
                // システムエラー画面へ遷移
                nextActivityRightToLeft(ServerErrorActivity.class, true);
                break;

            default:
                // 処理なし
                break;
        }
    }

    /**
     * Id of the multi-part set in progress, or -1 when none is.
     */
    private int sequenceUnique;
    private int sequenceUnique2;
    /**
     * Number of parts in the set in progress, or -1. Only the icon loop in onQRCodeFound uses its
     * parameter namesake; sequenceQRAction sizes its array from the count passed with each part.
     */
    private int sequenceQrCount;
    /**
     * Container of the numbered icons. Its visibility also records whether a set is in progress,
     * which the reset paths test.
     */
    View sequenceQRView;
    /**
     * One icon per slot, sixteen in all, filled in onCreate.
     */
    ImageView[] sequenceQR;
    /**
     * One string per part, created when the first part of a set arrives. null means no set is
     * being gathered.
     */
    private String[] sequenceCode;

    /**
     * Maps slots 0 to 15 to their numbered icon in the on or off state. Any other slot returns
     * null, which clears the icon it is applied to. For example, slot 2 with on true gives the
     * third icon's on image.
     */
    private Drawable setSequenceDrawable(int no,boolean on) {
        Drawable img = null;

        switch (no) {
            case 0:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_01_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_01_off);
                }
                break;

            case 1:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_02_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_02_off);
                }
                break;

            case 2:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_03_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_03_off);
                }
                break;

            case 3:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_04_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_04_off);
                }
                break;

            case 4:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_05_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_05_off);
                }
                break;

            case 5:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_06_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_06_off);
                }
                break;

            case 6:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_07_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_07_off);
                }
                break;

            case 7:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_08_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_08_off);
                }
                break;

            case 8:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_09_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_09_off);
                }
                break;

            case 9:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_10_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_10_off);
                }
                break;

            case 10:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_11_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_11_off);
                }
                break;

            case 11:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_12_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_12_off);
                }
                break;

            case 12:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_13_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_13_off);
                }
                break;

            case 13:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_14_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_14_off);
                }
                break;

            case 14:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_15_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_15_off);
                }
                break;

            case 15:
                if ( on ) {
                    img = this.getResources().getDrawable(R.drawable.qr_number_16_on);
                } else {
                    img = this.getResources().getDrawable(R.drawable.qr_number_16_off);
                }
                break;
        }

        return img;
    }

    /**
     * Stores one part and returns the joined payload once every slot is filled, or null before
     * that. The array is sized from the count carried by the first part seen, and parts are joined
     * in slot order whatever order they were read in. For a three-part set read as slots 2, 0, 1,
     * the calls return null with the hint dialog, then null with a camera restart, then part 0 +
     * part 1 + part 2.
     */
    private String sequenceQRAction(String code,int sequenceQrNo,int sequenceQrCount,int sequenceUnique) {
        Log.i("sequenceQRAction","開始");
        String qrCode = null;
        boolean isInitSequenceCode = false;

        // Only the first part of a new set creates the array; the reset paths null it again.
        if( sequenceCode == null) {
            sequenceCode = new String[sequenceQrCount];
            isInitSequenceCode = true;
        }

        // An already filled slot means the same part was read again: no feedback, and scanning
        // restarts.
        if (sequenceCode[sequenceQrNo] == null) {
            Log.d("sequenceQRAction","連結QR読込");
            // サウンド・バイブレーション処理
            onSoundVibration();
            sequenceCode[sequenceQrNo] = code;
            // Turns this slot's icon on so the user sees which parts are still missing.
            sequenceQR[sequenceQrNo].setImageDrawable(setSequenceDrawable(sequenceQrNo,true));
            boolean isSequence = true;
            if ( sequenceCode != null ) {
                for ( int i = 0; i < sequenceCode.length; i++ ) {
                    if ( sequenceCode[i] == null ) {
                        isSequence = false;
                        break;
                    }
                }
            }
            // Every slot is filled, so the parts are concatenated without separators.
            if ( isSequence ) {
                StringBuffer fullCode = new StringBuffer();
                for ( int i = 0; i < sequenceCode.length; i++ ) {
                    fullCode.append(sequenceCode[i]);
                }
                qrCode = fullCode.toString();
            } else {
                // The first part of a set shows a hint about multi-part codes, whose dismissal
                // restarts scanning. Later parts restart it directly unless a dialog button has
                // set mDoStartCamera false.
                if ( isInitSequenceCode ) {
                    mIsDialog = true;
                    mMsgDialog = showDialog(getResources().getString(R.string.SEQUENCE_QR_CODE_TITLE),getResources().getString(R.string.SEQUENCE_QR_CODE_MSG),DialogBtnType.BTN_1,getResources().getString(R.string.OK),null, null, null, new DialogInterface.OnDismissListener(){
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mMsgDialog = null;
                            // Also lowers the inherited mDoubleTap flag.
                            mDoubleTap = false;
                            mIsDialog = false;
                            // 再度QRCode読み取り開始
                            startCamera();
                        }
                    });

                } else {
                    if ( mDoStartCamera ) {
                        startCamera();
                    }
                }
            }
        } else {
            DebugLog.d("連結QR読込済");

            if ( mDoStartCamera ) {
                // 再度QRCode読み取り開始
                startCamera();
            }
        }
        DebugLog.d("終了");
        return qrCode;
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private int permissionRequestKey = 1000;
    /**
     * Requests the camera permission when it is not granted. Both rationale branches make the same
     * request, and no rationale text is shown.
     */
    private void showCameraPreview() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestKey);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestKey);
            }
        }
    }

    /**
     * Checks the request code and the first result but takes no action either way; nothing here
     * starts the camera after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // リクエストがキャンセルされた場合、結果の配列は空になる
        if (requestCode == permissionRequestKey && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 許可時の追加処理なし
        }
    }
}
