package jp.co.dradania.dic.CasioClubEXword.common;

import android.util.Log;

/**
 * ログ出力クラス
 * Each line goes to android.util.Log, tagged with the calling class and prefixed with the calling
 * method.
 */
public class DebugLog {

	private DebugLog() {}

	public static void d() {
		Log.d(tag(), method());
	}

	public static void d(String msg) {
		Log.d(tag(), method() + " " + msg);
	}

	public static void i(String msg) {
		Log.i(tag(), method() + " " + msg);
	}

	public static void e(String msg) {
		Log.e(tag(), method() + " " + msg);
	}

	/**
	 * Frame 0 is caller(), 1 tag() or method(), 2 the DebugLog method, 3 its caller.
	 */
	private static StackTraceElement caller() {
		return new Throwable().getStackTrace()[3];
	}

	private static String tag() {
		String className = caller().getClassName();
		return className.substring(className.lastIndexOf('.') + 1);
	}

	private static String method() {
		return "[" + caller().getMethodName() + "]";
	}
}
