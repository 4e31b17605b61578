/*
 * Collects a user profile made of an occupation and, depending on it, a school and school grade or
 * a business type, each chosen from a spinner. The intent's action extra picks the mode: register
 * starts from an unset occupation, while edit preloads the positions kept in Pref. Occupation and
 * school selections reach onItemSelected, which shows or hides the dependent spinner rows and
 * rebuilds their adapters, and positions and row visibilities survive recreation through the
 * instance-state bundle. The finish button checks completeness with isFinish and asks for
 * confirmation, then setPrefData writes the positions and the screen either restarts
 * SplashActivity (register) or shows a completion dialog that closes it (edit).
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.common.CustomSpinnerAdapter;
import jp.co.dradania.dic.CasioClubEXword.common.DebugLog;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.common.UserInfoUtil;

/**
 * Serves as the item-selected listener for all four spinners; onItemSelected tells them apart by
 * the parent view's id.
 */
public class UserInfoActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Guards against repeated actions: set true when back, the header logo or the finish button is
     * handled, and set false again only by the dismiss listeners of the confirmation and shortage
     * dialogs, so after a back press or logo tap it stays true.
     */
    public boolean double_tap  = false;

    /**
     * Bundle keys for the selected positions of the four spinners, written in onSaveInstanceState
     * and read back in onRestoreInstanceState.
     */
    private final String KEY_OCCUPATION_SPINNER_POS        = "KEY_OCCUPATION_SPINNER_POS";
    private final String KEY_SCHOOL_SPINNER_POS            = "KEY_SCHOOL_SPINNER_POS";
    private final String KEY_SCHOOL_GRADE_SPINNER_POS      = "KEY_SCHOOL_GRADE_SPINNER_POS";
    private final String KEY_BUSINESS_SPINNER_POS          = "KEY_BUSINESS_SPINNER_POS";
    /**
     * Bundle keys for visibility values, which are taken from the LinearLayout rows that wrap the
     * spinners, not from the spinners themselves.
     */
    private final String KEY_SCHOOL_SPINNER_VISIBILITY     = "KEY_SCHOOL_SPINNER_VISIBILITY";
    private final String KEY_SCHOOL_GRADE_SPINNER_VISIBILITY     = "KEY_SCHOOL_GRADE_SPINNER_VISIBILITY";
    private final String KEY_BUSINESS_SPINNER_VISIBILITY     = "KEY_BUSINESS_SPINNER_VISIBILITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DebugLog.d("開始");

        super.onCreate(savedInstanceState);

        // The layout must be in place before setHeader and the spinner helpers below look up their
        // views.
        setContentView(R.layout.activity_user_info);

        // ヘッダの設定
        setHeader(HeaderLogoType.LOGO_BACK, getResources().getString(R.string.USER_INFO_TITLE));

        //遷移元判断
        if (getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_USER_REGISTER) {
            // Register mode sets up only the occupation spinner here; the school, grade and
            // business rows are not touched by this branch.
            DebugLog.d("ユーザー情報登録");
            putAppNameAnalytics("ユーザ情報登録");
            //職業初期化
            setOccupationSpinner(0, true);
        } else {
            // Edit mode lets the stored occupation decide which dependent rows are shown, and each
            // shown spinner is preselected with its stored position.
            DebugLog.d("ユーザー情報編集");
            putAppNameAnalytics("ユーザ情報編集");
            // 職業スピナー設定
            int occupation = Pref.getPtrf(this).getOccupation();
            // The occupation listener is detached while the stored position is applied, so the
            // switch below configures the dependent rows itself.
            setOccupationSpinner(occupation, false);
            // 職業毎の追加のスピナー設定
            switch (occupation) {
                // Occupation 0 (nothing chosen) needs no extra detail, so all dependent rows are
                // hidden, as onItemSelected also does for 0 and 3.
                case 0:
                    setSchoolSpinner(View.GONE, 0, false);
                    setSchoolGradeSpinner(View.GONE, 0);
                    setBusinessSpinner(View.GONE, 0);
                    break;
                //職種スピナーを表示
                case 2:
                    setSchoolSpinner(View.GONE, 0, false);
                    setSchoolGradeSpinner(View.GONE, 0);
                    setBusinessSpinner(View.VISIBLE, Pref.getPtrf(this).getBusiness());
                    break;
                case 3:
                    setSchoolSpinner(View.GONE, 0, false);
                    setSchoolGradeSpinner(View.GONE, 0);
                    setBusinessSpinner(View.GONE, 0);
                    break;
                //学校スピナーを表示
                case 1:
                    //学校選択スピナーの設定
                    int school_pos = Pref.getPtrf(this).getSchool();
                    // The school spinner must be set before the grade spinner, because
                    // setSchoolGradeSpinner reads the school spinner's current position to choose
                    // the grade list.
                    setSchoolSpinner(View.VISIBLE, school_pos, false);
                    if (UserInfoUtil.isSchoolOther(school_pos)) {
                        //その他の学校では学年なし
                        setSchoolGradeSpinner(View.GONE, 0);
                        setBusinessSpinner(View.GONE, 0);
                    } else {
                        //学年スピナーを表示
                        setSchoolGradeSpinner(View.VISIBLE, Pref.getPtrf(this).getSchoolGrade());
                        setBusinessSpinner(View.GONE, 0);
                    }
                    break;
                // A stored occupation outside 0 to 3 leaves the dependent rows as the layout
                // defines them.
                default:
                    break;
            }
        }
        DebugLog.d("終了");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves what is on screen, not what is in Pref, so choices made but not yet confirmed
        // survive recreation; positions are read from every spinner, including those in hidden
        // rows.
        super.onSaveInstanceState(outState);

        // 各スピナーのインスランスを取得
        Spinner occupation_spinner = (Spinner) findViewById(R.id.user_info_occupation_spinner);
        Spinner school_spinner = (Spinner) findViewById(R.id.user_info_school_spinner);
        Spinner school_grade_spinner = (Spinner) findViewById(R.id.user_info_school_grade_spinner);
        Spinner business_spinner = (Spinner) findViewById(R.id.user_info_business_spinner);
        LinearLayout ll_school = (LinearLayout) findViewById(R.id.user_info_school_layout);
        LinearLayout ll_school_grade = (LinearLayout) findViewById(R.id.user_info_school_grade_layout);
        LinearLayout ll_business = (LinearLayout) findViewById(R.id.user_info_business_layout);
        // 各スピナーの選択位置
        int occupation_pos = occupation_spinner.getSelectedItemPosition();
        int school_pos = school_spinner.getSelectedItemPosition();
        int school_grade_pos = school_grade_spinner.getSelectedItemPosition();
        int business_pos = business_spinner.getSelectedItemPosition();

        // 各スピナーの選択値を保存
        outState.putInt(KEY_OCCUPATION_SPINNER_POS, occupation_pos);
        outState.putInt(KEY_SCHOOL_SPINNER_POS, school_pos);
        outState.putInt(KEY_SCHOOL_GRADE_SPINNER_POS, school_grade_pos);
        outState.putInt(KEY_BUSINESS_SPINNER_POS, business_pos);
        // スピナーの表示・非表示値を保存
        outState.putInt(KEY_SCHOOL_SPINNER_VISIBILITY, ll_school.getVisibility());
        outState.putInt(KEY_SCHOOL_GRADE_SPINNER_VISIBILITY, ll_school_grade.getVisibility());
        outState.putInt(KEY_BUSINESS_SPINNER_VISIBILITY, ll_business.getVisibility());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the values restored here replace the blank or Pref-based setup
        // done there.
        super.onRestoreInstanceState(savedInstanceState);

        // 前回の選択位置を読み込む
        setOccupationSpinner(savedInstanceState.getInt(KEY_OCCUPATION_SPINNER_POS, 0), false);


        // 各スピナーの表示・非表示値を読み込み
        int school_visibility = savedInstanceState.getInt(KEY_SCHOOL_SPINNER_VISIBILITY, 0);
        int school_grade_visibility = savedInstanceState.getInt(KEY_SCHOOL_GRADE_SPINNER_VISIBILITY, 0);
        int business_visibility = savedInstanceState.getInt(KEY_BUSINESS_SPINNER_VISIBILITY, 0);
        // 各スピナーの選択位置を読み込み
        int school_pos = savedInstanceState.getInt(KEY_SCHOOL_SPINNER_POS, 0);
        int school_grade_pos = savedInstanceState.getInt(KEY_SCHOOL_GRADE_SPINNER_POS, 0);
        int business_pos = savedInstanceState.getInt(KEY_BUSINESS_SPINNER_POS, 0);
        // 各スピナーに前回の状態を設定
        setSchoolSpinner(school_visibility, school_pos, false);
        setSchoolGradeSpinner(school_grade_visibility, school_grade_pos);
        setBusinessSpinner(business_visibility, business_pos);
    }

    /**
     * 職業スピナーの設定
     *
     * @param pos 選択位置
     * @param useSelectAction selectイベントの利用可否
     */
    private void setOccupationSpinner(int pos, boolean useSelectAction) {
        // Builds a new occupation adapter from arrays_occupation on every call; the listener is
        // not attached while setSelection runs and is set back to this activity afterwards, and
        // useSelectAction is passed as the second argument of Spinner.setSelection(int, boolean).
        Spinner spinner = (Spinner) findViewById(R.id.user_info_occupation_spinner);

        String[] strArray = getResources().getStringArray(R.array.arrays_occupation);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(pos, useSelectAction);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * 学校スピナーの設定
     *
     * @param visibility スピナーの表示フラグ
     * @param pos 選択位置
     * @param useSelectAction selectイベントの利用可否
     */
    private void setSchoolSpinner(int visibility, int pos, boolean useSelectAction) {
        Spinner school_spinner = (Spinner) findViewById(R.id.user_info_school_spinner);
        LinearLayout ll = (LinearLayout) findViewById(R.id.user_info_school_layout);
        // Visibility is applied first; when GONE the spinner keeps whatever adapter and selection
        // it had, and isFinish and setPrefData still read that position.
        ll.setVisibility(visibility);
        if (visibility != View.GONE) {
            String[] strArray = getResources().getStringArray(R.array.arrays_school);
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            school_spinner.setAdapter(adapter);
            school_spinner.setOnItemSelectedListener(null);
            // Position 0 needs no call because a spinner given a non-empty adapter already starts
            // at its first item.
            if (pos != 0) {
                school_spinner.setSelection(pos, useSelectAction);
            }
            school_spinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * 学年スピナーの設定
     *
     * @param visibility スピナーの表示フラグ
     * @param pos 選択位置
     */
    private void setSchoolGradeSpinner(int visibility, int pos) {
        // The grade list depends on the school spinner's current selection: position 1 loads
        // arrays_grade6, 2 or 3 loads arrays_grade3, and 4 to 7 loads arrays_grade4, so a school
        // at position 5 gets the four-grade list.
        Spinner school_grade_spinner = (Spinner) findViewById(R.id.user_info_school_grade_spinner);
        LinearLayout ll = (LinearLayout) findViewById(R.id.user_info_school_grade_layout);
        ll.setVisibility(visibility);
        if (visibility != View.GONE) {
            //学校情報に応じて切り替える
            Spinner school_spinner = (Spinner) findViewById(R.id.user_info_school_spinner);
            CustomSpinnerAdapter adapter;
            switch (school_spinner.getSelectedItemPosition()) {

                case 1:
                    //6学年
                    String[] strArray = getResources().getStringArray(R.array.arrays_grade6);
                    adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray);
                    break;
                case 2:
                case 3:
                    //3学年
                    String[] strArray2 = getResources().getStringArray(R.array.arrays_grade3);
                    adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray2);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    //4学年
                    String[] strArray3 = getResources().getStringArray(R.array.arrays_grade4);
                    adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray3);
                    break;
                // For school position 0 or anything above 7 the method returns with the row's
                // visibility already changed but the grade adapter, selection and listener left as
                // they were.
                default:
                    return;
            }
            //アダプタセット
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            school_grade_spinner.setAdapter(adapter);
            school_grade_spinner.setOnItemSelectedListener(null);
            // Unlike the school spinner, position 0 is applied here as well, using the
            // one-argument setSelection.
            school_grade_spinner.setSelection(pos);
            school_grade_spinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * 職種スピナーの設定
     *
     * @param visibility スピナーの表示フラグ
     * @param pos 選択位置
     */
    private void setBusinessSpinner(int visibility, int pos) {
        // Loads arrays_business each time the row is shown and applies pos with the listener
        // detached; later user picks on this spinner reach onItemSelected but match no case there.
        Spinner spinner = (Spinner) findViewById(R.id.user_info_business_spinner);
        LinearLayout ll = (LinearLayout) findViewById(R.id.user_info_business_layout);
        ll.setVisibility(visibility);
        if (visibility != View.GONE) {
            String[] strArray = getResources().getStringArray(R.array.arrays_business);
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.spinner_item_layout, strArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(pos);
            spinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * 入力情報が十分かチェック
     *
     * @return true 入力情報が十分, false 不十分
     */
    private boolean isFinish() {
        // Position 0 in every spinner counts as not chosen. Occupation 1 needs a school and,
        // unless isSchoolOther is true for it, a grade; 2 needs a business; 3 needs nothing more.
        // For example occupation 1, school 3, grade 0 gives false, and the same with grade 2 gives
        // true.
        boolean result = false;
        // 各スピナーのインスランスを取得
        Spinner occupation_spinner = (Spinner) findViewById(R.id.user_info_occupation_spinner);
        Spinner school_spinner = (Spinner) findViewById(R.id.user_info_school_spinner);
        Spinner school_grade_spinner = (Spinner) findViewById(R.id.user_info_school_grade_spinner);
        Spinner business_spinner = (Spinner) findViewById(R.id.user_info_business_spinner);
        // 各スピナーの選択位置
        int occupation_pos = occupation_spinner.getSelectedItemPosition();
        int school_pos = school_spinner.getSelectedItemPosition();
        int school_grade_pos = school_grade_spinner.getSelectedItemPosition();
        int business_pos = business_spinner.getSelectedItemPosition();

        // 選択状況をチェックしチェックOKならtrue
        switch (occupation_pos) {
            // Occupation 0 and any unknown position leave result false, so the shortage dialog is
            // shown.
            case 0:
            default:
                //なにも選択されていないならfalse
                break;
            case 1:
                if (school_pos != 0) {
                    //その他の学校は学年不要
                    if (UserInfoUtil.isSchoolOther(school_pos)) {
                        result = true;
                        //学年が選択されているかチェック
                    } else if (school_grade_pos != 0) {
                        result = true;
                    }
                }
                break;
            case 2:
                //職種が選択されているかチェック
                if (business_pos != 0) {
                    result = true;
                }
                break;
            // Occupation 3 is complete as soon as it is chosen, since no dependent row is shown
            // for it.
            case 3:
                result = true;
        }
        return result;
    }

    /**
     * 選択されたデータをプリファレンスに登録
     */
    private void setPrefData() {
        // 各スピナーのインスランスを取得
        Spinner occupation_spinner = (Spinner) findViewById(R.id.user_info_occupation_spinner);
        Spinner school_spinner = (Spinner) findViewById(R.id.user_info_school_spinner);
        Spinner school_grade_spinner = (Spinner) findViewById(R.id.user_info_school_grade_spinner);
        Spinner business_spinner = (Spinner) findViewById(R.id.user_info_business_spinner);
        // 各スピナーの選択位置
        int occupation_pos = occupation_spinner.getSelectedItemPosition();
        int school_pos = school_spinner.getSelectedItemPosition();
        int school_grade_pos = school_grade_spinner.getSelectedItemPosition();
        int business_pos = business_spinner.getSelectedItemPosition();

        // Writes the occupation plus the fields it uses and resets the unrelated ones to 0, so
        // school or business values from an earlier profile do not remain. It is called only from
        // the confirmation dialog, which onClickFinish shows only after isFinish returns true.
        Pref.getPtrf(this).setOccupation(occupation_pos);

        switch (occupation_pos) {
            case 1:
                Pref.getPtrf(this).setSchool(school_pos);
                // For a school counted as other, grade 0 is stored even if the hidden grade
                // spinner still holds a non-zero position.
                if (UserInfoUtil.isSchoolOther(school_pos)) {
                    Pref.getPtrf(this).setSchoolGrade(0);
                } else {
                    Pref.getPtrf(this).setSchoolGrade(school_grade_pos);
                }
                Pref.getPtrf(this).setBusiness(0);
                break;
            case 2:
                Pref.getPtrf(this).setSchool(0);
                Pref.getPtrf(this).setSchoolGrade(0);
                Pref.getPtrf(this).setBusiness(business_pos);
                break;
            case 3:
                Pref.getPtrf(this).setSchool(0);
                Pref.getPtrf(this).setSchoolGrade(0);
                Pref.getPtrf(this).setBusiness(0);
        }

        // Only register mode marks the agreement and stores the user year computed below.
        if ((getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0)) == Const.EXTRA_DATA_ACTION_USER_REGISTER) {
            //登録時はここで同意にしておく
            Pref.getPtrf(this).setAgreement(true);
            //月を取得
            int month  = Calendar.getInstance().get(Calendar.MONTH);
            //年を取得
            int year  = Calendar.getInstance().get(Calendar.YEAR);
            //JPは1月-3月、CNは1月-8月なら前年とする
            //月の範囲は「0から始まる0月-11月」になることに注意。2なら3月
            if ((Const.isProductJP() && 0 <= month && month <= 2) || (Const.isProductCN() && 0 <= month && month <= 7)) {
                // Calendar.MONTH is zero-based. In a JP build in February month is 1, inside 0 to
                // 2, so the stored year is the current year minus one; in a CN build August is
                // month 7 and also shifts, while September (8) keeps the current year.
                year = year - 1;
            }
            //プリファレンス登録
            Pref.getPtrf(this).setCofirmUserYear(year);
        }
    }

    /**
     * 選択値をセットしたときの処理
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 項目の選択時の動作
        int spinner_id = parent.getId();
        // Only the occupation and school spinners are handled; selections on the grade and
        // business spinners change nothing here.
        switch (spinner_id) {
            case R.id.user_info_occupation_spinner:
                //職業情報
                switch (position) {
                    // A student occupation shows the school row with a fresh list at position 0;
                    // the grade row stays hidden until a school is chosen.
                    case 1:
                        //学校選択スピナーの設定
                        setSchoolSpinner(View.VISIBLE, 0, true);
                        //学年は学校選択後に表示
                        setSchoolGradeSpinner(View.GONE, 0);
                        //会社はなし
                        setBusinessSpinner(View.GONE, 0);
                        break;
                    case 2:
                        // The business row is shown with a new adapter at position 0, so any
                        // earlier business choice on screen is reset.
                        setSchoolSpinner(View.GONE, 0, true);
                        setSchoolGradeSpinner(View.GONE, 0);
                        //職種選択スピナーの設定
                        setBusinessSpinner(View.VISIBLE, 0);
                        break;
                    // Both nothing chosen (0) and occupation 3 hide every dependent row; other
                    // positions fall through and change nothing.
                    case 0:
                    case 3:
                        //学校はなし
                        setSchoolSpinner(View.GONE, 0, true);
                        //学年もなし
                        setSchoolGradeSpinner(View.GONE, 0);
                        //会社もなし
                        setBusinessSpinner(View.GONE, 0);
                        break;
                }
                break;
            case R.id.user_info_school_spinner:
                //学校が選択され、その他でなければ学年を表示
                if (position != 0 && !UserInfoUtil.isSchoolOther(position)) {
                    setSchoolGradeSpinner(View.VISIBLE, 0);
                } else {
                    //未選択またはその他
                    setSchoolGradeSpinner(View.GONE, 0);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }

    /**
     * Android端末キーイベント処理
     *
     * @param event Android端末キーイベント
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the release of the back key is consumed: the first one closes the screen with a
        // right-slide transition, and later ones are swallowed while double_tap is true. Every
        // other key event returns false.
        boolean result = true;

        // KEYCODE_BACK
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (!double_tap) {
                double_tap = true;
                DebugLog.d("KEYCODE_BACK");

                finish();

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * ヘッダのタイトルアイコンクリックイベント処理
     *
     * @param view タップされたView
     */
    @Override
    public void onClickHeaderLogo(View view) {
        // Same close path as the back key, guarded by the same flag so only the first tap finishes
        // the activity.
        if (!double_tap) {
            double_tap = true;
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * 登録/編集完了 ボタンのタップ処理
     * @param view 選択したView
     */
    public void onClickFinish(View view) {
        // The flag is set before validation so further taps are ignored until the shortage or
        // confirmation dialog is dismissed, since both dismiss listeners set it back to false.
        if (!double_tap) {
            DebugLog.d("開始");

            double_tap = true;

            if (!isFinish()) {
                //入力情報が不足
                dispNotFinishMsg();
            } else {
                //入力情報が十分

                //レイアウト設定
                LayoutInflater inflater = LayoutInflater.from(this.context);
                // Inflates the shared two-line dialog layout; the second text line is filled and
                // made visible only in register mode.
                View layout = inflater.inflate(R.layout.dialog_simple_ok_ng, (ViewGroup) findViewById(R.id.layout_root));
                //タイトル
                TextView text = (TextView) layout.findViewById(R.id.textViewDlgComment);
                TextView text2 = (TextView) layout.findViewById(R.id.textViewDlgComment2);

                //ダイアログ初期化
                final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);

                //遷移元
                if (getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_USER_REGISTER) {
                    //登録
                    text.setText(R.string.USER_INFO_FINISH_REGISTRATION_DLG_TITLE);
                    //登録のみメッセージを追加
                    text2.setText(R.string.USER_INFO_FINISH_REGISTRATION_DLG_MSG);
                    text2.setVisibility(View.VISIBLE);
                } else {
                    //編集
                    text.setText(R.string.USER_INFO_FINISH_EDITING_DLG_MSG);
                }
                //ダイアログ設定
                alert_dialog.setView(layout);
                //はいボタン
                alert_dialog.setPositiveButton(getResources().getString(R.string.YES),
                        new DialogInterface.OnClickListener() {
                            // Pref is written before the mode check, so both register and edit
                            // save the choices. Register then finishes this screen and starts
                            // SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and the same register
                            // action extra this screen received.
                            public void onClick(DialogInterface dialog, int which) {
                                //プリファレンスに格納
                                setPrefData();
                                //登録
                                if ((getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0)) == Const.EXTRA_DATA_ACTION_USER_REGISTER) {

                                    //この画面を閉じてSplashActivityへ遷移
                                    UserInfoActivity.this.finish();

                                    final Intent intent = new Intent(context, SplashActivity.class);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    intent.putExtra(Const.EXTRA_KEY_ACTION, Const.EXTRA_DATA_ACTION_USER_REGISTER);
                                    startActivity(intent);
                                }
                                //編集
                                else {
                                    //完了メッセージ
                                    dispFinishedUpdateMessage();
                                }
                            }
                        }
                );
                //いいえボタン
                alert_dialog.setNegativeButton(
                        getResources().getString(R.string.NO), null
                );
                // The dismiss listener is attached after show(); the dialog closing by YES, NO or
                // the back key resets double_tap so the finish button works again.
                final AlertDialog dialog = alert_dialog.show();

                if (getIntent().getIntExtra(Const.EXTRA_KEY_ACTION, 0) == Const.EXTRA_DATA_ACTION_USER_REGISTER) {
                    //登録確認MSG
                    putAppNameAnalytics("ユーザ情報登録確認MSG");
                } else {
                    //編集確認MSG
                    putAppNameAnalytics("ユーザ情報編集確認MSG");
                }

                dialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                DebugLog.d();

                                double_tap = false;
                            }
                        }
                );
                // ダイアログ領域外タップによるダイアログクローズを抑制
                dialog.setCanceledOnTouchOutside(false);

                DebugLog.d("終了");
            }
        }
    }

    /**
     * 編集完了メッセージ表示
     */
    private void dispFinishedUpdateMessage() {
        //レイアウト設定
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Shown after an edit has been saved; the OK button has no handler of its own, so any way
        // of closing the dialog reaches the dismiss listener, which finishes the activity.
        View layout = inflater.inflate(R.layout.dialog_simple_ok_ng, (ViewGroup) findViewById(R.id.layout_root));
        //タイトル
        TextView text = (TextView) layout.findViewById(R.id.textViewDlgComment);

        //ダイアログ初期化
        final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);

        text.setText(R.string.USER_INFO_FINISHED_EDITING_DLG_MSG);
        alert_dialog.setView(layout);
        //OKボタン
        alert_dialog.setPositiveButton(getResources().getString(R.string.OK), null
        );
        final AlertDialog dialog = alert_dialog.show();

        //編集完了MSG
        putAppNameAnalytics("ユーザ情報編集完了MSG");

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        UserInfoActivity.this.finish();
                        // The exit animation slides the opposite way from the back-key and
                        // header-logo paths.
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
        );
        // ダイアログ領域外タップによるダイアログクローズを抑制
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 不足メッセージ演出
     */
    private void dispNotFinishMsg() {
        //レイアウト設定
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Tells the user the selection is incomplete; dismissing it only clears double_tap and
        // leaves the spinners unchanged so the user can carry on choosing.
        View layout = inflater.inflate(R.layout.dialog_simple_ok_ng, (ViewGroup) findViewById(R.id.layout_root));
        //タイトル
        TextView text = (TextView) layout.findViewById(R.id.textViewDlgComment);
        text.setText(R.string.USER_INFO_FINISH_FAIL_DLG_MSG);

        //ダイアログ初期化
        final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);
        alert_dialog.setView(layout);
        //OKボタン
        alert_dialog.setPositiveButton(getResources().getString(R.string.OK), null
        );
        final AlertDialog dialog = alert_dialog.show();

        //未選択エラーMSG
        putAppNameAnalytics("ユーザ情報登録未選択エラーMSG");

        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        DebugLog.d();

                        double_tap = false;
                    }
                }
        );
        // ダイアログ領域外タップによるダイアログクローズを抑制
        dialog.setCanceledOnTouchOutside(false);

        DebugLog.d("終了");
    }

    /**
     * アクティビティポーズイベント
     */
    @Override
    protected void onPause() {
        // This and the following lifecycle overrides only log and then call the superclass.
        DebugLog.d();

        super.onPause();
    }

    /**
     * アクティビティレジュームイベント
     */
    @Override
    protected void onResume() {
        DebugLog.d();

        super.onResume();
    }

    /**
     * アクティビティデストロイイベント
     */
    @Override
    protected void onDestroy() {
        DebugLog.d();

        super.onDestroy();
    }
}
