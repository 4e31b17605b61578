/*
 * Walks the class detail screen, reached from the class list, for two roles on a registered
 * dictionary: the creator of a class and a member who joined a class made on another device. The
 * Classes helpers create or join classes and read the locally stored rows. The Screens helpers tap
 * views, press dialog buttons and take the next started activity. Each step therefore relies on
 * the dialog or screen the previous step left open. After each server round trip, the tests
 * compare view visibility, shown texts and stored rows.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import static jp.co.dradania.dic.CasioClubEXword.Screens.dialog;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.nextIntent;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.registerDictionary;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.createClass;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.joinByNumber;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.openClassList;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.otherDevicesClass;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.rows;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.submitNickname;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.Screens;

/** JOB 15: the class detail of the creator and of a member. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * This runs before each test, so both tests start with a registered dictionary.
     */
    @Before
    public void registered() throws Exception {
        registerDictionary("CY531-DETAIL");
    }

    private static int visibility(GroupDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    /** The info icon of the list's first row. */
    private static GroupDetailActivity openDetailFromList() {
        return openDetail(openClassList());
    }

    /**
     * The first row's view is built straight from the adapter and its info icon is clicked, so
     * callers need the class they want in row 0. settle lets the click's work run before the
     * detail activity is taken.
     */
    private static GroupDetailActivity openDetail(GroupTopActivity list) {
        ListView view = list.findViewById(R.id.group_top_list);
        view.getAdapter().getView(0, null, view).findViewById(R.id.list_group_info_image).performClick();
        settle();
        return next(GroupDetailActivity.class);
    }

    /**
     * The caller checks whichever dialog appears after the key is confirmed.
     */
    private static void enterAccessKey(String key) {
        ((EditText) dialog().findViewById(R.id.dlg_input_access_key_edit)).setText(key);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theCreatorSharesJoinsEditsAndDissolvesTheClass() {
        // The negative button skips joining, so the creator has no nickname yet, as the not-joined
        // text below confirms.
        createClass("Mine");
        press(DialogInterface.BUTTON_NEGATIVE);
        GroupDetailActivity detail = openDetailFromList();
        String number = rows().get(0).getNumber();
        // A creator sees the access key but not the profile edit footer, because they are not yet
        // a member.
        assertEquals(View.VISIBLE, visibility(detail, R.id.group_detail_access_key_layout));
        assertEquals(View.GONE, visibility(detail, R.id.group_detail_footer_profedit_layout));
        assertEquals(detail.getString(R.string.GROUP_DETAIL_NICKNAME_NOT_JOIN), text(detail, R.id.group_detail_nickname_text));

        // Both sharing buttons carry the same class address, which ends in the class number: the
        // QR button opens it in a browser, and the mail button sends it as ACTION_SENDTO text.
        tap(detail, R.id.group_detail_footer_qr_btn);
        Intent browser = nextIntent();
        assertEquals("https://groups.example/dic_group/cn/" + number, browser.getDataString());
        tap(detail, R.id.group_detail_footer_mail_btn);
        Intent mail = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("https://groups.example/dic_group/cn/" + number, mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(detail, R.id.group_detail_footer_join_btn);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        // Type 4 marks a nickname screen opened from the detail's join button.
        assertEquals(4, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        submitNickname(nickname, "Sensei");
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_REG_CONFIRM_TITLE)));
        // The two presses confirm the registration and then close the finish dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        detail = next(GroupDetailActivity.class);
        assertEquals("Sensei", text(detail, R.id.group_detail_nickname_text));

        // the creator's access key is stored: Edit opens the edit screen at once
        tap(detail, R.id.group_detail_footer_groupedit_btn);
        GroupEditActivity edit = next(GroupEditActivity.class);
        ((EditText) edit.findViewById(R.id.group_edit_name_edit)).setText("Renamed");
        // The update asks for confirmation first. The stored row already has the new name while
        // the completion dialog is still open.
        tapText(edit, R.string.GROUP_BTN_UPDATE);
        assertTrue(dialogText().contains(edit.getString(R.string.GROUP_EDIT_CONFIRM_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(edit.getString(R.string.GROUP_EDIT_COMPLETE_TITLE)));
        assertEquals("Renamed", rows().get(0).getName());
        press(DialogInterface.BUTTON_POSITIVE);
        detail = next(GroupDetailActivity.class);
        assertEquals("Renamed", text(detail, R.id.group_detail_group_name_text));

        // For the creator, trash dissolves the class: after the completion dialog the list opens
        // with no stored rows.
        tap(detail, R.id.header_trash);
        assertTrue(dialogText().contains(detail.getString(R.string.GROUP_DETAIL_DLG_DELETE_GROUP_CONFIRM_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(detail.getString(R.string.GROUP_DETAIL_DLG_DELETE_GROUP_COMPLETE_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        next(GroupTopActivity.class);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void aMemberEditsWithTheAccessKeyAndLeavesTheClass() throws Exception {
        JSONObject other = otherDevicesClass("Theirs");
        // Joining another device's class with a nickname makes this device a member, not the
        // creator.
        submitNickname(joinByNumber(other.getString("group_no")), "Hana");
        press(DialogInterface.BUTTON_POSITIVE);
        GroupTopActivity list = openClassList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.group_top_list).getVisibility());
        GroupDetailActivity detail = openDetail(list);
        // A member sees neither the access key nor the join footer.
        assertEquals(View.GONE, visibility(detail, R.id.group_detail_access_key_layout));
        assertEquals(View.GONE, visibility(detail, R.id.group_detail_footer_join_layout));

        tap(detail, R.id.group_detail_footer_groupedit_btn);
        // A malformed key is refused as invalid, a key of the accepted form fails certification,
        // and only the class's real key opens the edit screen and is stored on the row.
        enterAccessKey("BAD-KEY");
        assertTrue(dialogText().contains(detail.getString(R.string.DLG_INPUT_ACCESS_KEY_INVALID_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        enterAccessKey("0000000000000000");
        assertTrue(dialogText().contains(detail.getString(R.string.GROUP_DETAIL_DLG_ACCESS_KEY_CERT_FAIL_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        enterAccessKey(other.getString("access_key"));
        GroupEditActivity edit = next(GroupEditActivity.class);
        assertEquals(other.getString("access_key"), rows().get(0).getAccessKey());

        // Once the key is stored, Edit opens the edit screen directly the second time, with no key
        // dialog in between.
        tapText(edit, R.string.GROUP_BTN_CANCEL);
        detail = next(GroupDetailActivity.class);
        tap(detail, R.id.group_detail_footer_groupedit_btn);
        edit = next(GroupEditActivity.class);
        tapText(edit, R.string.GROUP_BTN_CANCEL);
        detail = next(GroupDetailActivity.class);

        // For a member, trash only leaves the class: the confirm and completion dialogs use member
        // wording, and the row is removed before the dialog is closed.
        tap(detail, R.id.header_trash);
        assertTrue(dialogText().contains(detail.getString(R.string.GROUP_DETAIL_DLG_DELETE_MEMBER_CONFIRM_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(detail.getString(R.string.GROUP_DETAIL_DLG_DELETE_MEMBER_COMPLETE_TITLE)));
        assertTrue(rows().isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        next(GroupTopActivity.class);

        // the list left below shows its empty state when the user comes back to it
        new Instrumentation().callActivityOnResume(list);
        assertEquals(View.VISIBLE, list.findViewById(R.id.group_top_no_item_view).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.group_top_list).getVisibility());
    }
}
