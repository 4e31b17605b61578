/*
 * Runs a QR scanner on the Camera2 API: it picks the first camera not reported as front-facing,
 * chooses a preview size, opens the device on a background HandlerThread and streams frames into
 * an AutoFitTextureView. Texture updates trigger a decode at most once per QR_READ_INTERVAL; each
 * decode snapshots the view, rescales and rotates it to about 1280x720, converts it to NV21 and
 * passes it to the Decoder. Results and the timeout go to the QRCodeListener through the UI
 * handler. If the capture session fails to configure, cameraSessionFailedFlg and prevSize retry
 * with the next smaller preview size. Two-part sequence codes are tracked in sequenceCode and
 * sequenceUnique2. Callers use startCamera and stopCamera to resume and pause, and closeCamera to
 * release; finish drops references and must come last.
 */
package jp.co.dradania.dic.CasioClubEXword.qr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.SeekBar;

import com.example.qrdensosample.denso.DecodeResult;
import com.example.qrdensosample.denso.Decoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.dic.CasioClubEXword.common.BitmapUtil;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_180;
import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;

@TargetApi(21)
public class Preview2 {

    // 連続で何回も検出しない
    private static final long QR_READ_INTERVAL = 1000L;
    // タイムアウトまでの時間
    private static int QR_TIMEOUT_TIME = 30 * 1000;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * Preview2; the timeout, every listener call and the requestLayout call run on that thread.
     */
    private Handler mUiHandler = new Handler();


    /**
     * Static, so every Preview2 instance shares one Decoder; it is only called from
     * mDecodeRunnable on the background thread.
     */
    private static Decoder mDecoder = new Decoder();

    // the priority higher camera's width
    private static final int MAX_PREVIEW_WIDTH = 1920;
    // the priority higher camera's height
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    // Decode image's basic size
    private static int DECODE_BASE_WIDTH = 1280;
    /**
     * Target size for decoding: mDecodeRunnable scales the snapshot by the smaller of the two
     * ratios, so the decoded image fits inside 1280x720.
     */
    private static int DECODE_BASE_HEIGHT = 720;

    private Activity mActivity;
    private AutoFitTextureView mTextureView;
    private ImageReader mImageReader;
    private CameraCaptureSession mCaptureSession;
    private CameraDevice mCameraDevice;
    private Size mPreviewSize;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CaptureRequest mPreviewRequest;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private SeekBar mZoomBar;
    private String mCameraId;
    /**
     * Output sizes read from the camera on the first setup pass; retries reuse this array and do
     * not query the camera again.
     */
    private Size[] sizes;

    /**
     * Set to null by finish; every posted runnable checks for null before calling it, so results
     * that arrive late are dropped.
     */
    private QRBaseActivity.QRCodeListener mQrCodeListener;
    /**
     * Time of the last decode trigger; it is reset when a session is configured, so the first
     * decode waits one full interval.
     */
    private long mPrevDecodeTime = 0;

    // sequence用
    private String[] sequenceCode = null;
    /**
     * Id of the sequence code being collected, taken from hex digits 2-3 of the payload; -1 means
     * no sequence is in progress.
     */
    private int sequenceUnique2 = -1;

    public boolean sequenceQRResetFlag = false;

    // セッションの作成に失敗＝プレビューサイズに問題があると判断＞プレビューサイズを変える
    private boolean cameraSessionFailedFlg = false;
    /**
     * Set once prevSize is down to its last candidate; onConfigureFailed then stops retrying with
     * smaller sizes.
     */
    private boolean nothingPrevSizeFlg = false;

    /**
     * Posted QR_TIMEOUT_TIME (30 s) after each startCamera and removed by stopCamera, closeCamera
     * and finish.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mQrCodeListener != null) {
                mQrCodeListener.onQRCodeTimeout();
            }
        }
    };

    /**
     * Only stores references; nothing is opened until startCamera is called.
     */
    public Preview2(Activity activity, AutoFitTextureView textureView, QRBaseActivity.QRCodeListener listener, SeekBar bar) {
        mActivity = activity;
        mTextureView = textureView;
        mQrCodeListener = listener;
        mZoomBar = bar;
    }

    /**
     * Picks the first camera that is not front-facing and has a stream map, then sets
     * mPreviewSize, mImageReader, the view aspect ratio and mCameraId. On the first pass prevSize
     * is rebuilt largest-first; on a retry (cameraSessionFailedFlg) its head, the size that just
     * failed, is dropped. Example: sizes 3840x2160, 1920x1080 and 1280x720 give 1920x1080 first,
     * since 3840x2160 is over the limit; a failed session then removes 1920x1080 and picks
     * 1280x720.
     */
    private void setUpCameraOutputs(int width, int height) {
        DebugLog.d();

        if(mActivity != null){
            CameraManager manager = (CameraManager) mActivity.getSystemService(mActivity.CAMERA_SERVICE);

            try {
                for (String cameraId : manager.getCameraIdList()) {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    // フロントカメラは使わない
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    // A camera that does not report its facing is treated as usable.
                    if(facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT){
                        continue;
                    }

                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map == null) {
                        continue;
                    }

                    DebugLog.d("■カメラの設定マップのうち、プレビューで使うSurfaceTextureの有効サイズ群を列挙");
                    // During a retry the array is not refreshed, so the candidate list keeps
                    // shrinking from the first pass.
                    if(!cameraSessionFailedFlg){
                        sizes = map.getOutputSizes(SurfaceTexture.class);
                    }

                    int i = 0;
                    for(Size size: sizes){
                        DebugLog.d("index : " + i++);
                        DebugLog.d("width : " + size.getWidth());
                        DebugLog.d("height: " + size.getHeight());
                    }

                    if(!cameraSessionFailedFlg){
                        prevSize = new ArrayList<>();
                        prevSize.addAll(Arrays.asList(sizes));
                        // Sorting ascending by area and then reversing leaves the largest size at
                        // index 0; the retry branch relies on this when it removes index 0.
                        Collections.sort(prevSize, new CompareSizesByArea());
                        Collections.reverse(prevSize);
                    }else{
                        DebugLog.d("prevSize.size(): " + prevSize.size());
                        // With one candidate left nothing is removed; the same size is tried again
                        // and further retries are stopped.
                        if(prevSize.size() > 1){
                            prevSize.remove(0);
                        }else{
                            nothingPrevSizeFlg = true;
                        }
                    }

                    // 上限サイズを超えるものを候補から外す
                    Iterator<Size> iterator = prevSize.iterator();
                    List<Size> deleteList = new ArrayList<Size>();
                    while(iterator.hasNext()){
                        Size s = iterator.next();
                        if(s.getWidth() > MAX_PREVIEW_WIDTH){
                            deleteList.add(s);
                            iterator.remove();
                        }else if(s.getHeight() > MAX_PREVIEW_HEIGHT){
                            deleteList.add(s);
                            iterator.remove();
                        }
                    }

                    // サイズ候補０の時は、デリートしたリストの最後のものを選択
                    if(prevSize.size() <= 0 && deleteList.size() != 0){
                        prevSize.add(deleteList.get(deleteList.size() -1));
                    }

                    // On the first pass this is index 0 of the sorted list; taking the max also
                    // covers the case where the list holds only the single fallback entry.
                    mPreviewSize = Collections.max(prevSize, new CompareSizesByArea());
                    DebugLog.d("選択されたPreview サイズ--------------------");
                    DebugLog.d("Preview_width :" + mPreviewSize.getWidth());
                    DebugLog.d("Preview_height:" + mPreviewSize.getHeight());


                    // 画像データ。Surfaceと違い、配列などにアクセス可能になる。
                    mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.JPEG, 1);


                    // Camera output sizes are landscape, so in portrait the view is given height
                    // and width swapped to keep the same shape.
                    int orientation = mActivity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                    } else {
                        mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                    }

                    DebugLog.d("cameraId: " + cameraId);
                    // The method returns after the first suitable camera; if none qualifies,
                    // mCameraId and mPreviewSize keep their earlier values.
                    mCameraId = cameraId;
                    return;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }else{
            DebugLog.d("activity is already invalid.");
        }
    }

    /**
     * Permits one open or close at a time: taken before openCamera and released in each
     * mStateCallback method or when the open call throws; closeCamera blocks on it so it cannot
     * run during an open.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * On a normal start this sets up outputs and the view transform before opening. If a retry
     * flag is still set, both steps are skipped and the flag is cleared, so the sizes already
     * chosen are kept.
     */
    private void openCamera(int width, int height) {
        DebugLog.d("■カメラオープン textureView size");
        DebugLog.d("width : " + width);
        DebugLog.d("height: " + height);

        if(!cameraSessionFailedFlg){
            setUpCameraOutputs(width, height);
        }
        if(!cameraSessionFailedFlg){
            configureTransform(width, height);
        }
        if(cameraSessionFailedFlg){
            cameraSessionFailedFlg = false;
        }

        CameraManager manager = (CameraManager) mActivity.getSystemService(mActivity.CAMERA_SERVICE);

        try {
            // If the lock is not free within 2.5 s, the camera is not opened and only an error is
            // logged.
            if(!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)){
                DebugLog.e("Time out waiting to lock camera opening.");
            }else{
                // The result arrives in mStateCallback on the background handler; that callback
                // releases the lock.
                manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);

            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // No state callback follows a thrown open call, so the lock is released here instead.
            mCameraOpenCloseLock.release();
        } catch (Exception e) {
            e.printStackTrace();
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Every startCamera call posts a new timeout; a restart therefore gives another full 30 s.
     */
    private void startTimeoutTimer() {
        DebugLog.d();
        mUiHandler.postDelayed(mTimeoutRunnable, QR_TIMEOUT_TIME);
    }

    private void stopTimeoutTimer() {
        DebugLog.d();
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    /**
     * Resumes a paused session when one exists. Otherwise it starts the background thread and
     * opens the camera at once if the texture is ready, or waits for onSurfaceTextureAvailable to
     * open it.
     */
    public void startCamera() {
        DebugLog.d();
        if(mCaptureSession != null){
            restartCamera();
        }else{
            startBackgroundThread();

            if (mTextureView.isAvailable()) {
                // stopCamera and closeCamera clear the listener; it has to be attached again or
                // texture updates would stop triggering decodes.
                if(mTextureView.getSurfaceTextureListener() == null){
                    mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
                }
                openCamera(mTextureView.getWidth(), mTextureView.getHeight());
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
        }

        startTimeoutTimer();
    }

    /**
     * Waits for any open in progress, then closes the session, device and reader in that order
     * before stopping the background thread. The view's listener is cleared first so no more
     * decodes are posted to that thread.
     */
    public void closeCamera() {
        DebugLog.d();
        stopTimeoutTimer();

        try{
            mCameraOpenCloseLock.acquire();
            if(mCaptureSession != null){
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if(mCameraDevice != null){
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if(mImageReader != null ){
                mImageReader.close();
                mImageReader = null;
            }

            mTextureView.setSurfaceTextureListener(null);
            stopBackgroundThread();
        }catch(InterruptedException e){
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        }finally{
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Pauses without releasing anything: removing the listener stops decode triggers and
     * stopRepeating halts frames, while the session and device stay open so startCamera can go
     * through restartCamera.
     */
    public void stopCamera(){
        DebugLog.d();
        stopTimeoutTimer();

        mTextureView.setSurfaceTextureListener(null);
        // During a retry the session is being rebuilt, so there is nothing to stop yet.
        if(mCaptureSession != null && !cameraSessionFailedFlg){
            try{
                mCaptureSession.stopRepeating();
            }catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resubmits mPreviewRequest, which was built before any zoom crop was set, so the zoom from
     * the seek bar is applied again afterwards.
     */
    private void restartCamera(){
        DebugLog.d();

        if(mCaptureSession != null) {
            try {
                if(mTextureView.getSurfaceTextureListener() == null){
                    mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
                }
                mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);
                setZoomValue(mZoomBar.getProgress());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera callbacks, repeating requests and mDecodeRunnable all run on this thread; a new one
     * is created on each fresh start.
     */
    private void startBackgroundThread() {
        DebugLog.d();
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            DebugLog.d();
            // quitSafely lets messages already queued, such as a posted decode, finish first; join
            // then waits for the thread to end. The fields are cleared only if join is not
            // interrupted.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a preview request that targets the texture surface and opens a session with both the
     * texture and ImageReader surfaces. A null handler makes the session callbacks run on the
     * calling thread's looper, which is the background thread when it is called from onOpened.
     */
    private void createCameraPreviewSession(){
        DebugLog.d();

        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            assert texture != null;

            // Makes the texture's buffers match the chosen preview size; configureTransform and
            // the decode step scale from this size.
            texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(texture);

            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            mPreviewRequestBuilder.addTarget(surface);
            List<Surface> outputs = Arrays.asList(surface, mImageReader.getSurface());
            mCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    DebugLog.d("■カメラセッション configured");
                    // closeCamera may have run while the session was being configured; starting a
                    // request on a closed device would fail.
                    if (mCameraDevice == null) {
                        DebugLog.d("The camera is already closed");
                        return;
                    }

                    mCaptureSession = cameraCaptureSession;
                    try {
                        // Continuous-picture autofocus keeps refocusing without trigger requests,
                        // which suits scanning codes at changing distances.
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                        mPreviewRequest = mPreviewRequestBuilder.build();
                        mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);

                        // View layout has to be changed on the UI thread, and this callback runs
                        // on the background thread.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTextureView.requestLayout();
                            }
                        });

                        mPrevDecodeTime = System.currentTimeMillis();

                        setZoomValue(mZoomBar.getProgress());

                        // After a successful retry the flag is still set. Clearing it and calling
                        // startCamera takes the restartCamera path, since mCaptureSession is now
                        // set, which attaches the texture listener again and starts a new timeout.
                        if(cameraSessionFailedFlg){
                            mIsDecoding = false;
                            cameraSessionFailedFlg = false;
                            startCamera();
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    DebugLog.d("■カメラセッション configure failed");
                    cameraSessionFailedFlg = true;
                    mCaptureSession = null;
                    if(!nothingPrevSizeFlg){
                        if(mImageReader != null){
                            mImageReader.close();
                        }
                        setUpCameraOutputs(mTextureView.getWidth(), mTextureView.getHeight());
                        createCameraPreviewSession();
                    }
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only for display rotations 90 and 270: it maps the view onto the centered buffer, scales it
     * up by the larger ratio so the preview fills the view, then rotates by 90*(rotation-2): -90
     * degrees for ROTATION_90 and +90 for ROTATION_270. Example: a 2340x1080 view with a 1920x1080
     * preview gives max(1.0, 1.21875) = 1.21875. Rotation 0 keeps the identity matrix.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if(mTextureView != null && mPreviewSize != null && mActivity != null){
            DebugLog.d();


            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight());

            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            if(ROTATION_90 == rotation || ROTATION_270 == rotation){
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scaleH = viewHeight / (float) mPreviewSize.getHeight();
                float scaleW = viewWidth / (float) mPreviewSize.getWidth();
                float scale = Math.max(scaleH, scaleW);
                matrix.postScale(scale, scale, centerX, centerY);

                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }else if(ROTATION_180 == rotation){
                matrix.postRotate(180, centerX, centerY);
            }

            mTextureView.setTransform(matrix);
        }
    }


    /**
     * Each method releases mCameraOpenCloseLock, so a pending closeCamera can go ahead whether the
     * open succeeded or not.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            DebugLog.d("Camera opened");
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();

        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            DebugLog.d("Camera Disconnected");
            mCameraOpenCloseLock.release();
            // On a disconnect or error the device is closed and dropped; no session is created and
            // no retry is made.
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            DebugLog.e("Camera Open Error");
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            DebugLog.d();

            // While a retry is in progress, onConfigureFailed rebuilds the session itself, so no
            // second open is started from here.
            if(!cameraSessionFailedFlg){
                openCamera(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            DebugLog.d();

            if(!cameraSessionFailedFlg){
                DebugLog.d("width : " + width);
                DebugLog.d("height: " + height);
                configureTransform(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        // Runs for every frame but posts a decode at most once a second. mPrevDecodeTime is
        // updated even when a decode is still running and the frame is skipped, so the next
        // attempt waits another full interval.
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            if(!cameraSessionFailedFlg){
                long time = System.currentTimeMillis();
                if (mCaptureSession != null && time - mPrevDecodeTime > QR_READ_INTERVAL) {
                    mPrevDecodeTime = time;
                    if (mIsDecoding) {
                        DebugLog.i("スキップ");
                    } else {
                        mBackgroundHandler.post(mDecodeRunnable);
                    }
                }
            }
        }
    };


    /**
     * Volatile because it is written on the background thread and read on the UI thread in
     * onSurfaceTextureUpdated.
     */
    private volatile boolean mIsDecoding = false;

    /**
     * Runs on the background thread. It snapshots the view, scales and rotates the snapshot to
     * about 1280x720, reduces it to even dimensions, converts it to NV21 and decodes it, then
     * posts the outcome to the listener on the UI thread.
     */
    private Runnable mDecodeRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.i("■プレビュー切り取り＆デコード開始");
            if (mActivity == null || mIsDecoding) {
                DebugLog.d("skip this run.");
                return;
            }

            mIsDecoding = true;
            Bitmap orgBitmap = mTextureView.getBitmap();
            DebugLog.d("■orgBitmapのサイズ");
            DebugLog.d("width : " + orgBitmap.getWidth());
            DebugLog.d("height: " + orgBitmap.getHeight());

            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0, 0, mTextureView.getWidth(), mTextureView.getHeight());
            RectF bufferRect = new RectF(0, 0, mPreviewSize.getWidth(), mPreviewSize.getHeight());

            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            // Same mapping as configureTransform, but scaled down by the smaller decode ratio.
            // Example: a 1920x1080 preview gives min(720/1080, 1280/1920) = 0.667.
            if(ROTATION_90 == rotation || ROTATION_270 == rotation){
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                float scaleH = DECODE_BASE_HEIGHT / (float)mPreviewSize.getHeight();
                float scaleW = DECODE_BASE_WIDTH / (float)mPreviewSize.getWidth();
                float scale = Math.min(scaleH, scaleW);
                DebugLog.d("デコード用スケール (decode size / preview size): " + scale);
                matrix.postScale(scale, scale, centerX, centerY);

                matrix.postRotate(90 * (rotation - 2), centerX, centerY);
            }else if(ROTATION_0 == rotation || ROTATION_180 == rotation){
                float scaleH = DECODE_BASE_HEIGHT / (float)orgBitmap.getWidth();
                float scaleW = DECODE_BASE_WIDTH / (float)orgBitmap.getHeight();
                float scale = Math.min(scaleH, scaleW);
                DebugLog.d("スケール (decode size / preview size): " + scale);
                matrix.postScale(scale, scale, centerX, centerY);

                if(ROTATION_180 == rotation){
                    matrix.postRotate(180, centerX, centerY);
                }
            }

            // Takes the whole view area; the resulting bitmap size is the bounds of the area after
            // the matrix is applied, not the view size.
            Bitmap dstBitmap1 = Bitmap.createBitmap(orgBitmap, 0, 0, mTextureView.getWidth(), mTextureView.getHeight(), matrix, true);
            orgBitmap.recycle();
            // デコード用に幅・高さを偶数にする
            int setWidth = dstBitmap1.getWidth();
            int setHeight = dstBitmap1.getHeight();
            // NV21 stores chroma for each 2x2 block of pixels, so an odd side is cut by one pixel,
            // e.g. 721x1280 becomes 720x1280.
            if((setWidth % 2) == 1){
                setWidth = setWidth -1;
            }
            if((setHeight % 2) == 1){
                setHeight = setHeight - 1;
            }
            Bitmap dstBitmap = Bitmap.createScaledBitmap(dstBitmap1, setWidth, setHeight, true);
            dstBitmap1.recycle();


            DebugLog.d("■デコード対象の画像 サイズ");
            DebugLog.d("width :" + dstBitmap.getWidth());
            DebugLog.d("height:" + dstBitmap.getHeight());

            DebugLog.d("■カメラで使っている Previewサイズ");
            DebugLog.d("width :" + mPreviewSize.getWidth());
            DebugLog.d("height:" + mPreviewSize.getHeight());


            final DecodeResult result;
            DebugLog.d("画像データ変換開始");
            byte[] bytes = BitmapUtil.getNV21(dstBitmap.getWidth(), dstBitmap.getHeight(), dstBitmap);

            DebugLog.d("デコード開始");
            //幅（横の長さ）・高さ（縦の長さ）を入れ替え
            result = mDecoder.decodeYuv(bytes, dstBitmap.getHeight(), dstBitmap.getWidth());
            dstBitmap.recycle();


            DebugLog.d("★★★QR結果★★★ : " + result.getStatus());
            // 0: デコード成功
            if (result.getStatus() == 0) {
                DebugLog.d("QRコードのデコード成功");
                final String qrCode = result.getFoundQRCodeString();
                final String codeMark = result.getCodeMark();

                // The payload header is hex: digit 0 is the part index, digit 1 is the part count
                // minus one, and digits 2-3 are the sequence id; the data starts at index 4.
                // Example: "01A7..." gives part 0 of 2 with id 167.
                if (codeMark.startsWith("S")) {
                    // シーケンス系
                    int sequenceNo = Integer.parseInt(qrCode.substring(0, 1), 16);
                    int sequenceCount = Integer.parseInt(qrCode.substring(1, 2), 16) + 1;
                    int sequenceUnique = Integer.parseInt(qrCode.substring(2, 4), 16);
                    final String fResultCode = qrCode.substring(4);

                    // 2分割だけ
                    if(sequenceCount != 2){
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mQrCodeListener != null) {
                                    sequenceCode = null;
                                    sequenceUnique2 = -1;

                                    mQrCodeListener.onQRCodeFound(null, true, 0, 0, 0, false, false);
                                }
                            }
                        });
                    }else{
                        // 別のQRの時は読み取り状況を作り直す
                        if(sequenceUnique2 == -1){
                            sequenceUnique2 = sequenceUnique;
                        }

                        boolean detectAgainFlg = false;
                        boolean validSequenceFlg = true;
                        // A new id or no state starts a fresh two-slot array, which discards parts
                        // collected for an earlier code.
                        if(sequenceCode == null || sequenceUnique2 != sequenceUnique){
                            sequenceUnique2 = sequenceUnique;
                            sequenceCode = new String[sequenceCount];
                        }
                        // A length mismatch restarts collection and marks this part invalid; the
                        // listener still receives it with fValidSequence false.
                        if(sequenceCode.length != sequenceCount){
                            sequenceUnique2 = sequenceUnique;
                            sequenceCode = new String[sequenceCount];

                            validSequenceFlg = false;
                        }else if(sequenceCode[sequenceNo] != null){
                            detectAgainFlg = true;
                        }else{
                            // The marker only records that this slot has been seen; the payload
                            // itself goes straight to the listener and is not stored.
                            sequenceCode[sequenceNo] = "a";
                        }
                        boolean completeCodeFlg = true;
                        // Once both slots are filled the state is reset, so the next scan starts a
                        // new sequence. Example: part 0 and then part 1 of id 167 complete it, but
                        // a part of id 200 in between would replace the array.
                        for(int seq = 0 ; seq < sequenceCount; seq++){
                            if(sequenceCode[seq] == null){
                                completeCodeFlg = false;
                            }
                        }
                        if(completeCodeFlg){
                            sequenceUnique2 = -1;
                            sequenceCode = null;
                        }

                        //すでにデコードされているもの
                        final boolean fOverSequence = detectAgainFlg;
                        final boolean fValidSequence = validSequenceFlg;

                        final int fSequenceNo = sequenceNo;
                        final int fSequenceCount = sequenceCount;
                        final int fSequenceUnique = sequenceUnique;

                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mQrCodeListener != null && !fOverSequence) {
                                    mQrCodeListener.onQRCodeFound(fResultCode, true, fSequenceNo, fSequenceCount, fSequenceUnique, fValidSequence, true);
                                }
                            }
                        });
                    }

                } else {
                    DebugLog.i("みつかった");
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mQrCodeListener != null) {
                                // A code that is not a sequence is reported whole, with the
                                // sequence flag false and the last flag true.
                                mQrCodeListener.onQRCodeFound(qrCode, false, 0,0,0, false, true);
                            }
                        }
                    });
                }
            } else if (result.getStatus() == 2) {
                // The state is cleared inside the UI runnable, on the same thread as the other
                // posted sequence resets.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mQrCodeListener != null) {
                            sequenceCode = null;
                            sequenceUnique2 = -1;
                            mQrCodeListener.onQRCodeFound(null, false, 0, 0, 0, false, false);
                        }
                    }
                });
            } else {
                DebugLog.i("デコードできず");
            }

            // Clearing the flag lets onSurfaceTextureUpdated post the next decode once the
            // interval has passed.
            mIsDecoding = false;
        }
    };

    /**
     * Maps progress 0..max onto a crop of the active array, trimming cropW/3 and cropH/3 from each
     * side. Because difW / getMax() is an integer division done first, the step is truncated.
     * Example: a 4000x3000 array, maxZoom 4, bar max 100 and value 50 give difW 3000, cropW 1500
     * and a rect from x 500 to 3500; difH 2250 gives 22*50 = 1100, so y runs from 366 to 2634.
     */
    public void setZoomValue(int value){
        DebugLog.d("Zoom Value : " + value);

        if(mCaptureSession != null){
            if(mActivity != null && mZoomBar != null){

                try {
                    CameraManager manager = (CameraManager) mActivity.getSystemService(mActivity.CAMERA_SERVICE);
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);
                    float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    DebugLog.d("maxZoom : " + maxZoom);

                    Rect activeArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    DebugLog.d("active array");
                    DebugLog.d("width : " +  activeArray.width());
                    DebugLog.d("height: " + activeArray.height());

                    int minW = (int) (activeArray.width() / maxZoom);
                    int minH = (int) (activeArray.height() / maxZoom);
                    int difW = activeArray.width() - minW;
                    int difH = activeArray.height() - minH;
                    int cropW = difW / mZoomBar.getMax() * value;
                    int cropH = difH / mZoomBar.getMax() * value;

                    DebugLog.d("minW : " + minW);
                    DebugLog.d("minH : " + minH);
                    DebugLog.d("difW : " + difW);
                    DebugLog.d("difH : " + difH);
                    DebugLog.d("cropW : " + cropW);
                    DebugLog.d("cropW : " + cropH);

                    Rect zoomRect = new Rect(cropW / 3, cropH / 3, activeArray.width() - (cropW / 3), activeArray.height() - (cropH / 3));
                    DebugLog.d("ZoomRect");
                    DebugLog.d("width : " + zoomRect.width());
                    DebugLog.d("height: " + zoomRect.height());

                    // This changes the shared builder, so every later build carries the crop;
                    // mPreviewRequest does not, which is why restartCamera sets the zoom again.
                    mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                    mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops references without closing the camera; closeCamera and stopCamera dereference
     * mTextureView, so they have to be called before this.
     */
    public void finish(){
        mQrCodeListener = null;
        stopTimeoutTimer();

        mTextureView = null;
        mActivity = null;
        mZoomBar = null;
    }

    /**
     * Lets the caller drop any partly collected sequence so the next part starts fresh.
     */
    public void sequenceInit(){
        sequenceCode = null;
        sequenceUnique2 = -1;
    }

    /**
     * Orders sizes by pixel count. The long multiply keeps large sizes exact, and signum reduces
     * the difference to -1, 0 or 1, e.g. 1920x1080 (2073600) against 1280x720 (921600) gives 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Preview-size candidates shared by the first setup and the retries: index 0 is the size most
     * recently chosen, and retries remove it.
     */
    private List<Size> prevSize = new ArrayList<Size>();
}
