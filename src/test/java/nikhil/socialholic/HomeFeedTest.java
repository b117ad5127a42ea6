package nikhil.socialholic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nikhil.socialholic.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    // J5: the language is chosen at start, then changed from the menu; the feed follows each.
    @Test
    public void choosingALanguageSavesItAndReloadsTheFeed() {
        MainActivity activity = App.start(null);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        RecyclerView feed = App.feed(activity);
        assertEquals(20, feed.getAdapter().getItemCount());
        assertEquals("Love is in the air, and so are you.", App.textAt(feed, 1));

        shadowOf(activity).clickMenuItem(R.id.action_language);
        pick((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        assertEquals("Hindi", activity.getSharedPreferences("languageFilter", Context.MODE_PRIVATE)
                .getString("language", null));
        feed = App.feed(activity);
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals("Dosti ka koi mol nahi.", App.textAt(feed, 1));
    }

    private static void pick(AlertDialog dialog, int item) {
        shadowOf(dialog.getListView()).performItemClick(item);
        App.idle();
    }
}
