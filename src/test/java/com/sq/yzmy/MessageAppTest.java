/*
 * Robolectric tests that drive the real activities against a local python3 http.server serving the
 * stubs directory. Before each test the server binds to the host and port of the server_url_normal
 * string, and the test waits until it accepts connections. After each test the server is stopped;
 * some tests stop it early to check error handling. idleUntil alternates real sleeps with
 * advancing the main looper, because Volley's network threads run in real time while their results
 * are posted to that looper. The helpers launch through the splash activity, build MainActivity
 * from the intent it starts, and drive XListView with synthetic drags.
 */
package com.sq.yzmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sq.yzmy.activity.AboutActivity;
import com.sq.yzmy.activity.LauncherActivity;
import com.sq.yzmy.activity.MainActivity;
import com.sq.yzmy.activity.WebViewActivity;
import com.sq.yzmy.model.MessageList;
import com.sq.yzmy.model.MessageModel;
import com.sq.yzmy.refreshlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Runs the app against the stand-in server in stubs/.
@RunWith(RobolectricTestRunner.class)
public class MessageAppTest {

    private Process server;
    /**
     * The list from the latest startMain call, used by loadToEnd and the drag tests.
     */
    private XListView list;

    @Before
    public void startServer() throws Exception {
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url_normal));
        // Stderr, where http.server logs each request, is discarded to keep the test output quiet.
        server = new ProcessBuilder("python3", "-m", "http.server", "--bind", url.getHost(), "" + url.getPort(),
                "--directory", "stubs").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        idleUntil(() -> {
            try {
                // A plain connect is the readiness probe; an exception means the server is not
                // listening yet.
                new Socket(url.getHost(), url.getPort()).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit frees the port before the next test binds it; after an early stop, this
        // second call returns at once.
        server.waitFor();
    }

    private static void idleUntil(BooleanSupplier condition) throws Exception {
        // Ten-second deadline; once it passes, the assertTrue fails the test with the message
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The real sleep lets network threads progress, and idling the looper 20 ms delivers
            // their posted results and any delayed tasks now due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // Starts the app from its launcher intent; returns the intent that the splash starts.
    private static Intent launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sq.yzmy");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        idleUntil(launcher::isFinishing);
        // Robolectric records started activities instead of running them, so the caller must build
        // the next one itself.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        list = main.findViewById(R.id.list_view);
        return main;
    }

    // A finger moving over the view from fromY to toY, a frame between events.
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        // Twelve events: DOWN at i 0, MOVE for i 1 to 10, and UP at i 11, repeating the final
        // position.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Example: from 400 to 50, i 3 gives 400 + (-350 × 3 / 10) = 295; min keeps i 11 at
            // toY.
            float y = fromY + (toY - fromY) * Math.min(i, 10) / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0));
            // 16 ms per event, about one frame, so timed list work can run between moves.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    // Drags up until the missing page 3 turns load-more off.
    private void loadToEnd() throws Exception {
        idleUntil(() -> {
            // Swiping inside the poll lets network results arrive and be shown between swipes.
            drag(list, 400, 50);
            return list.getFooterViewsCount() == 0;
        });
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void startOpensMessageListWithFirstPage() throws Exception {
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The splash passes the first page to MainActivity as a serializable DATA extra.
        assertEquals("系统维护通知", ((MessageList) intent.getSerializableExtra("DATA")).getMessageModels().get(0).getTitle());
        startMain(intent);
        // The header, five messages and the footer.
        assertEquals(7, list.getCount());
    }

    @Test
    public void startWithServerDownShowsErrorWithoutSpinner() throws Exception {
        stopServer();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The spinner hiding marks the end of the failed request.
        idleUntil(() -> launcher.findViewById(R.id.footer_progressbar).getVisibility() == View.GONE);
        assertEquals("网络连接失败，请检查网络！", text(launcher.findViewById(R.id.footer_hint_text)));
        // On failure the splash stays open instead of moving on.
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void listShowsOneRowPerMessage() throws Exception {
        startMain(launch());
        // Child 0 is the header row, so child 1 is the first message.
        View row = list.getChildAt(1);
        assertEquals("系统维护通知", text(row.findViewById(R.id.msg_title)));
        assertEquals("今晚零点起停机维护。", text(row.findViewById(R.id.content)));
        assertEquals("运营中心", text(row.findViewById(R.id.sq_games)));
        // The row shows only month-day and hour-minute from the message's full timestamp.
        assertEquals("12-15 09:30", text(row.findViewById(R.id.time)));
    }

    @Test
    public void withoutDataShowsNoContentAndAbout() {
        // Built with no intent, so no DATA extra reaches the activity.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_content).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_view).getVisibility());
        main.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endOfListAppendsNextPageUntilMissingPage() throws Exception {
        startMain(launch());
        loadToEnd();
        // The header and 5 + 2 messages; no footer.
        assertEquals(8, list.getCount());
        // Position 6 is the first message of page 2, after the header at 0 and page 1 at positions
        // 1 to 5.
        assertEquals("年终盘点", ((MessageModel) list.getItemAtPosition(6)).getTitle());
    }

    @Test
    public void pullDownRefreshesFirstPage() throws Exception {
        MainActivity main = startMain(launch());
        loadToEnd();
        TextView time = main.findViewById(R.id.header_time);
        // Cleared so that the length check below proves a new stamp was written.
        time.setText("");
        // Long enough to get back to the top and still open the header past the refresh height.
        drag(list, 50, 2000);
        idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        // Page 1 alone, the footer back, the header closed and stamped.
        assertEquals(7, list.getCount());
        assertEquals(0, list.getChildAt(0).getHeight());
        // 11 characters is the length of a stamp like 12-15 09:30.
        assertEquals(11, time.getText().length());
    }

    @Test
    public void refreshWithServerDownShowsErrorAndClosesHeader() throws Exception {
        MainActivity main = startMain(launch());
        stopServer();
        // Ten 35 px moves each add (int)(35 / 1.8) = 19 px, 190 px in all, which opens the header
        // past the refresh height.
        drag(list, 50, 400);
        idleUntil(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Waited on separately, since the header may close after the toast shows.
        idleUntil(() -> list.getChildAt(0).getHeight() == 0);
        // The pull opened no message.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingMessageOpensItsPage() throws Exception {
        MainActivity main = startMain(launch());
        // Position 0 is the header row, which opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Position 2 is the second message.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("新版本上线", text(web.findViewById(R.id.head_title)));
        assertEquals("http://example.com/2", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.left_menu).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aboutButtonOpensAboutScreen() throws Exception {
        MainActivity main = startMain(launch());
        main.findViewById(R.id.about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("关于", text(about.findViewById(R.id.head_title)));
        about.findViewById(R.id.left_menu).performClick();
        assertTrue(about.isFinishing());

        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // Back is sent as a down and up pair, the way a real key press arrives.
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
        // Leaving by back uses the slide_out exit animation.
        assertEquals(R.anim.slide_out, shadowOf(about).getPendingTransitionExitAnimationResourceId());
    }
}
