/*
 * Plays the video whose path arrives in the "movie" intent extra, and closes the screen when
 * playback completes or after an error message. stopPosition carries the playback point across
 * pauses: onPause records it, onSaveInstanceState and onCreate keep it when the activity is
 * recreated, and onResume seeks back to it. movieCompFlag links the error and completion
 * listeners, so a video that hit an error closes only through its dialog.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;

public class MovieActivity extends BaseActivity {

	/**
	 * VideoView
	 */
	private VideoView videoView;

	/**
	 * 停止位置
	 */
	private int stopPosition;

	/**
	 * 再生コントローラ
	 */
	private MediaController controller;

	/**
	 * 動画が正常に再生できたことを示すフラグです。
	 */
	private boolean movieCompFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		putAppNameAnalytics("動画再生");
		// A recreated activity restores the saved position; a fresh start keeps 0.
		if (savedInstanceState != null) {
			stopPosition = savedInstanceState.getInt("position");
		}

		setContentView(R.layout.activity_movie);

		//get intent
		final Intent movieIntent = getIntent();
		//get video file path
		String movie = movieIntent.getStringExtra("movie");

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.movie_progressbar);

		videoView = (VideoView) findViewById(R.id.movie_video);

		videoView.setVideoPath(movie);

		controller = new MediaController(this);
		videoView.setMediaController(controller);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				DebugLog.d("動画再生準備");

				progressBar.setVisibility(View.INVISIBLE);
				controller.setAnchorView(findViewById(R.id.controllerAnchor));

				// 再開時の動画停止位置のセット
				if (stopPosition > 0) {
					DebugLog.d("position > 0");
					videoView.pause();
				} else {
					videoView.start();
				}
				controller.show();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	        @Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
				DebugLog.d("動画再生エラー what:" + Integer.toString(what));
				DebugLog.d("動画再生エラー extra:" + Integer.toString(extra));

				// Cleared so the completion listener does not also finish the activity; closing is
				// left to the dialog's dismiss.
				movieCompFlag = false;

                int errstring;
                // Error code 200 gets its own message, and every other code gets the generic one.
                if(what == 200){
                    errstring = R.string.VIDEOVIEW_ERROR_TEXT_INVALID_PROGRESSIVE_PLAYBACK;
                }else {
                    errstring = R.string.VIDEOVIEW_ERROR_TEXT_UNKNOWN;
                }
	            final AlertDialog alert = new AlertDialog.Builder(MovieActivity.this)
	                .setMessage(errstring)
	                .setPositiveButton(R.string.VIDEOVIEW_ERROR_BUTTON, null)
	                .show();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DebugLog.d("動画異常終了");
						finish();
					}
				});
	            // Returning true marks the error as handled, so the VideoView does not show its
	            // own error dialog.
	            return true;
	        }
	    });

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (movieCompFlag) {
					DebugLog.d("動画正常終了");
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(stopPosition);
		controller.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read before pausing so that onResume and the saved state both get the
		// point reached.
		stopPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", stopPosition);
	}
}
