package nikhil.socialholic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import nikhil.socialholic.Activities.MainActivity;

/**
 * Starts the app as the README's start does, against the stub data, and reads what it shows.
 */
final class App {

    private static boolean drawingFrames;

    private App() {
    }

    /** Starts MainActivity with this language already saved, or none when null. */
    static MainActivity start(String language) {
        Application app = RuntimeEnvironment.getApplication();
        // No Play services here: the ad SDK's advertising-id bind is refused, as on such a device.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        if (language != null) {
            app.getSharedPreferences("languageFilter", Context.MODE_PRIVATE).edit()
                    .putString("language", language).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has due within the next 1.1 s (the app's delays are 1 and 1000 ms). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Waits (10 s at most) until no thread runs the ad SDK's code, so that what it does in the
     * background (binding a service among others) stays in the test that started it.
     */
    private static void awaitAdSdk() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(200);
        } while (adSdkRunning() && System.currentTimeMillis() < end);
    }

    private static boolean adSdkRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.facebook.ads")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Has every frame drawn and view animations run as on a device, which the refresh spinner
     * needs to report its end; NATIVE graphics must be on. finish() turns it off.
     */
    static void drawFrames() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        drawingFrames = true;
    }

    /** Run after each test that starts the app. */
    static void finish() throws InterruptedException {
        if (drawingFrames) {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
            drawingFrames = false;
        }
        awaitAdSdk();
    }

    /** Gives the device a connected Wi-Fi network, or none. */
    static void online(boolean connected) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Changes one field of a stub document, as another client of the database would. */
    static void update(String collection, String id, String field, Object value) {
        FirebaseFirestore.getInstance().collection(collection).document(id).update(field, value);
    }

    static RecyclerView feed(Activity activity) {
        return activity.findViewById(R.id.caption_list_recycler_view);
    }

    /** Clicks the view with this id on the card that the list shows at this position. */
    static void click(RecyclerView list, int position, int viewId) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    /** The caption text that the list's adapter binds at this position, or null for an ad slot. */
    static String textAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView text = holder.itemView.findViewById(R.id.caption_text);
        return text == null ? null : text.getText().toString();
    }

    static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The sum of "popular" over the CaptionList documents with this caption. */
    static long popular(String caption) {
        long sum = 0;
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection("CaptionList")
                .whereEqualTo("caption", caption).get().getResult()) {
            sum += document.toObject(Popular.class).popular.longValue();
        }
        return sum;
    }

    public static class Popular {
        Number popular;

        public void setPopular(Number popular) {
            this.popular = popular;
        }
    }
}
