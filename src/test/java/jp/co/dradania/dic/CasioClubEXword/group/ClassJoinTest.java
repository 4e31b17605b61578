/*
 * Tests the ways of joining a class. They cover typing a number on GroupInputNoActivity, showing a
 * class QR to QRActivity through Scanner, and registering, updating or deleting a nickname on
 * GroupNicknameActivity. otherDevicesClass makes classes owned by another terminal, so this device
 * joins them as a member; createClass makes this device the creator. The nickname_reg_type extra
 * records which path opened the nickname screen: 1 after a QR, 2 after a typed number. Stored rows
 * and the saved nickname show what was kept after each server reply.
 */
package jp.co.dradania.dic.CasioClubEXword.group;

import static jp.co.dradania.dic.CasioClubEXword.Screens.call;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dicUrl;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.pref;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.registerDictionary;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.createClass;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.enterNumber;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.joinByNumber;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.openClassList;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.otherDevicesClass;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.rows;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.submitNickname;
import static jp.co.dradania.dic.CasioClubEXword.group.Classes.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.Screens;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil;
import jp.co.dradania.dic.CasioClubEXword.qr.QRActivity;
import jp.co.dradania.dic.CasioClubEXword.qr.Scanner;

/** JOBS 12, 13 and 14: joining a class by number or class QR, and the nickname screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassJoinTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * This runs before each test, so every join starts from a registered dictionary.
     */
    @Before
    public void registered() throws Exception {
        registerDictionary("CY531-JOIN");
    }

    @Test
    public void joiningByNumberChecksTheNumberThenOffersTheClass() throws Exception {
        String number = otherDevicesClass("Maths").getString("group_no");
        GroupTopActivity list = openClassList();
        tapText(list, R.string.GROUP_TOP_NUM);
        GroupInputNoActivity input = next(GroupInputNoActivity.class);

        // A number with only three groups is treated as incomplete and gets the no-input dialog.
        enterNumber(input, "AB12-CD34-EF56");
        assertTrue(dialogText().contains(input.getString(R.string.GROUP_DLG_NO_INPUT)));
        press(DialogInterface.BUTTON_POSITIVE);
        // Both a lower-case copy of a real number and a well-formed unknown number are "not
        // found", so matching is case-sensitive. The number is passed as the assertion message so
        // a failure names it.
        for (String wrong : new String[] {number.toLowerCase(), "ZZZZ-ZZZZ-ZZZZ-ZZZZ"}) {
            enterNumber(input, wrong);
            assertTrue(wrong, dialogText().contains(input.getString(R.string.GROUP_INPUT_NO_NOT_FOUND_TITLE)));
            press(DialogInterface.BUTTON_POSITIVE);
        }

        // The correct number brings up a dialog with the class name, and confirming it opens the
        // nickname screen with type 2 and the number shown.
        enterNumber(input, number);
        assertTrue(dialogText().contains("Maths"));
        press(DialogInterface.BUTTON_POSITIVE);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        assertEquals(2, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        assertEquals(number, text(nickname, R.id.group_nickname_no_text));
    }

    @Test
    public void aClassQrJoinsThatClassAndOtherCodesAreRefused() throws Exception {
        // Scanner.setUpDevice is called before the QR screen is opened.
        Scanner.setUpDevice();
        String number = otherDevicesClass("Science").getString("group_no");
        GroupTopActivity list = openClassList();
        tapText(list, R.string.GROUP_TOP_QR);
        QRActivity qr = next(QRActivity.class);
        // Action 20 is the extra for the class-QR scan mode.
        assertEquals(20, qr.getIntent().getIntExtra("action", -1));

        // A dictionary code is refused as not being a class code, and the scan screen stays open
        // for another try.
        Scanner.show(qr, dicUrl("CY531-JOIN", "+H-"));
        assertTrue(dialogText().contains(qr.getString(R.string.QR_GROUP_SCAN_FAILURE_NON_GROUP_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);

        // A class QR is accepted, and the nickname screen opens with type 1 and the class name.
        Scanner.show(qr, QrCodeUtil.QR_CODE_GROUP + number);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_GROUP_SCAN_SUCCESS_FINISH_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        assertEquals(1, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        assertEquals("Science", text(nickname, R.id.group_nickname_name_text));
    }

    @Test
    public void registeringANicknameStoresTheClassOnceEvenWhenAlreadyJoined() throws Exception {
        String number = otherDevicesClass("History").getString("group_no");
        GroupNicknameActivity nickname = joinByNumber(number);
        // An empty nickname is refused with the no-input dialog, and the screen stays open.
        submitNickname(nickname, "");
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_DLG_NO_INPUT)));
        press(DialogInterface.BUTTON_POSITIVE);

        // Registering stores the class row locally and saves the nickname preference before the
        // finish dialog is closed.
        submitNickname(nickname, "Taro");
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_FINISH_TITLE)));
        assertEquals(number, rows().get(0).getNumber());
        assertEquals("Taro", pref().getNickname());
        press(DialogInterface.BUTTON_POSITIVE);
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        assertEquals("Taro", text(detail, R.id.group_detail_nickname_text));

        // The nickname field is filled from the saved preference. The server replies that this
        // device has already joined, and the result is still a single stored row.
        nickname = joinByNumber(number);
        assertEquals("Taro", text(nickname, R.id.group_nickname_nickname_edit));
        submitNickname(nickname, "Taro");
        assertTrue(dialogText().contains(nickname.getString(R.string.WEB_API_GROUP_ALREADY_JOIN_MESSAGE)));
        press(DialogInterface.BUTTON_POSITIVE);
        next(GroupDetailActivity.class);
        assertEquals(1, rows().size());
    }

    @Test
    public void aFullClassRefusesAnotherMember() throws Exception {
        String number = otherDevicesClass("Art").getString("group_no");
        // Five other terminals join directly through the API to fill the class. Each call must
        // report success, or the setup itself has failed.
        for (int i = 0; i < 5; i++) {
            JSONObject joined = call("update_group_member", "terminal_id", "MEMBER-" + i, "group_no", number,
                    "processing_type", "1", "nickname", "m" + i);
            assertTrue(joined.getBoolean("result"));
        }
        // The next join fails with the member-limit message, and no row is stored.
        GroupNicknameActivity nickname = joinByNumber(number);
        submitNickname(nickname, "Late");
        String shown = dialogText();
        assertTrue(shown.contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_REG_FAIL_TITLE)));
        assertTrue(shown.contains(nickname.getString(R.string.WEB_API_GROUP_MEMBER_LIMIT_MESSAGE)));
        assertTrue(rows().isEmpty());
    }

    @Test
    public void theCreatorEditsAndDeletesTheNickname() {
        createClass("Mine");
        // Unlike the negative button used in ClassDetailTest, the positive button goes straight to
        // the nickname screen, so the creator joins their own class.
        press(DialogInterface.BUTTON_POSITIVE);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        submitNickname(nickname, "Sensei");
        press(DialogInterface.BUTTON_POSITIVE);
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        // A creator with a nickname no longer sees the join footer.
        assertEquals(View.GONE, detail.findViewById(R.id.group_detail_footer_join_layout).getVisibility());

        // The profile edit button reopens the nickname screen filled with the current nickname.
        // Submitting a new one asks for confirmation and updates the saved preference.
        tap(detail, R.id.group_detail_footer_profedit_btn);
        nickname = next(GroupNicknameActivity.class);
        assertEquals("Sensei", text(nickname, R.id.group_nickname_nickname_edit));
        submitNickname(nickname, "Boss");
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_UPDATE_CONFIRM_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_UPDATE_FINISH_TITLE)));
        assertEquals("Boss", pref().getNickname());
        press(DialogInterface.BUTTON_POSITIVE);
        detail = next(GroupDetailActivity.class);
        assertEquals("Boss", text(detail, R.id.group_detail_nickname_text));

        tap(detail, R.id.group_detail_footer_profedit_btn);
        nickname = next(GroupNicknameActivity.class);
        // Trash on the nickname screen deletes only the nickname. The detail then shows the
        // not-joined text and offers the join footer again.
        tap(nickname, R.id.header_trash);
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_DELETE_CONFIRM_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(nickname.getString(R.string.GROUP_NICKNAME_DLG_DELETE_FINISH_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        detail = next(GroupDetailActivity.class);
        assertEquals(detail.getString(R.string.GROUP_DETAIL_NICKNAME_NOT_JOIN), text(detail, R.id.group_detail_nickname_text));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_detail_footer_join_layout).getVisibility());
    }
}
