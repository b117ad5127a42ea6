/*
 * Drives the category grid reached from MainActivity's bottom navigation. It checks the grid's
 * order and layout, a tap that opens CaptionListActivity with the category name as "Title", and
 * Retry after an offline start. categories() clicks the nav item and idles the main looper before
 * it looks up the grid, so each test gets a loaded, laid-out grid.
 */
package nikhil.socialholic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nikhil.socialholic.Activities.CaptionListActivity;
import nikhil.socialholic.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @After
    public void finish() throws InterruptedException {
        App.finish();
    }

    // "CategoryList" by name, two columns, item_offset around each card.
    @Test
    public void categoriesAreAlphabeticalInATwoColumnGridWithOffsets() {
        RecyclerView grid = categories(App.start("English"));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The expected names are in alphabetical order, matching the grid's sort by name.
        String[] names = {"Attitude", "Friendship", "Love", "Travel"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], title(grid, i));
        }
        int offset = grid.getResources().getDimensionPixelSize(R.dimen.item_offset);
        // The first card sits one offset in from the left and top edges. The second column starts
        // at half the width plus one offset; for example, a 1080 px grid with a 16 px offset puts
        // it at 556.
        assertEquals(offset, card(grid, 0).getLeft());
        assertEquals(offset, card(grid, 0).getTop());
        assertEquals(grid.getWidth() / 2 + offset, card(grid, 1).getLeft());
    }

    // A tap opens the category once its ripple has run; its list holds that category only.
    @Test
    public void tappingACategoryOpensItsCaptions() {
        MainActivity activity = App.start("English");
        // Travel is position 3, the last of the four.
        View travel = card(categories(activity), 3);
        long time = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point inside the card make a tap, but the
        // launch waits for the ripple.
        travel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        travel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        App.idle();
        // The ripple counts its frames in draw() and reports its end from the one past its duration.
        Canvas canvas = new Canvas(Bitmap.createBitmap(travel.getWidth(), travel.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame <= 50; frame++) {
            travel.draw(canvas);
        }
        App.idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Travel", intent.getStringExtra("Title"));

        // Built from the captured intent, so the "Title" extra reaches onCreate as it would on a
        // device.
        CaptionListActivity list = Robolectric.buildActivity(CaptionListActivity.class, intent).setup().get();
        App.idle();
        assertEquals("Travel", list.getTitle());
        RecyclerView captions = App.feed(list);
        // One day card plus seven Travel captions makes 8. The first ad slot would be position 8,
        // so this list has none.
        assertEquals(8, captions.getAdapter().getItemCount());
        assertEquals("Make today so awesome that yesterday gets jealous.", App.textAt(captions, 0));
        assertEquals("Take only memories, leave only footprints.", App.textAt(captions, 1));
        // A Hindi caption appears although English is saved, because this list filters by category
        // only.
        assertEquals("Zindagi ek safar hai suhana.", App.textAt(captions, 3));
        assertEquals("Life is short and the world is wide.", App.textAt(captions, 6));
        assertEquals("Collect moments, not things.", App.textAt(captions, 7));

        // Position 1 is the first caption, which shows that the copy listener set in
        // captionButtonClick is working.
        App.click(captions, 1, R.id.copy_caption);
        assertEquals("Take only memories, leave only footprints.", App.clipboard(list));
    }

    // Opened offline, the grid is queried again on Retry once the network is back, each category
    // once.
    @Test
    public void retryLoadsTheCategoriesAgain() {
        // The device goes offline before the start, so the first grid load fails and the grid
        // stays hidden.
        App.online(false);
        MainActivity activity = App.start("English");
        RecyclerView grid = categories(activity);
        assertFalse(grid.isShown());

        App.online(true);
        // Renaming cat1 before Retry shows the grid was queried again. The finally block restores
        // the name so other tests see "Travel".
        App.update("CategoryList", "cat1", "category_name", "Trips");
        try {
            activity.findViewById(R.id.retry_button).performClick();
            App.idle();
            assertTrue(grid.isShown());
            // Exactly four items means the reload replaced the grid's contents instead of adding
            // to them.
            assertEquals(4, grid.getAdapter().getItemCount());
            assertEquals("Trips", title(grid, 3));
        } finally {
            App.update("CategoryList", "cat1", "category_name", "Travel");
        }
    }

    private static RecyclerView categories(MainActivity activity) {
        // Clicking the nav view with the menu item's id selects the category tab.
        activity.findViewById(R.id.nav_category).performClick();
        App.idle();
        return activity.findViewById(R.id.category_list_recycler_view);
    }

    private static View card(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) card(grid, position).findViewById(R.id.category_title)).getText().toString();
    }
}
