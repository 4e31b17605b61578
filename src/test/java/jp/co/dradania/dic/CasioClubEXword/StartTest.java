/*
 * Follows a first launch step by step. The splash stores default IDs and opens the licence;
 * agreeing opens user info in registration mode; finishing stores the answers and restarts the
 * splash toward the top screen. openUserInfo walks the first two steps, while choose and shown
 * check how the occupation and school spinners show or hide the rows that must be filled.
 */
package jp.co.dradania.dic.CasioClubEXword;

import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.pref;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jp.co.dradania.dic.CasioClubEXword.common.Pref;

/** JOBS 1 and 2: from the launcher through the licence and the user information to the top. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resets the service and clears the cached preferences before each test, so every test sees a
     * first launch.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Works only on a first launch: with agreement stored, the splash opens the top screen instead
     * of the licence.
     */
    private UserInfoActivity openUserInfo() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        WebActivity licence = next(WebActivity.class);
        tapText(licence, R.string.EULA_AGREE);
        return next(UserInfoActivity.class);
    }

    /**
     * Settles after the selection so the callbacks that show or hide rows have run before the
     * caller checks them.
     */
    private static void choose(UserInfoActivity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        settle();
    }

    private static boolean shown(UserInfoActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void firstLaunchStoresTheDummyTerminalAndShowsTheLicence() {
        // Building the splash with empty preferences is enough to store every default checked
        // below.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Pref pref = pref();
        assertEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", pref.getTerminalId());
        assertEquals("CY531", pref.getModelName());
        assertEquals("B", pref.getModelVersion());
        assertEquals("clubExword", pref.getAppliId());
        assertEquals("2.2.0", pref.getLatestVersion());

        WebActivity licence = next(WebActivity.class);
        // Action 0 opens the licence with its agree layout; the pages opened from settings use 1
        // to 3.
        assertEquals(0, licence.getIntent().getIntExtra("action", -1));
        assertEquals(licence.getString(R.string.SETTING_EULA), licence.getTitle().toString());
        assertEquals(View.VISIBLE, licence.findViewById(R.id.web_eula_layout).getVisibility());
        // the page loaded from the assets: neither error view covers it
        assertEquals(View.VISIBLE, licence.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, licence.findViewById(R.id.networkError_layout).getVisibility());
    }

    @Test
    public void registeringAStudentAgreesAndOpensTheTopWithThePromoteDialog() {
        UserInfoActivity userInfo = openUserInfo();
        assertEquals(1, userInfo.getIntent().getIntExtra("action", -1));

        // With nothing chosen yet, finishing fails and only shows a dialog.
        tapText(userInfo, R.string.USER_INFO_FINISH);
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISH_FAIL_DLG_MSG)));
        press(DialogInterface.BUTTON_POSITIVE);

        // Occupation 1 shows the school row, and the grade row appears only after a school is
        // chosen.
        choose(userInfo, R.id.user_info_occupation_spinner, 1);
        assertTrue(shown(userInfo, R.id.user_info_school_layout));
        assertFalse(shown(userInfo, R.id.user_info_school_grade_layout));
        choose(userInfo, R.id.user_info_school_spinner, 2);
        assertTrue(shown(userInfo, R.id.user_info_school_grade_layout));
        choose(userInfo, R.id.user_info_school_grade_spinner, 3);

        tapText(userInfo, R.string.USER_INFO_FINISH);
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISH_REGISTRATION_DLG_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);

        Pref pref = pref();
        assertTrue(pref.getAgreement());
        assertEquals(1, pref.getOccupation());
        assertEquals(2, pref.getSchool());
        assertEquals(3, pref.getSchoolGrade());
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January to August belong to the school year that began
        // the year before: a registration in March of year Y expects Y - 1, and one in September
        // expects Y.
        int schoolYear = now.get(Calendar.MONTH) <= Calendar.AUGUST ? now.get(Calendar.YEAR) - 1 : now.get(Calendar.YEAR);
        assertEquals(schoolYear, pref.getCofirmUserYear());

        // Registration restarts the splash with action 1, which then opens the top screen showing
        // the promote dialog.
        SplashActivity splash = next(SplashActivity.class);
        assertEquals(1, splash.getIntent().getIntExtra("action", -1));
        TopActivity top = next(TopActivity.class);
        assertTrue(dialogText().contains(top.getString(R.string.TOP_PROMOTE_DLG_TITLE)));
    }

    @Test
    public void finishingNeedsTheRowsOfTheChosenOccupation() {
        UserInfoActivity userInfo = openUserInfo();
        // a working person needs a business
        choose(userInfo, R.id.user_info_occupation_spinner, 2);
        assertTrue(shown(userInfo, R.id.user_info_business_layout));
        assertFalse(shown(userInfo, R.id.user_info_school_layout));
        tapText(userInfo, R.string.USER_INFO_FINISH);
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISH_FAIL_DLG_MSG)));
        press(DialogInterface.BUTTON_POSITIVE);

        // a student of the "other" school needs no grade
        choose(userInfo, R.id.user_info_occupation_spinner, 1);
        // School 5 hides the grade row, so finishing succeeds and the grade is stored as 0.
        choose(userInfo, R.id.user_info_school_spinner, 5);
        assertFalse(shown(userInfo, R.id.user_info_school_grade_layout));
        tapText(userInfo, R.string.USER_INFO_FINISH);
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISH_REGISTRATION_DLG_TITLE)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, pref().getSchool());
        assertEquals(0, pref().getSchoolGrade());
    }
}
