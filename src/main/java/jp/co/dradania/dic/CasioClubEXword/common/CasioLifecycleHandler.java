/*
 * Tracks whether the app's activities are visible by counting lifecycle callbacks in static fields
 * that every instance shares. running rises on each start and falls on each stop. appState becomes
 * 2 when running reaches 1, becomes 1 when running exceeds 1, and becomes 0 when running drops to
 * 0. The three static queries read only appState and started.
 */
package jp.co.dradania.dic.CasioClubEXword.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
アプリ生死判定ハンドラー 
 */
public class CasioLifecycleHandler implements Application.ActivityLifecycleCallbacks{

	private static int resumed;
	private static int paused;
	private static int started;
	private static int stopped;

	// 開始中の画面数
	private static int running = 0;
	// アプリの画面表示状態<br>
	private static int appState;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {	}

	@Override
	public void onActivityDestroyed(Activity activity) {	}

	@Override
	public void onActivityResumed(Activity activity) {
		++resumed;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		++paused;
		DebugLog.d("application is in foreground: " + (resumed > paused));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }


	@Override
	public void onActivityStarted(Activity activity) {
		++started;
		++running;
		if(running == 1){
			//アプリが前面に来た
			appState = 2;
		}else if (running > 1) {
			//複数の画面が開始中
			appState = 1;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
		--running;
		if(running == 0){
			//アプリがバックグラウンドに行った
			appState = 0;
		}
		DebugLog.d("application is in foreground: " + (started > stopped));
	}

	//アプリが表示されている場合はtrue

	public static boolean isApplicationInForeground() {
		return appState == 1 || appState == 2;
	}

	//アプリがバックグラウンドの場合はtrue

	public static boolean isApplicationInBackground() {
		return appState == 0;
	}

	//アプリがバックグラウンドから前面に復帰した場合はtrue

	public static boolean isApplicationReturnedToForeground() {
		// True only when the latest start brought running up from 0 after at least one earlier
		// start. A first launch leaves started at 1, so this is false; going to the background and
		// returning gives started 2 and appState 2, so it is true. Moving between activities
		// passes through running 2, which leaves appState at 1 even after the other activity
		// stops.
		return started > 1 && appState == 2;
	}
	
	

}
