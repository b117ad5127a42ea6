/*
 * Checks the layout both caption adapters share: a day card at 0, caption rows, and ad slots at 8
 * and 16. It uses an ad manager that counts requests and returns no ad. Rows are bound through
 * App.textAt on bare RecyclerViews, with no running activity. The constructor fills the lists
 * after the adapters exist, so the tests also depend on the adapters reading those same lists.
 */
package nikhil.socialholic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nikhil.socialholic.Adapters.AllCaptionAdapter;
import nikhil.socialholic.Adapters.HomeCaptionAdapter;
import nikhil.socialholic.Interfaces.RecyclerPositionListener;
import nikhil.socialholic.Model.Caption;

/** Both caption adapters, built as the app builds them, over 20 captions "c0".."c19". */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Field initializers run before the constructor body, so both adapters are built while
     * captions and day are still empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Caption> captions = new ArrayList<>();
    private final List<Caption> day = new ArrayList<>();
    private final CountingAdsManager ads = new CountingAdsManager(context);
    private final HomeCaptionAdapter home = new HomeCaptionAdapter(context, captions, day, ads);
    private final AllCaptionAdapter all = new AllCaptionAdapter(context, captions, day, ads);

    public AdapterTest() {
        // Applied before any card layout is inflated.
        context.setTheme(R.style.AppTheme);
        for (int i = 0; i < 20; i++) {
            Caption caption = new Caption();
            caption.setCaption("c" + i);
            captions.add(caption);
        }
        Caption caption = new Caption();
        caption.setCaption_day("day");
        day.add(caption);
        // A do-nothing position listener is enough, because these tests have no go-up button.
        RecyclerPositionListener ignored = new RecyclerPositionListener() {
            @Override
            public void recyclerPosition(int position) {
            }
        };
        home.setRecyclerPositionListener(ignored);
        all.setRecyclerPositionListener(ignored);
    }

    /** Counts what the adapters ask of the ad manager; like the real one offline, it has no ad. */
    static class CountingAdsManager extends NativeAdsManager {
        int asked;

        CountingAdsManager(Context context) {
            // Same arguments as CaptionListActivity, so the adapters meet a manager set up as in
            // the app.
            super(context, "YOUR_PLACEMENT_ID", 5);
        }

        @Override
        public NativeAd nextNativeAd() {
            // Returning null matches a manager with no ad to give; the count alone shows how often
            // the adapters asked.
            asked++;
            return null;
        }
    }

    // A rebound ad slot keeps what it got, and each slot asks the manager once.
    @Test
    public void eachAdSlotAsksTheManagerOnceAndKeepsItsAd() {
        for (RecyclerView list : new RecyclerView[]{list(home), list(all)}) {
            // One manager serves both adapters, so the count is reset for each list.
            ads.asked = 0;
            // Binding 8 twice and 16 once must ask only twice; the second bind of 8 reuses what
            // the slot stored.
            App.textAt(list, 8);
            App.textAt(list, 8);
            App.textAt(list, 16);
            assertEquals(2, ads.asked);
        }
        // One entry for each ad slot bound, 8 and 16, in each adapter.
        assertEquals(2, home.mAdItems.size());
        assertEquals(2, all.mAdItems.size());
    }

    // The day card at 0 and ads at 8 and 16 are skipped by the caption index and added to the count.
    @Test
    public void positionsSkipTheDayAndAdSlots() {
        for (RecyclerView list : new RecyclerView[]{list(home), list(all)}) {
            // 20 captions, 1 day card and 2 ad slots make 23. Caption index is position minus 1
            // minus the ad slots before it: 9 gives 9 − 1 − 1 = 7, so "c7", and 22 gives 22 − 1 −
            // 2 = 19.
            assertEquals(23, list.getAdapter().getItemCount());
            assertEquals("day", App.textAt(list, 0));
            assertEquals("c0", App.textAt(list, 1));
            assertEquals("c6", App.textAt(list, 7));
            assertNull(App.textAt(list, 8));
            assertEquals("c7", App.textAt(list, 9));
            assertNull(App.textAt(list, 16));
            assertEquals("c16", App.textAt(list, 19));
            assertEquals("c19", App.textAt(list, 22));
        }
    }

    /**
     * A fresh list each time, with a layout manager, serves as the parent that createViewHolder
     * inflates into.
     */
    private RecyclerView list(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        return list;
    }
}
