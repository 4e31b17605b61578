/*
 * Drives the app in a fixed loop: start resets the environment and launches the splash. For each
 * tap name it calls tap, waits with Screens.settle, and lets follow open every activity the app
 * asked for. follow and show print what each screen and its latest dialog display, and the two tap
 * methods search a showing dialog before the screen, depth first.
 */
package jp.co.dradania.dic.CasioClubEXword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric, its host here, against the service stand-in. It launches
 * the launcher activity, follows each activity the app itself starts, and prints every screen it
 * reaches. The property tap (e.g. -Dtap=Agree,Other,Done,Yes) names, one after another, what a
 * person taps: a dialog button, a visible text or icon, or a spinner item. Not a test; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Must run before the splash is built, so the service and the cached preferences are fresh
        // when the app first reads them.
        Screens.reset();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Screens.settle();
        show(screen);
        screen = follow(screen);
        // An unset property splits into one empty name, which is skipped; " Yes" and "Yes" tap the
        // same text.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            System.out.println("-> tap \"" + tap.trim() + "\"");
            if (!tap(screen, tap.trim())) {
                System.out.println("   nothing shows \"" + tap.trim() + "\"");
            }
            Screens.settle();
            Activity before = screen;
            screen = follow(screen);
            // follow returns the same object when the tap started no activity, so the current
            // screen is printed again to show what the tap changed; a new screen was already
            // printed by follow.
            if (screen == before) {
                show(screen);
            }
        }
    }

    private static Activity follow(Activity screen) {
        // Drains every started intent in order, so the last one started becomes the current
        // screen; an intent with no component is printed but not opened.
        for (Intent next = Screens.nextIntent(); next != null; next = Screens.nextIntent()) {
            if (next.getComponent() == null) {
                System.out.println("== outside the app: " + next);
            } else {
                screen = Screens.start(next);
                show(screen);
            }
        }
        return screen;
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\""
                + (screen.isFinishing() ? " (finished)" : ""));
        System.out.print(Screens.texts(screen.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.print("-- dialog\n" + Screens.texts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * A showing dialog takes every tap, even for a text that the screen behind it also shows.
     */
    private static boolean tap(Activity screen, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                // Walks BUTTON_NEUTRAL (-3), BUTTON_NEGATIVE (-2) and BUTTON_POSITIVE (-1) in that
                // order and clicks the first shown button whose label equals the text.
                for (int which = -3; which <= -1; which++) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.isShown() && text.contentEquals(button.getText())) {
                        button.performClick();
                        return true;
                    }
                }
            }
            return tap(dialog.getWindow().getDecorView(), text);
        }
        return tap(screen.getWindow().getDecorView(), text);
    }

    private static boolean tap(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        // A spinner matches on its items' strings and is selected by position, not clicked: with
        // items "A", "B", "C", the text "B" selects 1. Its children are not searched.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            // Climbs to the nearest clickable ancestor, so a label inside a clickable row clicks
            // the row; if no ancestor is clickable, the topmost view gets the click.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
