/*
 * Robolectric tests that open WebActivity directly with an "action" extra and check the header and
 * back-key behaviour for each action. The helpers play the part of the renderer. They take the
 * XWalkView's resource client by reflection, hand it link URLs or load errors, and then call
 * settle so that the work this posts can run. Movie links start MovieActivity with the movie
 * address that belongs to the link's contents id. Transition links finish the web screen and open
 * the top screen or the class list. Unknown movies and failed loads switch the web screen to its
 * server error or network error layout.
 */
package jp.co.dradania.dic.CasioClubEXword;

import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import jp.co.dradania.dic.CasioClubEXword.group.GroupTopActivity;

/** JOBS 9 and 18: the web screen per action, and the page links handed to its resource client. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Rule
    public final Screens screens = new Screens();

    /**
     * Only the action extra is set, so each test sees the screen exactly as that action configures
     * it; Screens.start creates the activity from this intent.
     */
    private static WebActivity open(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("action", action);
        return Screens.start(intent);
    }

    /** The resource client WebActivity gave the web view: the renderer reports to it. */
    private static XWalkResourceClient client(WebActivity web) throws ReflectiveOperationException {
        // The field is private in XWalkView, which is why setAccessible is needed. If the library
        // has no field with this name, getDeclaredField throws and the test fails.
        java.lang.reflect.Field client = XWalkView.class.getDeclaredField("mResourceClient");
        client.setAccessible(true);
        return (XWalkResourceClient) client.get(web.findViewById(R.id.webView));
    }

    /** The page's link reaches the client, as a tap on it would. */
    private static boolean follow(WebActivity web, String url) throws ReflectiveOperationException {
        // A true result means the activity took over the URL instead of letting the view load it.
        // settle runs whatever the handler posted before the caller looks for the next activity.
        boolean handled = client(web).shouldOverrideUrlLoading(web.findViewById(R.id.webView), url);
        settle();
        return handled;
    }

    private static void back(WebActivity web) {
        // Only an ACTION_UP back event is sent, and the assertions below pass with it, which shows
        // WebActivity handles back on key-up.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static int visibility(WebActivity web, int id) {
        return web.findViewById(id).getVisibility();
    }

    @Test
    public void headerAndBackFollowTheAction() throws Exception {
        // Action 0 shows the header without the logo. Action 1 shows the logo, and there back
        // finishes the screen without starting anything else.
        WebActivity licence = open(0);
        assertEquals(View.VISIBLE, visibility(licence, R.id.header));
        assertEquals(View.GONE, visibility(licence, R.id.header_logo));

        WebActivity eula = open(1);
        assertEquals(View.VISIBLE, visibility(eula, R.id.header_logo));
        back(eula);
        assertTrue(eula.isFinishing());
        assertNull(Screens.nextIntent());

        // the bonus movie page has no header: back closes it
        WebActivity movie = open(4);
        assertEquals(View.GONE, visibility(movie, R.id.header));
        back(movie);
        assertTrue(movie.isFinishing());

        // a loaded study page decides itself through change_transition()
        WebActivity study = open(6);
        assertEquals(View.GONE, visibility(study, R.id.header));
        back(study);
        assertFalse(study.isFinishing());

        // a page that failed to load: the network error view, and back leads to the top
        client(study).onReceivedLoadError(study.findViewById(R.id.webView), -2, "unreachable", "https://dic-service.example/dic/top");
        assertEquals(View.VISIBLE, visibility(study, R.id.networkError_layout));
        assertEquals(View.GONE, visibility(study, R.id.webView));
        back(study);
        assertTrue(study.isFinishing());
        next(TopActivity.class);
    }

    @Test
    public void aMovieLinkPlaysTheMovieOfItsContentsId() throws Exception {
        WebActivity web = open(6);
        // The link is consumed, and the contents id in its query decides which movie plays.
        assertTrue(follow(web, "callnative://movie/play?contents_id=MV0001&data_type=1&word_id=120&function_type=2"));
        MovieActivity movie = next(MovieActivity.class);
        // The movie address is built from the contents id, so MV0001 becomes a file named after
        // it.
        assertEquals("https://movie.example/dic/MV0001.mp4", movie.getIntent().getStringExtra("movie"));
        VideoView view = movie.findViewById(R.id.movie_video);
        ShadowVideoView video = shadowOf(view);
        assertEquals("https://movie.example/dic/MV0001.mp4", video.getVideoPath());
        // the device's part: a real VideoView hands its player to the controller once it opens
        java.lang.reflect.Field controller = MovieActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        ((MediaController) controller.get(movie)).setMediaPlayer(view);
        // Calling the prepared listener stands in for the player finishing preparation. The START
        // state shows that MovieActivity begins playback as soon as preparation is done.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void anUnknownMovieShowsTheServerErrorPage() throws Exception {
        WebActivity web = open(6);
        // An unknown contents id is still consumed, but the web screen shows its server error
        // layout, keeps the network error hidden and starts no activity.
        assertTrue(follow(web, "callnative://movie/play?contents_id=NOPE01&data_type=1&word_id=1&function_type=1"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.serverError_layout).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.networkError_layout).getVisibility());
        assertNull(Screens.nextIntent());
    }

    @Test
    public void transitionLinksLeadToTheTopAndTheClassList() throws Exception {
        WebActivity web = open(9);
        // The top transition finishes the web screen as well as opening TopActivity, and the
        // group_top transition opens the class list.
        assertTrue(follow(web, "callnative://transition/top"));
        assertTrue(web.isFinishing());
        next(TopActivity.class);

        web = open(9);
        assertTrue(follow(web, "callnative://transition/group_top"));
        next(GroupTopActivity.class);
    }
}
