/*
 * Shows each GroupItem as a row with its name, its read date and a new mark, and reuses recycled
 * row views. Clicks on a row or on its info icon go to the hosting context when it implements
 * GroupAdapterListener, with the clicked view's id and the item stored in that view's tag.
 */
package jp.co.dradania.dic.CasioClubEXword.group.data;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.R;

/**
 * グループ一覧のリストビューアダプター
 *
 */
public class GroupListAdapter extends ArrayAdapter<GroupItem> implements View.OnClickListener {

	private Context mContext;

	/** レイアウト設定。*/
	private LayoutInflater mLayoutInflater = null;

	/** リソースIDを設定。*/
	private int mResource = 0;

	private GroupAdapterListener mListener;

	private List<GroupItem> mGroupList = null;

    public GroupListAdapter(Context context, int textViewResourceId, List<GroupItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = textViewResourceId;
		mGroupList = objects;

		// If the context does not implement the listener, clicks are ignored.
		if(context instanceof GroupAdapterListener){
			mListener = (GroupAdapterListener)context;
		}
	}

	@Override
    public int getCount() {
		// Reads the caller's list directly, so changes to it appear the next time the view
		// refreshes.
		return mGroupList.size();
	}

	@Override
    public GroupItem getItem(final int position) {
		return mGroupList.get(position);
	}

	@Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

		View view;

        // Inflate only when there is no recycled view to reuse.
        if (convertView == null) {
            view = mLayoutInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

		GroupItem item = getItem(position);

        TextView tvName = (TextView) view.findViewById(R.id.list_group_name);
        TextView tvDate = (TextView) view.findViewById(R.id.list_group_date);
        ImageView imageNew = (ImageView) view.findViewById(R.id.list_group_newmark_image);
		ImageView imageInfo = (ImageView) view.findViewById(R.id.list_group_info_image);

		tvName.setText(item.getName());
		// The date is shown as a four-digit year, month and day, separated by dots.
		tvDate.setText(DateFormat.format("yyyy.MM.dd", item.getReadDate()));
		if (item.getIsNew()) {
			imageNew.setVisibility(View.VISIBLE);
		}
		else {
			// Setting the mark explicitly either way matters because a recycled row may still show
			// the mark from an earlier item.
			imageNew.setVisibility(View.GONE);
		}

		imageInfo.setOnClickListener(this);
        view.setOnClickListener(this);   

        // Tags are reset on every bind so a recycled view reports its current item.
        imageInfo.setTag(item);
        view.setTag(item);

        return view;
	}

    @Override
    public void onClick(final View v) {
    	if (mListener!=null){
    		// The view id tells the listener whether the row or the info icon was tapped.
    		mListener.onClickListItem(v.getId(), (GroupItem)v.getTag());
    	}
    }

}
