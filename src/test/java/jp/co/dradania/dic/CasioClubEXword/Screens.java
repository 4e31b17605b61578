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

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import dicservice.DicServiceServer;
import jp.co.dradania.dic.CasioClubEXword.common.Pref;
import jp.co.dradania.dic.CasioClubEXword.common.QrCodeUtil;

/**
 * Runs the app against the service stand-in and drives it as a user does: started screens, taps,
 * dialogs, and waits for web requests.
 */
public final class Screens extends ExternalResource {

    private static final AtomicInteger RUNNING_TASKS = new AtomicInteger();
    private static DicServiceServer server;

    @Override
    protected void before() throws Throwable {
        reset();
    }

    @Override
    protected void after() {
        stopService();
    }

    /** Stops the service stand-in, as when the server is down. */
    public static void stopService() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Starts the service stand-in and points the app at it. Pref keeps the first context it is
     * given in a static field, so each test's application must start with a fresh one. Web
     * requests run on counted threads so that tests can wait for them.
     */
    public static void reset() throws ReflectiveOperationException, IOException {
        stopService();
        server = DicServiceServer.start();
        System.setProperty("dic.service.url", server.url());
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

    /** A dictionary QR code: maker prefix, device part (model name first), dictionary code. */
    public static String dicUrl(String device, String code) {
        StringBuilder sb = new StringBuilder(QrCodeUtil.QR_CODE_CASIO_DIC).append(device);
        while (sb.length() < 102) {
            sb.append('0');
        }
        return sb.append(code).toString();
    }

    /** Calls the service stand-in directly, as another app or device would. */
    public static JSONObject call(String api, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/dic_api/" + api).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Links a dictionary to this app at the service and stores its IDs as a scan would. */
    public static void registerDictionary(String device) throws Exception {
        JSONObject reply = call("regist_dic", "dic_url", dicUrl(device, "+H-"), "country_type", "cn", "version", "1");
        pref().setAppliId(reply.getString("appli_id"));
        pref().setTerminalId(reply.getString("terminal_id"));
        pref().setModelName(reply.getString("model_name"));
    }

    /** A later launch from the launcher: the licence is agreed, so Splash opens the top screen. */
    public static TopActivity launchTop() {
        pref().setAgreement(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        return next(TopActivity.class);
    }

    /** Closes the open dialogs with their positive button, as a user reading them would. */
    public static void closeDialogs() {
        for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing();
             dialog = ShadowDialog.getLatestDialog()) {
            press(AlertDialog.BUTTON_POSITIVE);
        }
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
        view.performClick();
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
