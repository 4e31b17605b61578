package jp.co.dradania.dic.CasioClubEXword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.dradania.dic.CasioClubEXword.common.Pref;

/** Drives the app as a user does: started screens, taps, dialogs, and waits for web requests. */
public final class Screens {

    private static final AtomicInteger RUNNING_TASKS = new AtomicInteger();

    private Screens() {
    }

    /**
     * Pref keeps the first context it is given in a static field, so each test's application must
     * start with a fresh one. Web requests run on counted threads so that tests can wait for them.
     */
    public static void reset() throws ReflectiveOperationException {
        java.lang.reflect.Field pref = Pref.class.getDeclaredField("pref");
        pref.setAccessible(true);
        pref.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            RUNNING_TASKS.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    RUNNING_TASKS.decrementAndGet();
                }
            });
        });
    }

    public static Pref pref() {
        return Pref.getPtrf(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until no web request is left and every posted result is delivered. */
    public static void settle() {
        do {
            long deadline = System.currentTimeMillis() + 60000;
            while (RUNNING_TASKS.get() > 0 && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (RUNNING_TASKS.get() > 0);
    }

    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app opened last, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        assertTrue(view.performClick());
        settle();
    }

    /** Taps the visible view of the screen that shows the given text. */
    public static void tapText(Activity activity, int textId) {
        String text = activity.getString(textId);
        for (TextView view : textViews(activity.getWindow().getDecorView())) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                assertTrue(view.performClick());
                settle();
                return;
            }
        }
        throw new AssertionError("no visible \"" + text + "\"");
    }

    public static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("the dialog is closed", dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** All texts the latest dialog shows, joined by new lines. */
    public static String dialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    public static void press(int which) {
        assertTrue(dialog().getButton(which).performClick());
        settle();
    }

    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView view : textViews(root)) {
            if (view.isShown() && view.getText().length() > 0) {
                sb.append(view.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    private static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(textViews(group.getChildAt(i)));
            }
        }
        return found;
    }
}
