/*
 * Starts the app on the English feed and taps each action on the card at position 1, the first
 * caption after the day card. Each test checks the clipboard, the started intent, the snackbar and
 * the "popular" total. The total is read before each test runs, so every check is relative to it
 * and does not depend on counts left by other tests.
 */
package nikhil.socialholic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import nikhil.socialholic.Activities.MainActivity;

/** The four actions of a caption card on the home feed; each raises the caption's "popular". */
@RunWith(RobolectricTestRunner.class)
public class CaptionActionsTest {

    private static final String CAPTION = "Love is in the air, and so are you.";

    /**
     * JUnit builds a new instance for each test, so every test starts its own activity with the
     * language already saved.
     */
    private final MainActivity activity = App.start("English");
    private final RecyclerView feed = App.feed(activity);
    private final ShadowApplication app = shadowOf(activity.getApplication());
    private final long popular = App.popular(CAPTION);

    @After
    public void finish() throws InterruptedException {
        App.finish();
    }

    @Test
    public void copyPutsTheCaptionOnTheClipboard() {
        App.click(feed, 1, R.id.copy_caption);
        assertEquals(CAPTION, App.clipboard(activity));
        assertEquals("Caption Copied", App.snackbar(activity));
        assertEquals(popular + 1, App.popular(CAPTION));
    }

    // The caption is copied, then the app itself is asked for.
    @Test
    public void copyThenOpenInstagramOrFacebook() {
        App.click(feed, 1, R.id.copy_to_instagram);
        assertEquals(CAPTION, App.clipboard(activity));
        // getNextStartedActivity returns launches in order and removes each one, so the call after
        // the next click sees that click's launch.
        assertEquals("com.instagram.android", app.getNextStartedActivity().getPackage());
        App.click(feed, 1, R.id.copy_to_facebook);
        assertEquals("com.facebook.katana", app.getNextStartedActivity().getPackage());
        // Two clicks on the same caption add two.
        assertEquals(popular + 2, App.popular(CAPTION));
    }

    @Test
    public void shareSendsTheCaptionAsPlainText() {
        App.click(feed, 1, R.id.share_caption);
        Intent sent = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(CAPTION, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Caption Shared", App.snackbar(activity));
        assertEquals(popular + 1, App.popular(CAPTION));
    }
}
