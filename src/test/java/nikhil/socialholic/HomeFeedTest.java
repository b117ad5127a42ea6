package nikhil.socialholic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import nikhil.socialholic.Activities.MainActivity;
import nikhil.socialholic.Fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @After
    public void finish() throws InterruptedException {
        App.finish();
    }

    // The app opens on the home feed, and the bottom navigation swaps in the category grid.
    @Test
    public void startsOnTheHomeFeedAndSwitchesToCategories() {
        MainActivity activity = App.start("English");
        assertTrue(App.feed(activity).isShown());
        assertEquals(23, App.feed(activity).getAdapter().getItemCount());

        activity.findViewById(R.id.nav_category).performClick();
        App.idle();
        assertNull(App.feed(activity));
        RecyclerView grid = activity.findViewById(R.id.category_list_recycler_view);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    // Day card first, then the saved language's captions by "number" descending, an ad at 8.
    @Test
    public void feedShowsTheDayCardThenTheSavedLanguageByNumber() {
        RecyclerView feed = App.feed(App.start("English"));
        assertEquals("Make today so awesome that yesterday gets jealous.", App.textAt(feed, 0));
        assertEquals("Love is in the air, and so are you.", App.textAt(feed, 1));
        assertEquals("A friend is someone who knows all about you and stays.", App.textAt(feed, 2));
        assertEquals("Home is wherever I am with you.", App.textAt(feed, 3));
        assertNull(App.textAt(feed, 8));
        assertEquals("Together is a wonderful place to be.", App.textAt(feed, 7));

        feed = App.feed(App.start("All"));
        assertEquals("Dosti ka koi mol nahi.", App.textAt(feed, 7));
    }

    // A drag that shows the last row loads the page after the last document; a short page
    // ends paging. The cache dir is wiped first.
    @Test
    public void dragToTheLastRowLoadsTheNextPageUntilAShortOne() throws Exception {
        MainActivity activity = App.start("English");
        File cached = new File(activity.getCacheDir(), "old");
        assertTrue(cached.createNewFile());
        RecyclerView feed = App.feed(activity);

        drag(feed, -5000);
        assertFalse(cached.exists());
        assertEquals(28, feed.getAdapter().getItemCount());
        assertEquals("Good friends are like stars.", App.textAt(feed, 23));
        assertEquals("Collect moments, not things.", App.textAt(feed, 27));

        drag(feed, -5000);
        assertEquals(28, feed.getAdapter().getItemCount());
    }

    // A pull on the feed reloads it, and the reloaded feed is not doubled.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsTheFeedOnce() {
        App.drawFrames();
        MainActivity activity = App.start("English");
        RecyclerView.Adapter before = App.feed(activity).getAdapter();
        ViewGroup swipe = activity.findViewById(R.id.frag_home);

        drag(swipe, 900);
        RecyclerView feed = App.feed(activity);
        assertNotSame(before, feed.getAdapter());
        assertEquals(23, feed.getAdapter().getItemCount());
        assertEquals("Love is in the air, and so are you.", App.textAt(feed, 1));
    }

    // The language is chosen at start, then changed from the menu; the feed follows each.
    @Test
    public void choosingALanguageSavesItAndReloadsTheFeed() {
        MainActivity activity = App.start(null);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        RecyclerView feed = App.feed(activity);
        assertEquals(23, feed.getAdapter().getItemCount());
        assertEquals("Love is in the air, and so are you.", App.textAt(feed, 1));

        shadowOf(activity).clickMenuItem(R.id.action_language);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        assertEquals("Hindi", activity.getSharedPreferences("languageFilter", Context.MODE_PRIVATE)
                .getString("language", null));
        feed = App.feed(activity);
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals("Dosti ka koi mol nahi.", App.textAt(feed, 1));
    }

    // The go-up button shows once position 10 binds, and a tap scrolls back to the top.
    @Test
    public void goUpButtonShowsFromPositionTenAndScrollsToTheTop() {
        MainActivity activity = App.start("English");
        View goUp = activity.findViewById(R.id.go_up_button);
        RecyclerView feed = App.feed(activity);
        assertFalse(goUp.isShown());

        feed.scrollBy(0, 1000);
        App.idle();
        assertTrue(goUp.isShown());
        goUp.performClick();
        App.idle();
        assertEquals(0, ((LinearLayoutManager) feed.getLayoutManager()).findFirstVisibleItemPosition());
    }

    // Offline, the panel replaces the list; Retry tells when still offline, else loads the feed
    // again, day card included, and shows it.
    @Test
    public void offlinePanelAndRetry() {
        App.online(false);
        MainActivity activity = App.start("English");
        View broken = activity.findViewById(R.id.internet_broken);
        assertTrue(broken.isShown());
        assertFalse(App.feed(activity).isShown());

        activity.findViewById(R.id.retry_button).performClick();
        App.idle();
        assertEquals("Internet not Connected", App.snackbar(activity));

        App.online(true);
        App.update("CaptionDay", "day", "caption_day", "A new day.");
        try {
            activity.findViewById(R.id.retry_button).performClick();
            App.idle();
            assertFalse(broken.isShown());
            RecyclerView feed = App.feed(activity);
            assertTrue(feed.isShown());
            assertEquals("A new day.", App.textAt(feed, 0));
            assertEquals(23, feed.getAdapter().getItemCount());
        } finally {
            App.update("CaptionDay", "day", "caption_day", "Make today so awesome that yesterday gets jealous.");
        }
    }

    // deleteDir empties a tree children first, and reports false for what is not there.
    @Test
    public void deleteDirRemovesATreeAndRefusesWhatIsNotThere() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "sub/file").createNewFile());
        assertTrue(HomeFragment.deleteDir(dir));
        assertFalse(dir.exists());
        assertFalse(HomeFragment.deleteDir(dir));
        assertFalse(HomeFragment.deleteDir(null));
    }

    /** A finger put down on the view, moved by dy in steps, and lifted. */
    private static void drag(View view, int dy) {
        long time = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = dy < 0 ? view.getHeight() - 10 : 10;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        App.idle();
    }

    private static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog.getListView()).performItemClick(item);
        App.idle();
    }
}
