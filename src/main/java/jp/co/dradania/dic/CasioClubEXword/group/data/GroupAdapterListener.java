/*
 * Callback through which the group list reports a tapped view and its item.
 */
package jp.co.dradania.dic.CasioClubEXword.group.data;

/**
 * グループ一覧リストのリスナー
 *
 */
public interface GroupAdapterListener {
	public void onClickListItem(int viewId, final GroupItem item);
}
