/*
 * Tests the QR screen with the camera faked by Scanner, which encodes text as a QR symbol and
 * hands the preview callback a matching NV21 frame. Most tests open the screen from the top
 * screen, show a code, and then check the dialog text, the values in the preferences, and the
 * intent of the screen opened next. The cert-mode tests instead reach the screen from the class
 * flows on the dummy terminal, and check the action extra it carries and where the back key leads.
 * Each result dialog has to be answered, or closed automatically, before the camera scans again or
 * the next screen can be taken.
 */
package jp.co.dradania.dic.CasioClubEXword.qr;

import static jp.co.dradania.dic.CasioClubEXword.Screens.call;
import static jp.co.dradania.dic.CasioClubEXword.Screens.closeDialogs;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dicUrl;
import static jp.co.dradania.dic.CasioClubEXword.Screens.launchTop;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.nextIntent;
import static jp.co.dradania.dic.CasioClubEXword.Screens.pref;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jp.co.dradania.dic.CasioClubEXword.R;
import jp.co.dradania.dic.CasioClubEXword.Screens;
import jp.co.dradania.dic.CasioClubEXword.TopActivity;
import jp.co.dradania.dic.CasioClubEXword.WebActivity;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil;
import jp.co.dradania.dic.CasioClubEXword.group.Classes;
import jp.co.dradania.dic.CasioClubEXword.group.GroupDetailActivity;
import jp.co.dradania.dic.CasioClubEXword.group.GroupNicknameActivity;
import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;

/** JOBS 8 and 17: QR scanning, with the camera's frames decoded by the replacement decoder. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {

    @Rule
    public final Screens screens = new Screens();

    @Before
    public void setUp() {
        // Must run before any QR screen opens, so the screen finds a back camera and the camera
        // permission already granted.
        Scanner.setUpDevice();
    }

    static QRActivity openQr() {
        // Any dialogs the top screen shows on launch are closed first, so the QR tile can be
        // tapped.
        TopActivity top = launchTop();
        closeDialogs();
        tap(top, R.id.top_qrcode_layout);
        return next(QRActivity.class);
    }

    /** Completion and introduction dialogs close themselves after a second. */
    static void waitForAutoClose() {
        // Moves the main looper's clock one second ahead so the delayed close runs, then settles
        // whatever it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static int visibility(QRActivity qr, int id) {
        return qr.findViewById(id).getVisibility();
    }

    @Test
    public void aDictionaryQrRegistersTheTerminalAndOpensStudyAndCheck() throws Exception {
        QRActivity qr = openQr();
        Scanner.show(qr, dicUrl("CY531-0001", "+H-"));
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_NEW_REGISTRATION_TITLE)));
        String terminalId = pref().getTerminalId();
        String appliId = pref().getAppliId();
        // After a successful registration, the terminal id no longer equals this fixed value and
        // the appli id is no longer the default.
        assertNotEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", terminalId);
        assertNotEquals("clubExword", appliId);
        assertEquals("CY531", pref().getModelName());
        waitForAutoClose();
        // Once the dialog closes itself, the QR screen finishes and the web screen opens with
        // action 6.
        assertTrue(qr.isFinishing());
        assertEquals(6, next(WebActivity.class).getIntent().getIntExtra("action", -1));

        qr = openQr();
        // Scanning the same dictionary again is reported as an update and keeps the terminal id.
        Scanner.show(qr, dicUrl("CY531-0001", "+H-"));
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_UPDATE_DIC_TITLE)));
        assertEquals(terminalId, pref().getTerminalId());
        waitForAutoClose();
        next(WebActivity.class);

        qr = openQr();
        // A different model is reported as a change. It gets a new terminal id and the new model
        // name, but keeps the appli id.
        Scanner.show(qr, dicUrl("CY620-0002", "+H-"));
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_CHANGE_DIC_TITLE)));
        assertNotEquals(terminalId, pref().getTerminalId());
        assertEquals("CY620", pref().getModelName());
        assertEquals(appliId, pref().getAppliId());
    }

    @Test
    public void theOtherDictionaryCodesReachTheirOwnEndpoints() throws Exception {
        for (String code : new String[] {"+V-", "+P-", "+B-"}) {
            QRActivity qr = openQr();
            Scanner.show(qr, dicUrl("CY531-0003", code));
            waitForAutoClose();
            // The code is passed as the assertion message so a failure names the code that failed.
            assertEquals(code, 6, next(WebActivity.class).getIntent().getIntExtra("action", -1));
        }
        QRActivity qr = openQr();
        // The text after the code is split by the screen. Its first six characters, MV0001, become
        // the id, and the rest, 07, becomes index 7.
        Scanner.show(qr, dicUrl("CY531-0003", "+C-") + "MV000107");
        waitForAutoClose();
        Intent collins = next(WebActivity.class).getIntent();
        assertEquals(7, collins.getIntExtra("action", -1));
        assertEquals("MV0001", collins.getStringExtra("collins_id"));
        assertEquals(7, collins.getIntExtra("collins_index", -1));
    }

    @Test
    public void anIntroductionQrOpensItsPageInTheBrowser() throws Exception {
        QRActivity qr = openQr();
        Scanner.show(qr, QrCodeUtil.QR_CODE_CASIO_DIC + "AB12CD");
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_INTRODUCTION_MESSAGE)));
        waitForAutoClose();
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser gets a view intent whose query carries the scanned code after I-.
        assertEquals("https://intro.example/dic/index.php?q=I-AB12CD", browser.getDataString());
    }

    @Test
    public void anotherQrIsRefusedAndTheCameraScansAgain() throws Exception {
        QRActivity qr = openQr();
        Scanner.show(qr, "http://www.example.com/");
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_FAILURE_NON_CASIO_MESSAGE)));
        // After OK the same screen scans again without being reopened. Scanner.camera() asserts
        // that the preview is running before the frame is sent.
        press(DialogInterface.BUTTON_POSITIVE);
        Scanner.show(qr, dicUrl("CY531-0004", "+H-"));
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_NEW_REGISTRATION_TITLE)));
    }

    @Test
    public void aSplitQrIsJoinedAndRegistered() throws Exception {
        String code = dicUrl("CY531-0005", "+H-");
        // The URL is split at its 60th character into two parts. showPart computes the parity over
        // both parts joined.
        String[] parts = {code.substring(0, 60), code.substring(60)};
        QRActivity qr = openQr();
        Scanner.showPart(qr, 0, parts);
        // After the first part, the sequence row shows a second slot and hides the third, because
        // there are only two parts. Its dialog must be answered before the next part is read.
        assertEquals(View.VISIBLE, visibility(qr, R.id.layoutSequenceQR));
        assertEquals(View.VISIBLE, visibility(qr, R.id.imageViewQR2));
        assertEquals(View.GONE, visibility(qr, R.id.imageViewQR3));
        assertTrue(dialogText().contains(qr.getString(R.string.SEQUENCE_QR_CODE_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);

        Scanner.showPart(qr, 1, parts);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_SUCCESS_NEW_REGISTRATION_TITLE)));
        assertEquals("CY531", pref().getModelName());
    }

    @Test
    public void serverFailuresShowTheLimitOrTheRegistrationFailure() throws Exception {
        String full = dicUrl("CY531-0006", "+H-");
        // Three registrations of this URL made straight at the service leave the app's own scan
        // over the limit.
        for (int app = 0; app < 3; app++) {
            call("regist_dic", "dic_url", full, "country_type", "cn", "version", "1");
        }
        QRActivity qr = openQr();
        Scanner.show(qr, full);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_FAILURE_LIMIT_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);

        // With the service stopped, the joined split code fails to register. The sequence row is
        // hidden again and the terminal id keeps its fixed value.
        Screens.stopService();
        String code = dicUrl("CY531-0007", "+H-");
        String[] parts = {code.substring(0, 60), code.substring(60)};
        Scanner.showPart(qr, 0, parts);
        press(DialogInterface.BUTTON_POSITIVE);
        Scanner.showPart(qr, 1, parts);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_FAILURE_UPDATE_TITLE)));
        assertEquals(View.GONE, visibility(qr, R.id.layoutSequenceQR));
        assertEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", pref().getTerminalId());
    }

    @Test
    public void thirtySecondsWithoutACodeShowTheTimeout() throws Exception {
        QRActivity qr = openQr();
        // the preview reads the wall clock: let it have started 31 seconds ago
        Preview preview = Scanner.preview(qr);
        java.lang.reflect.Field started = Preview.class.getDeclaredField("startPreviewTime");
        started.setAccessible(true);
        // Moving startPreviewTime back by 31000 ms makes the preview look 31 seconds old, past the
        // thirty seconds of the timeout.
        started.setLong(preview, started.getLong(preview) - 31000);
        // its timer checks the clock once a second
        for (int i = 0; i < 30 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(100);
            settle();
        }
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_FAILURE_TIMEOUT_MESSAGE)));
    }

    // JOB 17: cert mode, opened by the class flows on a dummy terminal

    @Test
    public void certModeRegistersTheTerminalThenOpensTheNicknameScreen() throws Exception {
        Classes.createClass("Class A");
        // Answering yes to membership on the dummy terminal shows the read-guide dialog. Pressing
        // it opens the QR screen with action 22.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(RuntimeEnvironment.getApplication().getString(R.string.QR_DLG_READ_GUIDE_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        QRActivity qr = next(QRActivity.class);
        assertEquals(22, qr.getIntent().getIntExtra("action", -1));

        // The dictionary scan registers the terminal and goes straight to the nickname screen with
        // registration type 3, for the class just created.
        Scanner.show(qr, dicUrl("CY531-0010", "+H-"));
        assertNotEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", pref().getTerminalId());
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        assertEquals(3, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        GroupItem item = (GroupItem) nickname.getIntent().getSerializableExtra("group_item");
        assertEquals("Class A", item.getName());
        assertEquals(Classes.rows().get(0).getNumber(), item.getNumber());
    }

    @Test
    public void aClassQrOnTheDummyTerminalAsksForTheDictionaryFirst() throws Exception {
        // The class is created by another device so that its number exists at the service before
        // it is scanned.
        String number = Classes.otherDevicesClass("Music").getString("group_no");
        GroupTopActivity list = Classes.openClassList();
        tapText(list, R.string.GROUP_TOP_QR);
        QRActivity qr = next(QRActivity.class);
        Scanner.show(qr, QrCodeUtil.QR_CODE_GROUP + number);
        // The first dialog is answered yes, then the read guide appears. Answering it leaves this
        // same screen holding action 10 in its intent.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_DLG_READ_GUIDE_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, qr.getIntent().getIntExtra("action", -1));

        // a split dictionary QR, with the app sent to the background after its first part: the
        // camera keeps scanning when that part is shown again
        String code = dicUrl("CY531-0011", "+H-");
        String[] parts = {code.substring(0, 60), code.substring(60)};
        Scanner.showPart(qr, 0, parts);
        press(DialogInterface.BUTTON_POSITIVE);
        // Pause, surface loss and resume stand in for sending the app to the background. Showing
        // the first part again and then the second still completes the join, with registration
        // type 1.
        Instrumentation device = new Instrumentation();
        device.callActivityOnPause(qr);
        Scanner.preview(qr).surfaceDestroyed(Scanner.preview(qr).getHolder());
        device.callActivityOnResume(qr);
        Scanner.showPart(qr, 0, parts);
        Scanner.showPart(qr, 1, parts);
        GroupNicknameActivity nickname = next(GroupNicknameActivity.class);
        assertEquals(1, nickname.getIntent().getIntExtra("nickname_reg_type", -1));
        assertEquals(number, ((GroupItem) nickname.getIntent().getSerializableExtra("group_item")).getNumber());
        assertNotEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", pref().getTerminalId());
    }

    @Test
    public void leavingCertModeAsksFirst() throws Exception {
        GroupItem item = new GroupItem();
        item.setNumber("AAAA-BBBB-CCCC-DDDD");
        // Starts the QR screen directly in action 21, with registration type 2 and a class that
        // has only a number.
        Intent join = new Intent(RuntimeEnvironment.getApplication(), QRActivity.class)
                .putExtra("action", 21).putExtra("nickname_reg_type", 2).putExtra("group_item", item);
        QRActivity qr = Screens.start(join);
        // Back asks first. No keeps scanning, which Scanner.camera() checks, and a second back
        // answered yes goes to the class list.
        back(qr);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_CERT_MISS1_TITLE)));
        press(DialogInterface.BUTTON_NEGATIVE);
        Scanner.camera(qr);
        back(qr);
        press(DialogInterface.BUTTON_POSITIVE);
        next(GroupTopActivity.class);

        // joining from the class detail: back returns there
        Classes.createClass("Class B");
        press(DialogInterface.BUTTON_NEGATIVE);
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        // From the detail, the join button and its dialog open the QR screen with action 23.
        // There, back answered yes returns to the detail.
        tap(detail, R.id.group_detail_footer_join_btn);
        press(DialogInterface.BUTTON_POSITIVE);
        qr = next(QRActivity.class);
        assertEquals(23, qr.getIntent().getIntExtra("action", -1));
        back(qr);
        assertTrue(dialogText().contains(qr.getString(R.string.QR_SCAN_CERT_MISS2_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        next(GroupDetailActivity.class);
    }

    /** The back key; the screen takes one back a second. */
    private static void back(QRActivity qr) throws InterruptedException {
        // Sleeps a real second before each key press, so that consecutive calls to back() within
        // one test are all accepted.
        Thread.sleep(1000);
        qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
