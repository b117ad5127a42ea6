/*
 * Shows a paged feed from the Firestore "CaptionList" collection, newest "number" first, 20 per
 * page, with native ads and a "CaptionDay" list passed to the same adapter. A language saved in
 * the "languageFilter" preferences either narrows the feed or, when it is "All", leaves it
 * unfiltered. Initialize is the single setup path, and first creation, pull-to-refresh, language
 * change and retry all run it. loadData only appends to mCaptionList, so each rerun clears the
 * list first and resets isLastItemReached. Paging state (lastVisible, isScrolling,
 * isLastItemReached) is shared between loadData and the scroll listener. Copy and share actions
 * also add one to the "popular" field of matching documents.
 */
package nikhil.socialholic.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nikhil.socialholic.Activities.MainActivity;
import nikhil.socialholic.Adapters.HomeCaptionAdapter;
import nikhil.socialholic.Interfaces.LanguageSelectionListener;
import nikhil.socialholic.Interfaces.RecyclerPositionListener;
import nikhil.socialholic.Model.Caption;
import nikhil.socialholic.R;

public class HomeFragment extends Fragment implements NativeAdsManager.Listener {

    private FirebaseFirestore db;
    private CollectionReference captionListRef;
    private Query query;
    private Query nextQuery;
    private ClipboardManager clipboard;
    private ClipData clip;
    private ImageView goUpButton;

    private RelativeLayout internet_broken;
    private Button retry_button;

    private SharedPreferences spfLanguage;
    /**
     * This is the page size. A page shorter than this marks the end of the feed.
     */
    private static final int TOTAL_ITEM_EACH_LOAD = 20;
    /**
     * Set when a drag starts and cleared when a page request is sent, so one drag asks for at most
     * one page.
     */
    private boolean isScrolling;
    /**
     * Once true, scrolling asks for no more pages until a refresh, a language change or a retry
     * sets it back to false.
     */
    private boolean isLastItemReached;
    /**
     * The last document of the newest page. It is the startAfter cursor for the next page.
     */
    private DocumentSnapshot lastVisible;
    private CollectionReference captionDayListRef;

    private RecyclerView mRecyclerCaptionList;
    private HomeCaptionAdapter mAdapter;
    private List<Caption> mCaptionList = new ArrayList<>();
    private List<Caption> mCaptionDayList = new ArrayList<>();
    private LinearLayout loading_Progress;
    private ProgressBar loadmore_progress;
    private LinearLayoutManager manager;

    private NativeAdsManager mNativeAdsManager;
    /**
     * Kept so the scroll listener can pass the root view to isInternetBroken.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        this.view = view;

        // The third argument asks for 5 ads. The listener is set before loadAds so that its
        // callbacks reach this fragment.
        mNativeAdsManager = new NativeAdsManager(getContext(), "YOUR_PLACEMENT_ID", 5);
        mNativeAdsManager.setListener(this);
        mNativeAdsManager.loadAds();

        Initialize(view);
        return view;
    }

    /**
     * Each call rebuilds the adapter over the same two lists and registers every listener again.
     * Callers must clear mCaptionList beforehand, because loadData appends.
     */
    public void Initialize(final View view) {
        // Firestore Database
        db = FirebaseFirestore.getInstance();
        //disable offline persistence
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        db.setFirestoreSettings(settings);

        captionListRef = db.collection("CaptionList");
        captionDayListRef = db.collection("CaptionDay");

        mRecyclerCaptionList = view.findViewById(R.id.caption_list_recycler_view);
        mRecyclerCaptionList.setHasFixedSize(true);

        mAdapter = new HomeCaptionAdapter(getContext(), mCaptionList, mCaptionDayList, mNativeAdsManager);

        // The feed filter is read from the key "language" in this preference file on every page
        // request, not only here.
        spfLanguage = getActivity().getSharedPreferences("languageFilter", Context.MODE_PRIVATE);

        loading_Progress = view.findViewById(R.id.linlaHeaderProgress);
        loadmore_progress = view.findViewById(R.id.loadmore_progress_bar);
        manager = new LinearLayoutManager(getContext());
        mRecyclerCaptionList.setLayoutManager(manager);

        mRecyclerCaptionList.setItemAnimator(new DefaultItemAnimator());
        mRecyclerCaptionList.setAdapter(mAdapter);

        internet_broken = view.findViewById(R.id.internet_broken);
        retry_button = view.findViewById(R.id.retry_button);


        // Setting up the connectivity check and the language listener before the loads means the
        // offline panel shows before any query returns.
        isInternetBroken(view);
        onLanguageSelect(view);

        // Both queries run independently and each notifies the adapter when it finishes, so they
        // can complete in either order.
        loadCaptionDay();
        loadData();

        pullToRefresh(view);
        captionButtonClick(view);
        goToUpButton(view);
    }

    private void loadCaptionDay() {
        captionDayListRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure, mCaptionDayList keeps whatever an earlier load put there.
                if (!task.isSuccessful()) {
                    return;
                }
                // Each load replaces the list, so a reload shows the current caption of the day.
                mCaptionDayList.clear();
                for (DocumentSnapshot document : task.getResult()) {
                    Caption caption = document.toObject(Caption.class);

                    mCaptionDayList.add(caption);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    //Load data from firestore
    private void loadData() {
        // Only "All" turns the filter off. Any other value, including the default "0" when nothing
        // is saved, becomes an equality filter on "language".
        String language = spfLanguage.getString("language", "0");
        if (language.equals("All")) {
            query = captionListRef.orderBy("number", Query.Direction.DESCENDING).limit(TOTAL_ITEM_EACH_LOAD);
        } else {
            query = captionListRef.orderBy("number", Query.Direction.DESCENDING)
                    .whereEqualTo("language", language).limit(TOTAL_ITEM_EACH_LOAD);
        }

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query has no result to read; only the spinner is taken down.
                if (!task.isSuccessful()) {
                    loading_Progress.setVisibility(View.GONE);
                    return;
                }
                // Results are appended, never cleared here. Without a clear before the call, a
                // reload would duplicate the feed.
                for (DocumentSnapshot document : task.getResult()) {
                    Caption caption = document.toObject(Caption.class);

                    mCaptionList.add(caption);
                }

                mAdapter.notifyDataSetChanged();
                loading_Progress.setVisibility(View.GONE);
                // The cursor moves only on a non-empty result. After an empty first page,
                // lastVisible keeps its earlier value.
                if (!task.getResult().isEmpty()) {
                    lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                }
                // The scroll listener is attached only after the first page is in, so paging
                // cannot start before lastVisible is set from this load.
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end of the list is reached when the first visible position plus the visible
                // count equals the adapter's item count. For example, 15 + 5 = 20 of 20 items
                // sends the next request.
                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();

                if (isScrolling && (firstVisibleItem + visibleItemCount == totalItemCount) && !isLastItemReached) {
                    // Cleared before the request so later onScrolled calls in the same gesture do
                    // not send duplicate requests.
                    isScrolling = false;

                    loadmore_progress.setVisibility(View.VISIBLE);
                    // If offline, this shows the panel and re-registers the retry handler, but the
                    // page request below is still sent.
                    isInternetBroken(view);

                    // The app's cache directory is emptied before each page request.
                    deleteCache(getContext());

                    String language = spfLanguage.getString("language", "0");
                    if (language.equals("All")){
                        // Uses the same ordering and filter as loadData, continuing after
                        // lastVisible. The preference is read again, so the current language
                        // applies.
                        nextQuery = captionListRef.orderBy("number", Query.Direction.DESCENDING).startAfter(lastVisible).limit(TOTAL_ITEM_EACH_LOAD);
                    } else{
                        nextQuery = captionListRef.orderBy("number", Query.Direction.DESCENDING)
                                .whereEqualTo("language", language).startAfter(lastVisible).limit(TOTAL_ITEM_EACH_LOAD);
                    }

                    nextQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // After a failed page the next drag to the end asks for it again.
                            if (!task.isSuccessful()) {
                                loadmore_progress.setVisibility(View.GONE);
                                return;
                            }
                            for (DocumentSnapshot document : task.getResult()) {
                                Caption caption = document.toObject(Caption.class);

                                mCaptionList.add(caption);

                            }
                            mAdapter.notifyDataSetChanged();
                            loadmore_progress.setVisibility(View.GONE);
                            if (!task.getResult().isEmpty()) {

                                lastVisible = task.getResult().getDocuments().get(task.getResult().size() - 1);
                            }

                            // For example, 20 results leave paging on and 7 results stop it. If
                            // the feed ends exactly on a page boundary, one more empty request
                            // (size 0) sets the flag.
                            if (task.getResult().size() < TOTAL_ITEM_EACH_LOAD) {
                                isLastItemReached = true;
                            }
                        }
                    });
                }
            }
        };
        // Replaces the listener of an earlier load, so reloads do not pile them up.
        mRecyclerCaptionList.clearOnScrollListeners();
        mRecyclerCaptionList.addOnScrollListener(onScrollListener);
    }

    public void pullToRefresh(final View view) {

        // The SwipeRefreshLayout with id frag_home supplies the pull gesture.
        final SwipeRefreshLayout pullToRefresh = view.findViewById(R.id.frag_home);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, and loading_Progress stands in for it
                // until loadData's callback hides it.
                pullToRefresh.setRefreshing(false);
                loading_Progress.setVisibility(View.VISIBLE);
                mCaptionList.clear();

                Initialize(view);
                // Set after Initialize, but before any page request can read it, since the scroll
                // listener only runs on later scroll events.
                isLastItemReached = false;
            }
        });
    }

    private void captionButtonClick(final View view) {
        mAdapter.setOnItemClickListener(new HomeCaptionAdapter.OnItemClickListener() {


            @Override
            public void onCopyCaptionClick(int position, final String caption) {
                // The caption is put on the primary clip with the description "label".
                clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("label", caption);
                clipboard.setPrimaryClip(clip);

                Snackbar.make(view, "Caption Copied", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // Every document whose "caption" equals the copied text exactly gets one added to
                // "popular". If several documents share the text, each of them is incremented.
                captionListRef.whereEqualTo("caption", caption).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        for (DocumentSnapshot document : task.getResult()) {
                            String ID = document.getId();
                            // FieldValue.increment is applied on the server, so concurrent copies
                            // each add one.
                            db.collection("CaptionList").document(ID).update("popular", FieldValue.increment(1));
                        }
                    }
                });


            }

            @Override
            public void onCopyToInstagram(int position, final String caption) {
                clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("label", caption);
                clipboard.setPrimaryClip(clip);

                Snackbar.make(view, "Caption Copied", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // The clipboard already holds the caption when the adapter's openInsta is called.
                mAdapter.openInsta();

                captionListRef.whereEqualTo("caption", caption).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        for (DocumentSnapshot document : task.getResult()) {
                            String ID = document.getId();
                            db.collection("CaptionList").document(ID).update("popular", FieldValue.increment(1));
                        }
                    }
                });
            }

            @Override
            public void onCopyToFacebook(int position, final String caption) {
                clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip = ClipData.newPlainText("label", caption);
                clipboard.setPrimaryClip(clip);

                Snackbar.make(view, "Caption Copied", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                // As with Instagram, the copy and the Snackbar come before the adapter's
                // openFacebook call.
                mAdapter.openFacebook();

                captionListRef.whereEqualTo("caption", caption).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        for (DocumentSnapshot document : task.getResult()) {
                            String ID = document.getId();
                            db.collection("CaptionList").document(ID).update("popular", FieldValue.increment(1));
                        }
                    }
                });
            }

            @Override
            public void onSharedCaption(int position, final String caption) {
                // A plain-text ACTION_SEND carries the caption as EXTRA_TEXT, and the Snackbar is
                // shown right after the share activity is started.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, caption);
                startActivity(sharingIntent);

                Snackbar.make(view, "Caption Shared", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                captionListRef.whereEqualTo("caption", caption).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (!task.isSuccessful()) {
                            return;
                        }
                        for (DocumentSnapshot document : task.getResult()) {
                            String ID = document.getId();
                            db.collection("CaptionList").document(ID).update("popular", FieldValue.increment(1));
                        }
                    }
                });
            }
        });
    }

    private void goToUpButton(View view) {
        mAdapter.setRecyclerPositionListener(new RecyclerPositionListener() {
            @Override
            public void recyclerPosition(int position) {
                // The go-up button shows from position 10 onward. For example, 9 hides it and 10
                // shows it.
                if (position >= 10) {
                    goUpButton.setVisibility(View.VISIBLE);
                } else {
                    goUpButton.setVisibility(View.GONE);
                }
            }
        });

        goUpButton = view.findViewById(R.id.go_up_button);
        goUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerCaptionList.smoothScrollToPosition(0);
            }
        });
    }

    private void onLanguageSelect(final View view) {
        ((MainActivity) getActivity()).setLanguageSelectionListener(new LanguageSelectionListener() {
            @Override
            public void onLanguageSelected() {

                loading_Progress.setVisibility(View.VISIBLE);
                mCaptionList.clear();
                mAdapter.notifyDataSetChanged();

                Handler handler = new Handler();
                // The 1 ms post runs Initialize in a later main-thread message, after this
                // callback has cleared the list, notified the adapter and reset isLastItemReached.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Initialize(view);
                    }
                }, 1);
                isLastItemReached = false;
            }
        });
    }

    private boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This reports true only when an active network exists and is connected.
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from Initialize and from every page request, and each call replaces the retry
     * button's listener.
     */
    private void isInternetBroken(final View view) {
        if (isInternetConnected() == false) {
            internet_broken.setVisibility(View.VISIBLE);
            mRecyclerCaptionList.setVisibility(View.GONE);
        }

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetConnected()) {
                    loading_Progress.setVisibility(View.VISIBLE);
                    internet_broken.setVisibility(View.GONE);

                    // Ads are requested again along with the feed.
                    mNativeAdsManager.loadAds();
                    // The feed is loaded again as a refresh does.
                    mCaptionList.clear();
                    Initialize(view);
                    isLastItemReached = false;

                    Handler handler = new Handler();
                    // The list is revealed after a fixed 1000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The list is shown and the spinner hidden after the delay, whether or
                            // not the queries have finished.
                            mRecyclerCaptionList.setVisibility(View.VISIBLE);
                            loading_Progress.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else {
                    Snackbar.make(view, "Internet not Connected", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
            }
        });
    }

    /**
     * Any exception from getting or deleting the cache is caught and only printed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses depth first: the children of a directory are deleted before the directory itself.
     * The first failure stops the walk and returns false. A null path or one that is neither a
     * file nor a directory also returns false. With the cache directory as input, the directory
     * itself is removed too.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Ad results are not handled here. The adapter gets the NativeAdsManager directly.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }
}
