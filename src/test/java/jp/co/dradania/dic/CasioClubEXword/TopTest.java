/*
 * Robolectric tests that drive the top screen through the helpers of the Screens rule. Each test
 * launches TopActivity and answers or closes its opening dialogs. It then taps menu views and
 * checks three things: the dialog text shown, the stored preferences, and the next activity or
 * intent started. The order of the startup dialogs depends on whether a dictionary was registered
 * first. Without one, a promote dialog comes before the info dialog; with one, a school-year
 * confirmation comes first. Preferences written during one launch are read by a later launchTop in
 * the same test, so the second launch reacts to the first launch's choices.
 */
package jp.co.dradania.dic.CasioClubEXword;

import static jp.co.dradania.dic.CasioClubEXword.Screens.closeDialogs;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialog;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.launchTop;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.nextIntent;
import static jp.co.dradania.dic.CasioClubEXword.Screens.pref;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.registerDictionary;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;

/** JOBS 3, 4, 5 and 10: the top screen on later launches, its menu and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * Both checks are needed because a dismissed dialog can still be the latest one recorded, so a
     * non-null result alone does not prove that a dialog is open.
     */
    private static boolean dialogOpen() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void dummyTerminalShowsPromoteThenInfoWhoseCheckboxIsKept() {
        // On a terminal with no registered dictionary, the promote dialog comes first, and its
        // positive button leads straight to the info dialog.
        TopActivity top = launchTop();
        assertTrue(dialogText().contains(top.getString(R.string.TOP_PROMOTE_DLG_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(top.getString(R.string.TOP_INFO_DLG_TITLE)));
        // Ticking the info dialog's checkbox before confirming is what sets the hide-description
        // preference checked two lines below.
        dialog().findViewById(R.id.checkBoxDlgComment).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pref().getHideDescription());

        // On the second launch one positive press closes everything, so the promote dialog is
        // shown again but the info dialog is skipped because of the saved checkbox.
        launchTop();
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialogOpen());
    }

    @Test
    public void registeredTerminalConfirmsANewSchoolYearBeforeTheInfo() throws Exception {
        // A registered dictionary makes the top screen ask for the school year before it shows the
        // info dialog.
        registerDictionary("CY531-TOP");
        TopActivity top = launchTop();
        assertTrue(dialogText().contains(top.getString(R.string.TOP_USER_YEAR_DLG_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, and AUGUST is the boundary. For example, any month from
        // January to August of year N expects N - 1, and September to December expects N.
        int schoolYear = now.get(Calendar.MONTH) <= Calendar.AUGUST ? now.get(Calendar.YEAR) - 1 : now.get(Calendar.YEAR);
        assertEquals(schoolYear, pref().getCofirmUserYear());
        assertTrue(dialogText().contains(top.getString(R.string.TOP_INFO_DLG_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);

        // the year is confirmed: straight to the info
        launchTop();
        assertTrue(dialogText().contains(top.getString(R.string.TOP_INFO_DLG_TITLE)));
    }

    @Test
    public void theInfoButtonsExplainEachMenu() {
        TopActivity top = launchTop();
        closeDialogs();
        // Each row pairs an info icon's view id with the message its dialog must contain. The loop
        // closes each dialog before the next tap, so only one dialog is open at a time.
        int[][] buttons = {
                {R.id.top_qr_info_image, R.string.TOP_QR_CODE_INFO_MSG},
                {R.id.top_study_info_image, R.string.TOP_STUDY_STATE_INFO_MSG},
                {R.id.top_group_info_image, R.string.TOP_GROUP_INFO_MSG},
                {R.id.top_manual_info_image, R.string.TOP_MANUAL_INFO_MSG},
                {R.id.top_update_info_image, R.string.TOP_UPDATE_INFO_MSG},
        };
        for (int[] button : buttons) {
            tap(top, button[0]);
            assertTrue(dialogText().contains(top.getString(button[1])));
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // A null next intent shows that none of the info icons started an activity; they only open
        // dialogs.
        assertNull(nextIntent());
    }

    @Test
    public void newerNewsShowsTheNewIconUntilTheNewsIsOpened() {
        TopActivity top = launchTop();
        closeDialogs();
        // On a fresh launch the news counts as newer than the stored confirmation date, so the
        // new-news icon is visible.
        assertEquals(View.VISIBLE, top.findViewById(R.id.top_new_update_image).getVisibility());

        // The time is taken before the tap, so a stored date at or after it shows that opening the
        // news saved the current time.
        long before = System.currentTimeMillis();
        tap(top, R.id.top_update_layout);
        assertTrue(pref().getCofirmNewsDate() >= before);
        // Action 5 is the extra that WebActivity receives for the news page.
        assertEquals(5, next(WebActivity.class).getIntent().getIntExtra("action", -1));

        // A fresh TopActivity reads the saved date again, and now hides the icon.
        top = launchTop();
        assertEquals(View.GONE, top.findViewById(R.id.top_new_update_image).getVisibility());
    }

    @Test
    public void menuPagesOfTheDummyTerminal() {
        TopActivity top = launchTop();
        closeDialogs();
        // Each menu entry opens WebActivity with its own action extra: 6 for study state, 10 for
        // the manual and 9 for the calendar.
        tap(top, R.id.top_study_state_layout);
        assertEquals(6, next(WebActivity.class).getIntent().getIntExtra("action", -1));
        tap(top, R.id.top_manual_layout);
        WebActivity manual = next(WebActivity.class);
        assertEquals(10, manual.getIntent().getIntExtra("action", -1));
        // The manual address carries the model name of the dummy terminal as a query parameter.
        assertEquals("https://dic-service.example/dic/manual/use?model_name=99ZZY", manual.createManualUrl());
        // With the service reachable, the web view is shown and the network error layout stays
        // hidden.
        assertEquals(View.VISIBLE, manual.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, manual.findViewById(R.id.networkError_layout).getVisibility());
        tap(top, R.id.top_calendar_image);
        assertEquals(9, next(WebActivity.class).getIntent().getIntExtra("action", -1));

        // Online help leaves the app: it sends an ACTION_VIEW intent to a browser instead of
        // opening WebActivity.
        tap(top, R.id.top_onlineHelp);
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help-site.example/zh/education/classroom/introduction/index.html", browser.getDataString());
    }

    @Test
    public void studyAndCheckOfARegisteredTerminalIsRefusedAsExpired() throws Exception {
        registerDictionary("CY531-EXP");
        TopActivity top = launchTop();
        closeDialogs();
        // For this registered dictionary the study entry is refused: an expiration dialog is
        // shown, the expiration flag is stored, and no activity is started.
        tap(top, R.id.top_study_state_layout);
        assertTrue(dialogText().contains(top.getString(R.string.TOP_STUDY_EXPIRATION_DLG_TITLE)));
        assertTrue(pref().getExpiration());
        assertNull(nextIntent());
    }

    @Test
    public void classButtonListsTheClassesOrShowsTheServerError() {
        TopActivity top = launchTop();
        closeDialogs();
        // While the service is up, the class button opens the class list.
        tap(top, R.id.top_group_layout);
        next(GroupTopActivity.class);

        // After the service is stopped, the same tap leads to ServerErrorActivity. Its back-to-top
        // button finishes it and starts TopActivity.
        Screens.stopService();
        tap(top, R.id.top_group_layout);
        ServerErrorActivity error = next(ServerErrorActivity.class);
        tapText(error, R.string.WEB_ERROR_BACK_TO_TOP);
        assertTrue(error.isFinishing());
        next(TopActivity.class);
    }
}
