/*
 * Shows a device camera's preview on this surface and hands single preview frames, one at a time,
 * to a shared static decoder, reporting each result to a listener. Scanning runs as a loop of
 * one-shot preview callbacks: a found code re-arms the callback at once, status 2 reports a null
 * result and stops re-arming, and other results re-arm a few times before asking for autofocus,
 * whose own callback re-arms again. A one-second timer started by startCamera compares the clock
 * with startPreviewTime, which every successful decode resets, and stops the camera and shows a
 * dialog once qrReadTime passes without a read. Codes whose mark starts with "S" carry a frame
 * header and are tracked in sequenceCode until both frames of a pair are seen. closeCamera
 * releases the camera and clears the chosen size, and surfaceDestroyed calls it, so the next
 * startCamera reopens from scratch.
 */
package jp.co.dradania.dic.CasioClubEXword.qr;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.qrdensosample.denso.DecodeResult;
import com.example.qrdensosample.denso.Decoder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.qr.QRBaseActivity.QRCodeListener;

/**
 * QR読み取りクラス
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, AutoFocusCallback {
	/**
	 * Used only as the timeout timer's first delay, in milliseconds.
	 */
	private static final int TRY_PREVIEW = 1;
	/**
	 * Static, so every Preview shares one decoder; init creates it only when none exists yet.
	 */
	private static Decoder mDecoder;
	private Camera mCamera;
	private Camera.Size optimalPreviewSize;
	private Point mPreviewSize;
	/**
	 * Held in whole seconds (currentTimeMillis / 1000), matching AUTOFOCUS_INTERVAL_SEC.
	 */
	private long lastAutofocusTime;
	private static final long AUTOFOCUS_INTERVAL_SEC = 1;
	private QRCodeListener qrCodeListener;
	/**
	 * Counts failed frames re-armed since the last autofocus or success; once it exceeds 1, the
	 * next failed frame asks for autofocus.
	 */
	private int tryCount;
	private Context context = null;
	private boolean isPreviewing = false;
    private Handler handler = new Handler();
    private Timer timer = null;
    /**
     * Reset when preview starts and on each successful decode, so the timeout measures time since
     * the last good read.
     */
    private long startPreviewTime = 0;
    private int qrReadTime = 30000;         //QR読み取りタイムアウト時間(ミリ秒)
    private boolean qrReadFlg = false;      //TimeOutタイマースレッド制御用(読取成功後にtrue)
    private Tracker tracker = null;         //アナリティクス
    /**
     * Set to true by closeCamera whether or not a camera was open.
     */
    public boolean destroyCamera = false;
    /**
     * One slot per frame of the multi-frame code being collected; a slot becomes non-null once
     * that frame is read. Null when no sequence is in progress.
     */
    private String[] sequenceCode = null;
    /**
     * Frame id of the sequence being collected, or -1 when none.
     */
    private int sequenceUnique2 = -1;

    public Preview(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}
	
	public Preview(Context ctx) {
		super(ctx);
        init(ctx);
        destroyCamera = false; //フラグ初期化
	}
	
	private void init(Context ctx) {
	    DebugLog.d("開始");
	    try {
            // Exceptions in setup are only printed, so a failed init leaves the view without its
            // surface callback.
            if (mDecoder == null) { mDecoder = new Decoder(); }
            context = ctx;
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            tryCount = 0;
            startPreviewTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
		DebugLog.d("終了");
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    DebugLog.d("開始");
		closeCamera();
		DebugLog.d("終了");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	    DebugLog.d("開始");
		// The camera is usually not open yet when the surface first appears; the preview size is
		// then chosen later by startCamera.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				setOptimalPreviewSize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DebugLog.d("終了");
	}

	/**
	 * Android デフォルトカメラオープン
	 * @param holder
	 */
	private void openCamera(SurfaceHolder holder) {
		// Does nothing while a camera is held. The loop takes the lowest-index camera that faces
		// back or front; Camera.open() is the fallback when none matched. Any failure is only
		// logged, so mCamera may stay null.
		if (mCamera == null) {
		    DebugLog.d("開始");
			try {
				// 背面カメラが優先
				int id = -1;
				int numberOfCam = Camera.getNumberOfCameras();
				CameraInfo cameraInfo = new CameraInfo();
				for (int i = 0; i < numberOfCam; i++) {
				    Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				        id = i;
				        break;
					}
					else if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						id = i;
						break;
					}
				}
				if (id>=0)
				    mCamera = Camera.open(id);
	            else
	                mCamera = Camera.open();
				
				if(holder == null) {
					holder = getHolder();
				}
				mCamera.setPreviewDisplay(holder);
			    // Turns the preview a quarter turn for a portrait display.
			    mCamera.setDisplayOrientation(90);
		    } catch (Exception e) {
		        e.printStackTrace();
		        DebugLog.d("err:" + e.getMessage());
		    }
	        DebugLog.d("終了");
		}
	}
	
	/**
	 * スタートリーダー
	 */
	public void startCamera() {
	    // Opens the camera first if needed; the preview is started only when a camera is open and
	    // not already previewing.
	    openCamera(getHolder());
	    try {
            if (mCamera != null && isPreviewing == false) {
          	    DebugLog.d("開始");
            	setOptimalPreviewSize();
                qrReadFlg = false;
            	isPreviewing = true;
                mCamera.startPreview();
                mCamera.setOneShotPreviewCallback(previewCallback);
                startPreviewTime = System.currentTimeMillis();
                // Starting at 2 makes the first failed frame go straight to requestAutoFocus.
                tryCount = 2;
                // Back-dated by one interval so the first requestAutoFocus passes its check: at
                // 1000 s this stores 999, and 1000 - 999 >= 1.
                lastAutofocusTime = (System.currentTimeMillis() / 1000) - AUTOFOCUS_INTERVAL_SEC;
                
                //TimeOut処理
                timer = new Timer(true);
                // A daemon timer fires every 1000 ms and posts the check to the handler, so it
                // runs on the thread that built this view. qrReadFlg stops a second dialog; e.g.
                // with qrReadTime 30000 and the last read at t, a check at t+31000 stops the
                // camera and shows the dialog. The cast requires the context to be a QRActivity.
                timer.scheduleAtFixedRate(new TimerTask(){
                    public void run(){
                        handler.post(new Runnable(){
                           public void run(){
                               if(System.currentTimeMillis() - startPreviewTime > qrReadTime) {
                                   if (qrReadFlg == false) {
                                       qrReadFlg = true;
                                       stopCamera();
                                       //アナリティクス
                                       putAppNameAnalytics("QR読取タイムアウトMSG");
                                       //ダイアログ表示 OKボタンのみ
                                       ((QRActivity) context).showTimeOutDialog(
                                               context.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_TITLE), 
                                               context.getString(R.string.QR_SCAN_FAILURE_TIMEOUT_MESSAGE));
                                       
                                   }
                               }
                           }
                        });
                    }
                },TRY_PREVIEW,1000);
                DebugLog.d("end");
            }
            else {
        		try {
        		    DebugLog.d("setPreview");
                    // Already previewing: only re-arms one frame delivery, leaving the timer and
                    // counters as they are.
                    mCamera.setOneShotPreviewCallback(previewCallback);
        		} catch (Exception e) {
        	        DebugLog.d("err:" + e.getMessage());
        			e.printStackTrace();
        		}
        		DebugLog.d("終了");
        	}
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * ストップリーダー
	 */
	public void stopCamera() {
	    DebugLog.d("開始");
	    try {
            // Keeps the camera open for a later startCamera, unlike closeCamera; the timer is
            // cancelled but the field keeps the old object until startCamera replaces it.
            if (mCamera != null && isPreviewing == true) {
                isPreviewing = false;
                mCamera.stopPreview();
                //For timer
                if (timer != null) {timer.cancel();}
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		DebugLog.d("終了");
	}
	
	/**
	 * 解放クローズ
	 */
	public void closeCamera() {
	    DebugLog.d("開始");
	    try {
	        destroyCamera = true; //フラグ設定
            if(mCamera != null) {
                // Clears the frame callback before stopping so no further frame reaches the
                // decoder.
                mCamera.setOneShotPreviewCallback(null);
                mCamera.stopPreview();
                isPreviewing = false;
                mCamera.release();
                mCamera = null;
                mPreviewSize = null;
                optimalPreviewSize = null;
                //For timer
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
	    } catch (Exception e) {
	        e.printStackTrace();
	        // If teardown failed partway, release is still attempted so the camera is not left
	        // held.
	        try {
	        	mCamera.release();
	        	mCamera = null;
	        } catch (Exception e1) {}
	    }
	    DebugLog.d("開始");
	}

    /**
     * 最適なイメージサイズ取得
     */
	public void setOptimalPreviewSize() {
		if (mCamera != null) {
			// The size is chosen and applied once per opened camera. Later calls only restore
			// mPreviewSize; closeCamera clears both.
			if (optimalPreviewSize == null) {
		        DebugLog.d("開始");
				Camera.Parameters parameters = mCamera.getParameters();
				DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
				int width = metrics.widthPixels, height = metrics.heightPixels;
				List<Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
				// Picks from the full screen size in pixels; the parameters are written to the
				// camera only when a new size was chosen.
				optimalPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height);
				parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
				mCamera.setParameters(parameters);
			}
			setPreviewSize(optimalPreviewSize);
			DebugLog.d("終了");
		}
	}

	public Size getPreviewSize() {
		if (mCamera != null)
			return mCamera.getParameters().getPreviewSize();
		else
			return null;
	}
	
	/**
	 * 最適なサイズを取得
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	public Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
		// Screen height over width is compared with camera width over height, because camera sizes
		// are landscape while the view is rotated to portrait. E.g. a 1080x1920 screen gives 1.78;
		// a 1920x1080 size matches, while 640x480 (1.33) is 0.44 off and skipped. Among matches
		// the largest pixel count wins, and on ties the earlier one stays.
		final double ASPECT_TOLERANCE = 0.25;

		double targetRatio = (double) h / w;

		if (sizes == null)
			return null;

		Size optimalSize = null;

		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (optimalSize == null) {
				optimalSize = size;
			} else {
				int TargetPixel = optimalSize.width * optimalSize.height;
				int CalculatePixel = size.width * size.height;
				if (CalculatePixel > TargetPixel) {
					optimalSize = size;
				}
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			// Fallback starts from the first entry and replaces it only with a larger landscape or
			// square size. An empty list throws here.
			optimalSize = sizes.get(0);
			for (Size size : sizes) {
				if (size.height <= size.width) {
					int TargetPixel = optimalSize.width * optimalSize.height;
					int CalculatePixel = size.width * size.height;
					if (CalculatePixel > TargetPixel) {
						optimalSize = size;
					}
				}
			}
		}
		return optimalSize;
	}

	private void setPreviewSize(Size s) {
		// Stores height as x and width as y; for a 1920x1080 size this gives (1080, 1920), which
		// the frame callback passes to decodeYuv.
		mPreviewSize = new Point(s.height, s.width);
	}

	public QRCodeListener getOnQRCodeFoundListener() {
		return qrCodeListener;
	}

	public void setOnQRCodeFoundListener(QRCodeListener onQRCodeFoundListener) {
		qrCodeListener = onQRCodeFoundListener;
	}
	
	/**
	 * 自動フォーカスリクエスト  
	 */
	public void requestAutoFocus() {
	    try {
		    if(mCamera != null) {
				// At most one autofocus per whole-second interval; inside the interval the frame
				// callback is simply re-armed and the failure counted.
				long ts = System.currentTimeMillis() / 1000;
				if (ts - lastAutofocusTime >= AUTOFOCUS_INTERVAL_SEC) {
				    DebugLog.d("開始");
	                // Cancels any focus still running before starting a new one; autoFocusCallback
	                // then re-arms frame delivery.
	                mCamera.cancelAutoFocus();
				    mCamera.autoFocus(autoFocusCallback); // 次回 autoFocusCallback の処理を実行 
					lastAutofocusTime = ts;
					tryCount = 0;
					DebugLog.d("終了");
				}
				else {
				    mCamera.setOneShotPreviewCallback(previewCallback);
					tryCount++;
				}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * プレビューフレーム受信時のデコード処理
	 */
	private final PreviewCallback previewCallback = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
		    boolean compSequenceCodeFlg;
		    boolean overSquens = false;
			try {
                boolean validSquensFlg = true;
		        DebugLog.d("デコード開始");
				// Needs mPreviewSize set by setOptimalPreviewSize; any exception in this callback
				// ends in requestAutoFocus, which keeps the loop going.
				DecodeResult result = mDecoder.decodeYuv(data, mPreviewSize.x, mPreviewSize.y);
				DebugLog.d("デコード終了");
                System.gc();
				if (result.getStatus() == 0) {
                    startPreviewTime = System.currentTimeMillis();
					String code = result.getFoundQRCodeString();
					String codeMark = result.getCodeMark();
					int frameNo = -1;
					int frameCnt = -1;
					int frameId = -1;
					boolean sequenceFlg = false;
					// Sequence header: first hex digit is the frame number, the second is the
					// frame count minus one, and the next two are the id. E.g. "1105payload" gives
					// frameNo 1, frameCnt 2, frameId 5 and code "payload".
					if (codeMark.startsWith("S")) {
						frameNo = Integer.parseInt(code.substring(0, 1),16);
						frameCnt = Integer.parseInt(code.substring(1,2),16) + 1;
						frameId = Integer.parseInt(code.substring(2,4),16);
						code = code.substring(4);
						// Only two-frame sequences are accepted; any other count resets the
						// sequence and reports null with the sequence flag set, and overSquens
						// stops the normal report below.
						if (frameCnt != 2) {
                            if (qrCodeListener != null) {
                                overSquens = true;
                                sequenceInit(); // sequence code 初期化
                                qrCodeListener.onQRCodeFound(null, true, 0, 0, 0, false, false);
                            }
                        }
                        else {
                            sequenceFlg = true;
                            //unique id の取得
                            if (sequenceUnique2 == -1) {
                                sequenceUnique2 = frameId;
                            }
                            // 保存配列の設定
                            // 配列がNull であれば保持
                            if (sequenceCode == null || sequenceUnique2 != frameId) {
                                //unique id IN 書込
                                sequenceUnique2 = frameId;
                                //必要サイズ取得
                                sequenceCode = new String[frameCnt];
                            }
                            if (sequenceCode.length != frameCnt) {
                                //unique id IN 書込
                                sequenceUnique2 = frameId;
                                //必要サイズ取得
                                sequenceCode = new String[frameCnt];
                                validSquensFlg = false;
                            }
                            else {
                                //連番スキャン中
                                if (sequenceCode[frameNo] != null) {
                                    //読取済みの番号 → フラグセット
                                    overSquens = true;
                                }
                                else {
                                    //保存組
                                    sequenceCode[frameNo] = "a";
                                    //未設定フラグセット
                                    overSquens = false;
                                }
                                //組判定
                                //初期化
                                compSequenceCodeFlg = true;
                                // Complete when no slot is null; the state is then cleared so the
                                // next pair starts fresh, and the last frame is still reported
                                // below.
                                for (int sqIdx=0; sqIdx<frameCnt; sqIdx++) {
                                    if (sequenceCode[sqIdx] == null) {
                                        //一つでもnull -> その時点で未完了
                                        compSequenceCodeFlg = false;
                                    }
                                }
                                if (compSequenceCodeFlg == true) {
                                    //連番完了
                                    sequenceUnique2 = -1;
                                    sequenceCode = null;
                                }
                            }
                        }
                    }
                    else {
                        // A plain code drops any half-read sequence.
                        sequenceInit(); // sequence code 初期化
                    }
					if (qrCodeListener != null && overSquens == false)
					    qrCodeListener.onQRCodeFound(code, sequenceFlg, frameNo, frameCnt, frameId, validSquensFlg, true);
					tryCount = 0;
                    // Re-armed even after a reported code, so scanning continues until the caller
                    // stops it.
                    mCamera.setOneShotPreviewCallback(previewCallback);
				}
                else if (result.getStatus() == 2) {
                    if (qrCodeListener != null) {
                        sequenceInit(); // sequence code 初期化
                        qrCodeListener.onQRCodeFound(null, false, 0, 0, 0, false, false);
                    }
                }
				else {
				    // E.g. after autofocus sets tryCount to 0, two failed frames are re-armed (0
				    // then 1), and the third asks for autofocus again.
				    if (tryCount > 1) {
                        requestAutoFocus();
    				}
				    else {
                        mCamera.setOneShotPreviewCallback(previewCallback);
    					tryCount++;
    				}
				}
			} catch (Exception e) {
			    e.printStackTrace();
	            requestAutoFocus();
			}
		}
	};
	
	/**
	 * CALLBACK JOB
	 */
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		/**
		 * onAutoFocus
		 */
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
            //フォーカス合う合わないには関係ず, 処理継続
			mCamera.setOneShotPreviewCallback(previewCallback);
		}
	};

	/* (非 Javadoc)
	 * @see android.hardware.Camera.AutoFocusCallback#onAutoFocus(boolean, android.hardware.Camera)
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) { 
		//do Nothing
	}
	
	/**
	 * 最大ズーム値取得
	 * @return
	 */
	public int getMaxZoom() {
	    // Three quarters of the device maximum with integer division: 30 gives 22, and 0 when zoom
	    // is unsupported. Needs an open camera.
	    return mCamera.getParameters().isZoomSupported() ? mCamera.getParameters().getMaxZoom()*3/4 : 0;
	}
	
	/**
	 * ズーム値プロパティ
	 * @return
	 */
	public int getZoom() {
    	return mCamera.getParameters().getZoom();
    }
    
    /**
     * ズーム値設定
     */
    public void setZoom(int zoom) {
    	// A value above the device maximum leaves zoom unchanged, though the parameters are still
    	// written back.
    	if (mCamera != null) {
    		Camera.Parameters prm = mCamera.getParameters();
    		if (prm != null) {
        		if (zoom <= prm.getMaxZoom()) prm.setZoom(zoom);
        		mCamera.setParameters(prm);
    		}
    	}
    }
        
    /**
     * アナリティクス用トラッカー設定
     * @param tracker
     */
    public void setTracker(Tracker tracker) { 
        this.tracker = tracker;
    }

    /**
     * Google Analyticsのセット
     * @param AppName
     */
    public void putAppNameAnalytics(String AppName) {
        // Sends only when the stored preference parses as "true"; setTracker must have been called
        // first.
        if (Boolean.parseBoolean(Pref.getPtrf(context).getSendInfo())) {
            tracker.setScreenName(AppName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void stopOneShotPreviewCallback() {
        // Stops frame delivery while the preview keeps running.
        if (mCamera!=null) mCamera.setOneShotPreviewCallback(null);
    }

    public void sequenceInit() {
        // Clears sequence progress so the next "S" frame starts a new sequence.
        sequenceCode = null;
        sequenceUnique2 = -1;
    }
	
}
