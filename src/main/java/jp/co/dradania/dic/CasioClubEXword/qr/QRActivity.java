/*
 * Runs a QR code scanning screen with a camera preview and a zoom slider, using a legacy preview
 * (mPreview, built by cameraInit into layoutPreview) below Android 6.0 or on one manufacturer, and
 * a Camera2 preview (mPreview2 on an AutoFitTextureView) otherwise. Every lifecycle, zoom and
 * camera hook repeats that same test to pick which preview it touches. onCreate builds the
 * preview, onResume and onPause start and stop it, and onDestroy saves the slider position to Pref
 * for the next launch.
 */
package jp.co.dradania.dic.CasioClubEXword.qr;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;

/**
 * The branch test is copied into seven methods and must stay identical, because mPreview2 is only
 * created on the Camera2 branch of onCreate and mPreview only in cameraInit.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class QRActivity extends QRBaseActivity implements QRBaseActivity.QRCodeListener, SeekBar.OnSeekBarChangeListener {
    private AutoFitTextureView mTextureView;

    @Override
// メソッド
// -------------------------------------------------------------------------//
// |Activity クラスメソッド                                                   |
// -------------------------------------------------------------------------//
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.d("開始");

        // The layout is set before any findViewById lookup here, since those lookups need these
        // views to exist.
        setContentView(R.layout.activity_qr);
        super.onCreate(savedInstanceState);
        // Android 6.0未満またはSamsungの場合は旧Camera API、それ以外は Camera2 API を使う
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPreview);
            layout.setVisibility(View.VISIBLE);

            // A failure is only logged and may leave mPreview null; the later uses either check
            // for null or sit inside try blocks.
            try {
                // カメラの起動
                cameraInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mTextureView = (AutoFitTextureView) findViewById(R.id.qrTextureView);
            mTextureView.setVisibility(View.VISIBLE);
            SeekBar zoom = (SeekBar) findViewById(R.id.zoom);
            // The Camera2 slider has a fixed range of 0 to 50, while the legacy range comes from
            // the camera's maximum zoom in setZoomBar.
            zoom.setMax(50);
            // The saved progress is set before the listener is attached, so restoring it does not
            // fire onProgressChanged.
            zoom.setProgress(Pref.getPtrf(this).getQrZoomSliderVal());
            zoom.setOnSeekBarChangeListener(this);
            mPreview2 = new Preview2(this, mTextureView, this, zoom);
        }
        DebugLog.d("終了");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.d("開始");

        // メモリ解放
        System.gc();

        // Android 6.0未満またはSamsungの場合は旧Camera API、それ以外は Camera2 API を使う
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            // 一回カメラを開放化している
            try {
                // If the legacy preview reports its camera was torn down, the whole preview view
                // is rebuilt rather than just restarted.
                if (mPreview.destroyCamera) {
                    cameraInit();
                }
                // While mIsDialog is set, the preview is left stopped.
                if (!mIsDialog) {
                    mPreview.startCamera();
                    enableZoomBar(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!mIsDialog) {
                mPreview2.startCamera();
                enableZoomBar(true);
            }
        }
        DebugLog.d("終了");
    }

    @Override
    protected void onPause() {
        DebugLog.d("onPause開始");

        // Android 6.0未満またはSamsungの場合は旧Camera API、それ以外は Camera2 API を使う
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            try {
                if (mPreview != null) {
                    // The slider is disabled before the camera stops, so no zoom request reaches a
                    // stopped camera.
                    enableZoomBar(false);
                    mPreview.stopCamera();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            enableZoomBar(false);
            mPreview2.closeCamera();
        }
        super.onPause();
        DebugLog.d("onPause終了");
    }

    // 旧Camera API用の処理
    private void cameraInit() {
        // Closes any old camera, removes the container's preview child at index 0, and adds a new
        // Preview with the QR listener and t attached. The camera starts and the slider is set up
        // only when no dialog is showing.
        DebugLog.d("①プレビューコントロールの再生成開始");
        if (mPreview != null) {
            // 開放（一回やっとく）
            mPreview.closeCamera();
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPreview);

        // 既に子View(カメラ)がある場合は削除
        if (layout.getChildCount() > 0) {
            layout.removeViewAt(0);
        }

        mPreview = new Preview(this);
        layout.addView(mPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPreview.setOnQRCodeFoundListener(this);
        mPreview.setTracker(t);
        if (mPreview != null && !mIsDialog) {
            mPreview.startCamera();
            setZoomBar();
            enableZoomBar(true);
            mPreview.setOnQRCodeFoundListener(this);
        }
        DebugLog.d("①プレビューコントロールの再生成終了");
    }

    /*
     * ズームバーを設定
     */
    private void setZoomBar() {
        // A progress of 0 counts as not yet set up: the maximum comes from the camera, the saved
        // value is restored and applied directly. Any other progress is reapplied, e.g. a slider
        // at 12 after a rebuild calls setZoom(12).
        DebugLog.d("開始");
        try {
            SeekBar zoom = (SeekBar) findViewById(R.id.zoom);
            int zoomVal = Pref.getPtrf(this).getQrZoomSliderVal();
            if (zoom.getProgress() == 0) {
                zoom.setMax(mPreview.getMaxZoom());
                zoom.setProgress(zoomVal);
                zoom.setOnSeekBarChangeListener(this);
                mPreview.setZoom(zoomVal);
            } else {
                mPreview.setZoom(zoom.getProgress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.d("終了");
    }

    @Override
    // SeekBarによるカメラへのズーム設定
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DebugLog.d("SeekBar Progress : " + progress);
        // vivo X5pro D ではズーム値4の場合は処理なし
        if (progress == 4 && Build.MODEL.equals("vivo X5pro D")) {
            DebugLog.d("Zoom cancel");
        } else {
            // Android 6.0未満またはSamsungの場合は旧Camera API、それ以外は Camera2 API を使う
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                try {
                    if (mPreview != null)
                        mPreview.setZoom(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!mIsDialog)
                    mPreview2.setZoomValue(progress);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onDestroy() {
        DebugLog.d("開始");
        super.onDestroy();
        SeekBar zoom = (SeekBar) findViewById(R.id.zoom);
        // The position stored here is what onCreate and setZoomBar restore on the next launch.
        Pref.getPtrf(this).setQrZoomSliderVal(zoom.getProgress());

        // Android 6.0未満またはSamsungの場合は旧Camera API、それ以外は Camera2 API を使う
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            try {
                if (mPreview != null) {
                    enableZoomBar(false);
                    mPreview.closeCamera();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            enableZoomBar(false);
            mPreview2.closeCamera();
            // Only here is finish also called on Preview2; onPause just closes the camera.
            mPreview2.finish();
        }
        DebugLog.d("終了");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.d("hasFocus:" + hasFocus);
        fixingPreviewSize(hasFocus);
    }

    /**
     * Compares the preview's width/height with the screen's height/width. A gap over 0.025 makes
     * the preview fill its parent, a gap of at most 0.001 also pulls it up by the status bar plus
     * action bar height, and anything between leaves the layout unchanged. It acts only once
     * mPreview has a preview size.
     */
    private void fixingPreviewSize(boolean hasFocus) {
        try {
            if (hasFocus) {
                if (mPreview != null) {
                    if (mPreview.getPreviewSize() != null) {
                        DebugLog.d("プレビューサイズ調整を実行開始");
                        Display display = getWindowManager().getDefaultDisplay();
                        Point p = new Point();
                        display.getSize(p);
                        Camera.Size previewSize = mPreview.getPreviewSize();
                        float previewRaito = previewSize.width / (float) previewSize.height;
                        double displayRaito = (double) p.y / p.x;
                        // Example: a 1920x1080 preview gives 1.778 and a 1080x2340 screen gives
                        // 2.167; the gap of 0.389 exceeds 0.025.
                        if (Math.abs(previewRaito - displayRaito) > 0.025) {
                            int i = (int) (p.x * previewRaito);
                            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            mPreview.setLayoutParams(layout);
                        } else if (Math.abs(previewRaito - displayRaito) <= 0.001) {
                            int resource = getResources().getIdentifier("status_bar_height",
                                    "dimen", "android");
                            // Despite its name, this holds the status bar height in pixels, which
                            // stays 0 if the platform dimension is not found.
                            int resourceId = 0;
                            if (resource > 0) {
                                resourceId = getResources().getDimensionPixelSize(resource);
                            }
                            float actionbar = getResources().getDimension(R.dimen.action_bar_height);

                            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPreview);
                            layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            LinearLayout.LayoutParams layoutPreview = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            // Example: a 63 px status bar plus a 168 px action bar gives a top
                            // margin of -231.
                            layoutPreview.topMargin = -(int) (resourceId + actionbar);
                            mPreview.setLayoutParams(layoutPreview);
                        }
                        DebugLog.d("プレビューサイズ調整を実行終了");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the legacy path the size fix runs again after starting, since it does nothing until
     * getPreviewSize returns a size.
     */
    @Override
    protected void startCamera() {
        enableZoomBar(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            if (mPreview != null) {
                mPreview.startCamera();
                fixingPreviewSize(true);
            }
        } else {
            mPreview2.startCamera();
        }
    }
    /**
     * On the legacy path this also stops the one-shot preview callback, which onPause does not do.
     */
    @Override
    protected void stopCamera() {
        enableZoomBar(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            if (mPreview != null) {
                mPreview.stopCamera();
                mPreview.stopOneShotPreviewCallback();
            }
        } else {
            mPreview2.stopCamera();
        }
    }

    /**
     * Called from the lifecycle and camera hooks, so the slider is only usable while a camera
     * runs.
     */
    private void enableZoomBar(boolean isEnable) {
        SeekBar zoom = (SeekBar) findViewById(R.id.zoom);
        if (zoom != null) {
            zoom.setEnabled(isEnable);
        }
    }
}
