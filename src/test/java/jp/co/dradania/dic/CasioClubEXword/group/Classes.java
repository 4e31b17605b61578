package jp.co.dradania.dic.CasioClubEXword.group;

import static jp.co.dradania.dic.CasioClubEXword.Screens.call;
import static jp.co.dradania.dic.CasioClubEXword.Screens.closeDialogs;
import static jp.co.dradania.dic.CasioClubEXword.Screens.launchTop;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.TopActivity;
import jp.co.dradania.dic.CasioClubEXword.common.DBOpenHelper;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItemDao;

/** The class screens as a user reaches them from the top screen, and the rows they leave. */
public final class Classes {

    private Classes() {
    }

    /** Top's Class button: the class list after the sync. */
    public static GroupTopActivity openClassList() {
        TopActivity top = launchTop();
        closeDialogs();
        tap(top, R.id.top_group_layout);
        return next(GroupTopActivity.class);
    }

    /** Creates a class through the + button; the member dialog is left open. */
    public static GroupRegisterActivity createClass(String name) {
        GroupTopActivity list = openClassList();
        tap(list, R.id.header_plus);
        GroupRegisterActivity register = next(GroupRegisterActivity.class);
        ((EditText) register.findViewById(R.id.group_register_name_edit)).setText(name);
        tapText(register, R.string.GROUP_BTN_CREATE);
        return register;
    }

    /** A class another device created at the service: its group_no, access_key and create_code. */
    public static JSONObject otherDevicesClass(String name) throws Exception {
        return call("update_group", "terminal_id", "OTHER-DEVICE", "appli_id", "other", "version", "1",
                "country_type", "cn", "processing_type", "1", "group_name", name, "permission_limit", "1");
    }

    /** Types the number into the four blocks of the join-by-number screen and finishes. */
    public static void enterNumber(GroupInputNoActivity input, String number) {
        String[] blocks = (number + "---").split("-", -1);
        int[] edits = {R.id.group_input_no_edit1, R.id.group_input_no_edit2, R.id.group_input_no_edit3, R.id.group_input_no_edit4};
        for (int i = 0; i < edits.length; i++) {
            ((EditText) input.findViewById(edits[i])).setText(blocks[i]);
        }
        tapText(input, R.string.GROUP_BTN_FINISH);
    }

    /** Joins a class by its number up to the nickname screen. */
    public static GroupNicknameActivity joinByNumber(String number) {
        GroupTopActivity list = openClassList();
        tapText(list, R.string.GROUP_TOP_NUM);
        enterNumber(next(GroupInputNoActivity.class), number);
        press(DialogInterface.BUTTON_POSITIVE);
        return next(GroupNicknameActivity.class);
    }

    /** Enters the nickname and taps the screen's update (register) button. */
    public static void submitNickname(GroupNicknameActivity screen, String nickname) {
        ((EditText) screen.findViewById(R.id.group_nickname_nickname_edit)).setText(nickname);
        tap(screen, R.id.group_nickname_update_text);
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of group_info, newest first. */
    public static List<GroupItem> rows() {
        SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try {
            return new GroupItemDao(db).findAll();
        } finally {
            db.close();
        }
    }
}
