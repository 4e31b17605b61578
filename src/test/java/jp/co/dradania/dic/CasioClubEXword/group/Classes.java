package jp.co.dradania.dic.CasioClubEXword.group;

import static jp.co.dradania.dic.CasioClubEXword.Screens.closeDialogs;
import static jp.co.dradania.dic.CasioClubEXword.Screens.launchTop;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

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
