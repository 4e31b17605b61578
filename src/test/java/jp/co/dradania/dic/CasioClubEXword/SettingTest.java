/*
 * Checks the settings screen from the user's side. Each test reaches it through openSettings, acts
 * with the tap, tapText and press helpers, and then reads both the views and the stored
 * preferences. The two release tests start from different stored IDs and expect the release to
 * succeed or fail accordingly.
 */
package jp.co.dradania.dic.CasioClubEXword;

import static jp.co.dradania.dic.CasioClubEXword.Screens.closeDialogs;
import static jp.co.dradania.dic.CasioClubEXword.Screens.dialogText;
import static jp.co.dradania.dic.CasioClubEXword.Screens.launchTop;
import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.pref;
import static jp.co.dradania.dic.CasioClubEXword.Screens.press;
import static jp.co.dradania.dic.CasioClubEXword.Screens.registerDictionary;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tap;
import static jp.co.dradania.dic.CasioClubEXword.Screens.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JOBS 6 and 7: the settings screen and the dictionary release. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Its before() restarts the service and clears the cached preferences for each test, and
     * after() stops the service.
     */
    @Rule
    public final Screens screens = new Screens();

    /**
     * Dialogs the top screen opens are closed first, so later dialog() calls find only the dialogs
     * the settings flow opens.
     */
    private static SettingActivity openSettings() {
        TopActivity top = launchTop();
        closeDialogs();
        tap(top, R.id.top_setting_image);
        return next(SettingActivity.class);
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static int visibility(SettingActivity settings, int id) {
        return settings.findViewById(id).getVisibility();
    }

    @Test
    public void settingsShowTheVersionsKeepTheSwitchesAndOpenThePages() {
        SettingActivity settings = openSettings();
        // The current version is the value a first launch stores; the new version is expected to
        // differ from it.
        assertEquals("2.2.0", text(settings, R.id.setting_now_version_val_text));
        assertEquals("2.3.0", text(settings, R.id.setting_new_version_val_text));
        // Hidden with the first-launch IDs; the release test shows the row once a dictionary is
        // registered and expiration is set.
        assertEquals(View.GONE, visibility(settings, R.id.setting_release_layout));

        // One tap turns the stored string to "true" and two taps bring it back to "false", so each
        // tap flips the string Pref keeps.
        tap(settings, R.id.setting_sound_switch);
        assertEquals("true", pref().getSound());
        tap(settings, R.id.setting_vibration_switch);
        tap(settings, R.id.setting_vibration_switch);
        assertEquals("false", pref().getVibration());

        // Each pair is the link text and the action extra WebActivity must receive: 1, 3 and 2,
        // while the first-launch licence uses 0.
        int[][] pages = {{R.string.SETTING_EULA, 1}, {R.string.SETTING_PRIVACY_POLICY, 3}, {R.string.SETTING_OSS, 2}};
        for (int[] page : pages) {
            tapText(settings, page[0]);
            WebActivity web = next(WebActivity.class);
            assertEquals(page[1], web.getIntent().getIntExtra("action", -1));
            assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
            assertEquals(View.GONE, web.findViewById(R.id.networkError_layout).getVisibility());
        }

        // An ACTION_UP back key finishes settings and starts the top screen again.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        next(TopActivity.class);
    }

    @Test
    public void editingTheUserInfoEndsWithTheCompletionDialog() {
        // Stored before the screen opens, so the user info screen preselects business 3 from them.
        pref().setOccupation(2);
        pref().setBusiness(3);
        SettingActivity settings = openSettings();
        tapText(settings, R.string.SETTING_EDIT_USER_INFO);
        UserInfoActivity userInfo = next(UserInfoActivity.class);
        // Action 2 is the editing mode reached from settings; registration on first launch uses 1.
        assertEquals(2, userInfo.getIntent().getIntExtra("action", -1));
        Spinner business = userInfo.findViewById(R.id.user_info_business_spinner);
        assertEquals(3, business.getSelectedItemPosition());
        business.setSelection(4);
        settle();

        // Finishing first asks for confirmation. The new business 4 is saved by the time that
        // positive press returns, and a completion dialog follows whose positive button finishes
        // the screen.
        tapText(userInfo, R.string.USER_INFO_FINISH);
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISH_EDITING_DLG_MSG)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, pref().getBusiness());
        assertTrue(dialogText().contains(userInfo.getString(R.string.USER_INFO_FINISHED_EDITING_DLG_MSG)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(userInfo.isFinishing());
    }

    @Test
    public void releasingTheDictionaryBringsBackTheDummyIds() throws Exception {
        // Replaces the first-launch IDs with the ones the service returns for this device.
        registerDictionary("CY531-REL");
        pref().setExpiration(true);
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, visibility(settings, R.id.setting_release_layout));

        tapText(settings, R.string.SETTING_DIC_RELEASE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(settings.getString(R.string.SETTING_DIC_RELEASE_SUCCESS_DLG_MSG)));
        // A successful release puts back the same IDs a first launch stores and clears the
        // expiration flag.
        assertEquals("11010030303847373000417F8B2F327DFFFFFFFFFFFFFFFE", pref().getTerminalId());
        assertEquals("clubExword", pref().getAppliId());
        assertEquals("CY531", pref().getModelName());
        assertFalse(pref().getExpiration());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, visibility(settings, R.id.setting_release_layout));
        assertEquals(View.GONE, visibility(settings, R.id.setting_reset_layout));
    }

    @Test
    public void aReleaseTheServerRefusesShowsTheFailureDialog() {
        // IDs the service never linked: it answers status 11
        pref().setTerminalId("0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF");
        pref().setAppliId("unknown");
        SettingActivity settings = openSettings();
        tapText(settings, R.string.SETTING_DIC_RELEASE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(settings.getString(R.string.SETTING_DIC_RELEASE_FAIL_DLG_MSG1)));
        // A refused release keeps the stored IDs, and the release row stays visible after the
        // failure dialog closes.
        assertEquals("unknown", pref().getAppliId());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, visibility(settings, R.id.setting_release_layout));
    }
}
