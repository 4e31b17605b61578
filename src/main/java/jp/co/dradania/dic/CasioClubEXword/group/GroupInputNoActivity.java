/*
 * Collects a class number typed into four four-character boxes, checks it, and asks the server
 * whether that class exists before offering to join it. One text watcher serves all four boxes and
 * moves focus forward once a box is full. The finish button joins the boxes with hyphens and
 * checks the pattern. It then posts a group-info request, and on a usable answer offers
 * registration. Registration leads either to the nickname screen or, for a dummy terminal id, to a
 * QR reading guide. The shared mDoubleTap flag blocks repeat submissions until the dialog shown
 * for the current attempt is dismissed.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.ErrorManager;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.qr.QRActivity;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiParams;
import jp.co.dradania.dic.CasioClubEXword.webapi.ApiResult;
import jp.co.dradania.dic.CasioClubEXword.webapi.HttpPostTask;

public class GroupInputNoActivity extends GroupBaseActivity implements TextWatcher {
	
	/**
	 * Number of characters in one block; reaching it in boxes one to three moves focus to the next
	 * box.
	 */
	private final int GROUP_NO_MAX_LENGTH = 4;
	
	private EditText groupNo1;
	private EditText groupNo2;
	private EditText groupNo3;
	private EditText groupNo4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_input_no);
		setHeader(HeaderLogoType.LOGO_CANCEL, getResources().getString(R.string.GROUP_INPUT_NO_TITLE));
		putAppNameAnalytics("クラス番号入力");
		
		groupNo1 = (EditText)findViewById(R.id.group_input_no_edit1);
		groupNo2 = (EditText)findViewById(R.id.group_input_no_edit2);
		groupNo3 = (EditText)findViewById(R.id.group_input_no_edit3);
		groupNo4 = (EditText)findViewById(R.id.group_input_no_edit4);
		
		// The activity itself is the single watcher for all four boxes, so afterTextChanged works
		// out which box changed from which one has focus.
		groupNo1.addTextChangedListener(this);
		groupNo2.addTextChangedListener(this);
		groupNo3.addTextChangedListener(this);
		groupNo4.addTextChangedListener(this);
	}
	
	@Override
	protected void onResume() {
		DebugLog.d();
		super.onResume();
	}

	@Override
	protected void onPause() {
		DebugLog.d();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.d();
		super.onDestroy();
	}
	
	//--------------------------------------------------------------------------------------
	// ボタンイベント
	//--------------------------------------------------------------------------------------
	/**
	 * キャンセルボタン押下
	 * @param view
	 */
	public void onClickCancel(View view) {
		DebugLog.d();
		// Cancel behaves exactly like tapping the header logo, passing no view.
		onClickHeaderLogo(null);
	}
	
	//--------------------------------------------------------------------------------------
	// テキスト変更イベント
	//--------------------------------------------------------------------------------------
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().length() >= 0) {
	        boolean isNotFix = false;
	        // Any span carrying the composing flag means the input method still holds unconfirmed
	        // text, so focus must not jump away mid-conversion.
	        Object[] spans = s.getSpans(0, s.length(), Object.class);
	        if (spans != null) {
	            for (Object o : spans) {
	                int spanFlags = s.getSpanFlags(o);

	                if ((spanFlags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
	                    isNotFix = true; // 未確定の場合、変換中の文字が残っている状態
	                }
	            }
	        }
	        
	        // Only confirmed text can advance focus. For example, typing a fourth character into
	        // the first box moves focus to the second box.
	        if (!isNotFix)  {
				// The fourth box has no branch because there is no box after it.
				if (groupNo1.isFocused()) {
		        	if (groupNo1.length() >= GROUP_NO_MAX_LENGTH) {
		        		groupNo2.requestFocus();
		        	}
		        }
		        else if (groupNo2.isFocused()) {
		        	if (groupNo2.length() >= GROUP_NO_MAX_LENGTH) {
		        		groupNo3.requestFocus();
		        	}
		        }
				else if (groupNo3.isFocused()) {
		        	if (groupNo3.length() >= GROUP_NO_MAX_LENGTH) {
		        		groupNo4.requestFocus();
		        	}
		        }
	        }
		}
	}
	
	/**
	 * 完了ボタン押下
	 * @param view
	 */
	public void onClickFinish(View view) {
		DebugLog.d();
		
		// ２重起動抑止
		if (mDoubleTap) {
			return;
		}
		mDoubleTap = true;
		
		// These locals shadow the fields of the same names; the views are the same four boxes
		// looked up again.
		EditText groupNoEdit1 = (EditText)findViewById(R.id.group_input_no_edit1);
		EditText groupNoEdit2 = (EditText)findViewById(R.id.group_input_no_edit2);
		EditText groupNoEdit3 = (EditText)findViewById(R.id.group_input_no_edit3);
		EditText groupNoEdit4 = (EditText)findViewById(R.id.group_input_no_edit4);
		
		String groupNo1 = groupNoEdit1.getText().toString();
		String groupNo2 = groupNoEdit2.getText().toString();
		String groupNo3 = groupNoEdit3.getText().toString();
		String groupNo4 = groupNoEdit4.getText().toString();
		
		// Any empty block stops submission with a required-input dialog.
		if (TextUtils.isEmpty(groupNo1) || TextUtils.isEmpty(groupNo2) || TextUtils.isEmpty(groupNo3) || TextUtils.isEmpty(groupNo4)) {
			putAppNameAnalytics("必須入力エラーMSG（クラス番号入力）");
			mMsgDialog = showDialog(getResources().getString(R.string.GROUP_DLG_NO_INPUT), null,
					DialogBtnType.BTN_1, getResources().getString(R.string.OK),
					null, null, null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mMsgDialog = null;
							mDoubleTap = false;
						}
					});
		}
		else {
			// For example, blocks ABCD, 1234, EFGH and 5678 become ABCD-1234-EFGH-5678, the form
			// sent to the server.
			String groupNo = groupNo1+"-"+groupNo2+"-"+groupNo3+"-"+groupNo4;
			
			// 判定用正規表現パターンコンパイル
			Pattern p = Pattern.compile("^[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}");
			// matcherにパターンと比較する文字列を指定
			Matcher m = p.matcher(groupNo);
			
			if(!m.find()) {
				mMsgDialog = showDialog(getResources().getString(R.string.GROUP_INPUT_NO_NOT_FOUND_TITLE), getResources().getString(R.string.GROUP_INPUT_NO_NOT_FOUND_MSG),
						DialogBtnType.BTN_1, getResources().getString(R.string.OK),
						null, null, null,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								mMsgDialog = null;
								mDoubleTap = false;
							}
						});
			}
			else {
				// The request carries the country type, the stored app id and terminal id, and a
				// group item holding only the joined number.
				ApiParams params = new ApiParams();
				params.setCountryType(getCountryTypeBase());
				String appid = Pref.getPtrf(this).getAppliId();
				String terminalId = Pref.getPtrf(this).getTerminalId();
				// パラメータにセット
				params.setAppliId(appid);
				params.setTerminalId(terminalId);
				
				// mGroupItem is kept on the activity so the later dialog and the next screens can
				// receive the same object.
				mGroupItem = new GroupItem();
				mGroupItem.setNumber(groupNo);
				
				params.setGroupItem(mGroupItem);
				mTask = new HttpPostTask(this, HttpPostTask.API_TYPE.API_GET_GROUP_INFO_LIST, params, true) {
					@Override
					protected void onPostExecute(ApiResult apiResult) {
						super.onPostExecute(apiResult);
						// Clears the shared task reference once the request has finished.
						mTask = null;
						
						if (apiResult.getResult()) {
							DebugLog.d("成功しました。");
							
							// Only the first item of the returned list is read; a successful
							// result is expected to contain at least one.
							GroupItem item = (GroupItem)apiResult.getGroupItemList().get(0);
							
							// A class the server reports as disabled is treated the same as an
							// unknown number.
							if (item.getIsEnabled() == false) {
								putAppNameAnalytics("クラス確認エラーMSG（存在/番号入力）");
								mMsgDialog = showDialog(getResources().getString(R.string.GROUP_INPUT_NO_NOT_FOUND_TITLE), getResources().getString(R.string.GROUP_INPUT_NO_NOT_FOUND_MSG),
										DialogBtnType.BTN_1, getResources().getString(R.string.OK),
										null, null, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												mMsgDialog = null;
												mDoubleTap = false;
											}
										});
							}
							else {
								putAppNameAnalytics("クラスメンバ登録確認MSG（番号入力）");
								// Copies the name and permission limit from the server item into
								// mGroupItem, so the next screen gets them along with the typed
								// number.
								mGroupItem.setName(item.getName());
								mGroupItem.setPermissionLimit(item.getPermissionLimit());
								
								mMsgDialog = showDialog(getResources().getString(R.string.GROUP_INPUT_NO_FOUND_TITLE), item.getName(),
										DialogBtnType.BTN_2, getResources().getString(R.string.GROUP_BTN_REG),
										getResources().getString(R.string.GROUP_BTN_CANCEL),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The terminal id is read again at tap time, and a
												// dummy id routes to QR reading instead of nickname
												// entry.
												String terminalId = Pref.getPtrf(context).getTerminalId();
												boolean isDummyTerminalId = checkDummyTerminalId(terminalId);
												
												if (isDummyTerminalId) {
													showQRReadGuide();
												}
												else {
													// Opens nickname entry with the number-input action,
													// registration type 2 and the filled group item.
													Intent intent = new Intent(context, GroupNicknameActivity.class);
													intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_NO_INPUT);
													intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_2);
													intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
													nextActivityRightToLeft(intent, true);
												}
											}
										}, null,
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												mMsgDialog = null;
												mDoubleTap = false;
											}
										});
							}
						}
						else {
							DebugLog.d("失敗しました。");

							// The message text comes from the result status. Analytics below
							// separates timeouts from all other failures.
							mMsgDialog = showDialog(getResources().getString(R.string.GROUP_INPUT_NO_NOT_FOUND_TITLE), ErrorManager.getErrorMessage(context, apiResult.getResultStatus()),
									DialogBtnType.BTN_1, getResources().getString(R.string.OK),
									null, null, null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											mMsgDialog = null;
											mDoubleTap = false;
										}
									});
							
							if (apiResult.getResultStatus().equals(ErrorManager.ERR_API_TIMEOUT)) {
								putAppNameAnalytics("クラス確認エラーMSG（タイムアウト）");
							}
							else {
								putAppNameAnalytics("クラス確認エラーMSG（その他）");
							}
						}
					}
				};
				mTask.execute();
			}
		}
	}
	
	/**
	 * QRガイドダイアログ表示
	 */
	private void showQRReadGuide() {
		putAppNameAnalytics("辞書QR読取りガイドMSG");
		// Explains QR reading first; the QR screen opens only after this dialog is dismissed.
		mMsgDialog = showDialog(getResources().getString(R.string.QR_DLG_READ_GUIDE_TITLE), null,
				DialogBtnType.BTN_1, getResources().getString(R.string.OK),
				null, null, null,
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mMsgDialog = null;
						// Passes the same action, registration type and group item that the
						// nickname path uses, so the QR screen can continue the same registration.
						Intent intent = new Intent(context, QRActivity.class);
						intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_GROUP_NO_INPUT);
						intent.putExtra(Const.EXTRA_KEY_NICKNAME_REG_TYPE, Const.EXTRA_DATA_NICKNAME_REG_TYPE_2);
						intent.putExtra(Const.EXTRA_KEY_GROUP_ITEM, mGroupItem);
						nextActivityRightToLeft(intent, true);
					}
				});
	}
	
}
