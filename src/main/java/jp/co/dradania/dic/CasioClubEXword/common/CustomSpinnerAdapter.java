package jp.co.dradania.dic.CasioClubEXword.common;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * スピナー用アダプター
 * Shows each string of the array in the given item layout, whose root is a TextView.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
