package jp.co.dradania.dic.CasioClubEXword;

import static jp.co.dradania.dic.CasioClubEXword.Screens.next;
import static jp.co.dradania.dic.CasioClubEXword.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** JOB 9 and the web screen: links of the pages handed to the web view's resource client. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Rule
    public final Screens screens = new Screens();

    private static WebActivity open(int action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("action", action);
        return Screens.start(intent);
    }

    /** The page's link reaches the client WebActivity gave the view, as a tap on it would. */
    private static boolean follow(WebActivity web, String url) throws ReflectiveOperationException {
        XWalkView view = web.findViewById(R.id.webView);
        java.lang.reflect.Field client = XWalkView.class.getDeclaredField("mResourceClient");
        client.setAccessible(true);
        boolean handled = ((XWalkResourceClient) client.get(view)).shouldOverrideUrlLoading(view, url);
        settle();
        return handled;
    }

    @Test
    public void aMovieLinkPlaysTheMovieOfItsContentsId() throws Exception {
        WebActivity web = open(6);
        assertTrue(follow(web, "callnative://movie/play?contents_id=MV0001&data_type=1&word_id=120&function_type=2"));
        MovieActivity movie = next(MovieActivity.class);
        assertEquals("https://movie.example/dic/MV0001.mp4", movie.getIntent().getStringExtra("movie"));
        VideoView view = movie.findViewById(R.id.movie_video);
        ShadowVideoView video = shadowOf(view);
        assertEquals("https://movie.example/dic/MV0001.mp4", video.getVideoPath());
        // the device's part: a real VideoView hands its player to the controller once it opens
        java.lang.reflect.Field controller = MovieActivity.class.getDeclaredField("controller");
        controller.setAccessible(true);
        ((MediaController) controller.get(movie)).setMediaPlayer(view);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void anUnknownMovieShowsTheServerErrorPage() throws Exception {
        WebActivity web = open(6);
        assertTrue(follow(web, "callnative://movie/play?contents_id=NOPE01&data_type=1&word_id=1&function_type=1"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.serverError_layout).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.networkError_layout).getVisibility());
        assertEquals(null, Screens.nextIntent());
    }

    @Test
    public void transitionLinksLeadToTheTopAndTheClassList() throws Exception {
        WebActivity web = open(9);
        assertTrue(follow(web, "callnative://transition/top"));
        assertTrue(web.isFinishing());
        next(TopActivity.class);

        web = open(9);
        assertTrue(follow(web, "callnative://transition/group_top"));
        next(GroupTopActivity.class);
    }
}
