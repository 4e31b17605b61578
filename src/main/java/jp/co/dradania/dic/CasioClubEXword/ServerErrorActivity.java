/*
 * Shows a server error screen whose header and back key lead to the top screen instead of the
 * previous one. BaseActivity also calls onClickHeaderLogo for the back key, and here it delegates
 * to onClickBackToTop.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;

/**
 * サーバーエラーAcitivity
 */
public class ServerErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_server_error);
	}

    /**
     * HeaderLogoタップ
     */
	@Override
	public void onClickHeaderLogo(View view) {
		onClickBackToTop(view);
	}

	/**
	 * TOP戻るボタンタップ
	 *
	 * @param view 戻り先画面
	 */
	public void onClickBackToTop(View view) {
		// Guarded by the shared mDoubleTap flag, so repeated taps open the top screen only once.
		if (!mDoubleTap) {
			mDoubleTap = true;
			finish();

			// トップ画面へ
			Intent intent = new Intent(this, TopActivity.class);
			// CLEAR_TOP reuses an existing TopActivity in the task and finishes the screens above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	/**
	 * onDestory
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
