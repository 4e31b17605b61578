/*
 * Drives the class screens the way a user would, through the Screens and Classes helpers, and
 * checks both the UI and the group_info rows that rows() reads back newest first. Classes are made
 * either on the create screen or by calling update_group at the service directly, and are
 * dissolved the same way. The next screen is then taken with next() and its intent extras are
 * checked. Order matters: any dialog left open must be answered with press() before the following
 * screen or list can be reached.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import static jp.co.dradania.dic.CasioClubEXword.Screens.call;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.nextIntent;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.registerDictionary;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.createClass;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.openClassList;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.Screens;
import jp.co.dradania.dic.CasioClubEXword.WebActivity;
import jp.co.dradania.dic.CasioClubEXword.common.DBOpenHelper;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItemDao;

/** JOBS 10, 11 and 16: the class list, creating a class, and a row's data compare page. */
@RunWith(RobolectricTestRunner.class)
public class ClassListTest {

    @Rule
    public final Screens screens = new Screens();

    @Before
    public void registered() throws Exception {
        // Runs before every test, so each one starts with this dictionary registered.
        registerDictionary("CY531-CLASS");
    }

    @Test
    public void creatingAClassStoresTheServersNumbersAndOffersMembership() {
        GroupTopActivity list = openClassList();
        tap(list, R.id.header_plus);
        GroupRegisterActivity register = next(GroupRegisterActivity.class);
        // The name is still empty at this point, so Create gets the no-input dialog instead of
        // reaching the service. Pressing OK leaves the register screen open so the fields can be
        // filled in.
        tapText(register, R.string.GROUP_BTN_CREATE);
        assertTrue(dialogText().contains(register.getString(R.string.GROUP_DLG_NO_INPUT)));
        press(DialogInterface.BUTTON_POSITIVE);

        ((EditText) register.findViewById(R.id.group_register_name_edit)).setText("Class 1");
        ((EditText) register.findViewById(R.id.group_register_text_edit)).setText("Reading");
        // A single tap turns the access switch on, and the stored row shows this later as a
        // permission limit of true.
        tap(register, R.id.group_register_access_switch);
        tapText(register, R.string.GROUP_BTN_CREATE);
        // By the time this confirm dialog shows, the row is already in group_info, so rows() is
        // read before the dialog is answered.
        assertTrue(dialogText().contains(register.getString(R.string.GROUP_REG_DLG_CONFIRM_REG_TITLE)));
        GroupItem row = rows().get(0);
        assertEquals("Class 1", row.getName());
        // The service's number is four blocks of four uppercase letters or digits joined by
        // hyphens, for example AB12-CD34-EF56-GH78. The access key is sixteen lowercase letters or
        // digits.
        assertTrue(row.getNumber().matches("[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}"));
        assertTrue(row.getAccessKey().matches("[0-9a-z]{16}"));
        assertFalse(row.getCreateCode().isEmpty());
        assertTrue(row.getPermissionLimit());

        // Answering yes to membership opens the nickname screen. It gets registration type 3 and
        // the same class as the stored row, matched by number.
        press(DialogInterface.BUTTON_POSITIVE);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        assertEquals(3, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        assertEquals(row.getNumber(), ((GroupItem) nickname.getIntent().getSerializableExtra("group_item")).getNumber());
    }

    @Test
    public void notRegisteringAsAMemberOpensTheClassDetail() {
        createClass("Class 2");
        // Answering no to membership opens the class detail instead, showing the stored name and
        // access key.
        press(DialogInterface.BUTTON_NEGATIVE);
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        assertEquals("Class 2", Classes.text(detail, R.id.group_detail_group_name_text));
        assertEquals(rows().get(0).getAccessKey(), Classes.text(detail, R.id.group_detail_access_key_text));
    }

    @Test
    public void theListShowsNewestFirstAndDropsClassesDissolvedAtTheServer() throws Exception {
        createClass("First");
        press(DialogInterface.BUTTON_NEGATIVE);
        createClass("Second");
        press(DialogInterface.BUTTON_NEGATIVE);

        // Reopening the list runs its sync against the service, which now knows both classes.
        GroupTopActivity list = openClassList();
        ListView view = list.findViewById(R.id.group_top_list);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, view.getAdapter().getCount());
        // Position 0 is the newest class, so it is Second, and its new mark is still visible
        // because it has never been opened.
        View newest = view.getAdapter().getView(0, null, view);
        assertEquals("Second", Classes.text(newest, R.id.list_group_name));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.list_group_newmark_image).getVisibility());

        // rows() is newest first, so index 1 is First.
        GroupItem first = rows().get(1);
        // Processing type 3, sent with the class's number and create code, dissolves First at the
        // service. On the next open the list and the table both lose it.
        JSONObject reply = call("update_group", "terminal_id", Screens.pref().getTerminalId(), "processing_type", "3",
                "group_no", first.getNumber(), "create_code", first.getCreateCode());
        assertTrue(reply.getBoolean("result"));
        list = openClassList();
        assertEquals(1, ((ListView) list.findViewById(R.id.group_top_list)).getAdapter().getCount());
        assertEquals(1, rows().size());
        assertEquals("Second", rows().get(0).getName());
    }

    @Test
    public void thirtyCreatedClassesAreTheLimit() throws Exception {
        // Creates thirty classes at the service with processing type 1 and inserts each row
        // directly, so the list's sync finds them all still live.
        SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int i = 0; i < 30; i++) {
            JSONObject created = call("update_group", "terminal_id", Screens.pref().getTerminalId(),
                    "processing_type", "1", "group_name", "Class " + i, "permission_limit", "0");
            GroupItem item = new GroupItem();
            item.setNumber(created.getString("group_no"));
            item.setName("Class " + i);
            item.setCreateCode(created.getString("create_code"));
            item.setAccessKey(created.getString("access_key"));
            new GroupItemDao(db).insert(item);
        }
        // Closed before the screens open the database themselves.
        db.close();
        GroupTopActivity list = openClassList();
        assertEquals(30, rows().size());
        tap(list, R.id.header_plus);
        // With thirty rows, the + button shows the limit dialog, and nextIntent() being null shows
        // that no register screen was started.
        assertTrue(dialogText().contains(list.getString(R.string.GROUP_REG_DLG_CREATE_FAIL_LIMIT_TITLE)));
        assertNull(nextIntent());
    }

    @Test
    public void tappingAClassOpensItsDataCompare() {
        createClass("Class 3");
        press(DialogInterface.BUTTON_NEGATIVE);
        GroupTopActivity list = openClassList();
        ListView view = list.findViewById(R.id.group_top_list);
        // Clicks the newest row's view directly. settle() then lets the click's work finish before
        // the started screen is read.
        view.getAdapter().getView(0, null, view).performClick();
        settle();
        // The tap opens the web screen with action 8 and the tapped class. It also clears that
        // row's new flag in group_info.
        WebActivity web = next(WebActivity.class);
        assertEquals(8, web.getIntent().getIntExtra("action", -1));
        List<GroupItem> stored = rows();
        assertEquals(stored.get(0).getNumber(), ((GroupItem) web.getIntent().getSerializableExtra("group_item")).getNumber());
        assertFalse(stored.get(0).getIsNew());
    }
}
