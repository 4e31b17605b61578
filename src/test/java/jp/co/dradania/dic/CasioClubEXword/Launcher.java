package jp.co.dradania.dic.CasioClubEXword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric, its host here. It launches the launcher activity, follows
 * each activity the app itself starts, and prints every screen it reaches. Not a test; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Screens.reset();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Screens.settle();
        while (true) {
            System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\""
                    + (screen.isFinishing() ? " (finished)" : ""));
            System.out.print(Screens.texts(screen.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.print("-- dialog\n" + Screens.texts(dialog.getWindow().getDecorView()));
            }
            Intent next = Screens.nextIntent();
            if (next == null) {
                return;
            }
            if (next.getComponent() == null) {
                System.out.println("== outside the app: " + next);
                return;
            }
            screen = Screens.start(next);
        }
    }
}
