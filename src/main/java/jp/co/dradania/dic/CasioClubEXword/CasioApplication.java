package jp.co.dradania.dic.CasioClubEXword;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.co.dradania.dic.CasioClubEXword.common.CasioLifecycleHandler;

/**
 * アプリケーションクラス
 * Registers the lifecycle handler that tells foreground from background, and hands out one
 * analytics tracker per name.
 */
public class CasioApplication extends Application {

	public enum TrackerName {
		ECOMMERCE_TRACKER,
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new CasioLifecycleHandler());
	}

	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!mTrackers.containsKey(trackerName)) {
			mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(R.xml.ecommerce_tracker));
		}
		return mTrackers.get(trackerName);
	}
}
