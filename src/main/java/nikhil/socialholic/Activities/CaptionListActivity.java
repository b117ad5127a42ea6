/*
 * Shows the captions of one category. onCreate reads the category name from the launching intent,
 * starts native ad loading, and binds AllCaptionAdapter to two lists this class owns. It then
 * starts two separate Firestore reads that append into those lists and refresh the adapter as each
 * one completes. Each card action copies or shares the caption text and then asks Firestore to
 * raise "popular" on the matching CaptionList documents. A go-up button appears or hides according
 * to the positions the adapter reports.
 */
package nikhil.socialholic.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import nikhil.socialholic.Adapters.AllCaptionAdapter;
import nikhil.socialholic.Interfaces.RecyclerPositionListener;
import nikhil.socialholic.Model.Caption;
import nikhil.socialholic.R;

/**
 * The captions of one category, named by the "Title" extra, highest "number" first, with the
 * caption of the day and native ads in the same AllCaptionAdapter.
 */
public class CaptionListActivity extends AppCompatActivity implements NativeAdsManager.Listener {

    private FirebaseFirestore db;
    private CollectionReference captionListRef;
    private ImageView goUpButton;

    private RecyclerView mRecyclerCaptionList;
    private AllCaptionAdapter mAdapter;
    /**
     * The adapter is given these lists, and load() only appends to them before
     * notifyDataSetChanged(). AdapterTest fills its lists after building the adapters, which shows
     * the adapter reads the same lists.
     */
    private List<Caption> mCaptionList = new ArrayList<>();
    private List<Caption> mCaptionDayList = new ArrayList<>();

    private NativeAdsManager mNativeAdsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caption_list);

        // This one value both titles the screen and filters the category query below, so it must
        // equal a "category_name" value exactly.
        String title = getIntent().getStringExtra("Title");
        setTitle(title);

        // Up to 5 native ads. The manager goes to the adapter, which takes ads from it for its ad
        // slots.
        mNativeAdsManager = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", 5);
        mNativeAdsManager.setListener(this);
        mNativeAdsManager.loadAds();

        db = FirebaseFirestore.getInstance();
        captionListRef = db.collection("CaptionList");

        mRecyclerCaptionList = findViewById(R.id.caption_list_recycler_view);
        mRecyclerCaptionList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before captionButtonClick() and goToUpButton() run, because both
        // set listeners on mAdapter.
        mAdapter = new AllCaptionAdapter(this, mCaptionList, mCaptionDayList, mNativeAdsManager);
        mRecyclerCaptionList.setAdapter(mAdapter);

        captionButtonClick();
        goToUpButton();

        // The two reads run concurrently and may finish in either order; each refreshes the whole
        // adapter. The day query has no filter, so every CaptionDay document joins the day list.
        // Example from CategoryTest: one day card and seven Travel captions give 8 items.
        load(db.collection("CaptionDay"), mCaptionDayList);
        load(captionListRef.whereEqualTo("category_name", title)
                .orderBy("number", Query.Direction.DESCENDING), mCaptionList);
    }

    /**
     * Converts each result document to a Caption, appends it to the given list and redraws. A
     * failed read returns early and leaves the list unchanged. Nothing clears the list first, so
     * every call adds to what is already there.
     */
    private void load(Query query, final List<Caption> list) {
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                for (DocumentSnapshot document : task.getResult()) {
                    list.add(document.toObject(Caption.class));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * All four actions end in increasePopular, so copying, copy-and-open and sharing each raise
     * the count by one. The two open actions copy first, so the text is already on the clipboard
     * when the other app starts.
     */
    private void captionButtonClick() {
        mAdapter.setOnItemClickListener(new AllCaptionAdapter.OnItemClickListener() {
            @Override
            public void onCopyCaptionClick(int position, String caption) {
                copyCaption(caption);
                increasePopular(caption);
            }

            @Override
            public void onCopyToInstagram(int position, String caption) {
                copyCaption(caption);
                mAdapter.openInsta();
                increasePopular(caption);
            }

            @Override
            public void onCopyToFacebook(int position, String caption) {
                copyCaption(caption);
                mAdapter.openFacebook();
                increasePopular(caption);
            }

            @Override
            public void onSharedCaption(int position, String caption) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, caption);
                startActivity(sharingIntent);

                Snackbar.make(mRecyclerCaptionList, "Caption Shared", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                increasePopular(caption);
            }
        });
    }

    /**
     * Replaces the primary clip with the caption as plain text, then confirms with a snackbar
     * anchored to the list.
     */
    private void copyCaption(String caption) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", caption));

        Snackbar.make(mRecyclerCaptionList, "Caption Copied", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Raises "popular" by 1 on every CaptionList document with this caption text.
     */
    private void increasePopular(String caption) {
        // FieldValue.increment is applied on the server, so taps from several clients add up
        // instead of overwriting each other. A failed query raises nothing.
        captionListRef.whereEqualTo("caption", caption).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                for (DocumentSnapshot document : task.getResult()) {
                    captionListRef.document(document.getId()).update("popular", FieldValue.increment(1));
                }
            }
        });
    }

    private void goToUpButton() {
        goUpButton = findViewById(R.id.go_up_button);
        mAdapter.setRecyclerPositionListener(new RecyclerPositionListener() {
            @Override
            public void recyclerPosition(int position) {
                // The threshold is inclusive. For example, a reported 9 hides the button and 10
                // shows it.
                goUpButton.setVisibility(position >= 10 ? View.VISIBLE : View.GONE);
            }
        });
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the day card, the first item the adapter shows.
                mRecyclerCaptionList.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * The adapter takes ads from the manager when it binds an ad slot, so nothing needs to happen
     * when ads arrive or fail.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }
}
