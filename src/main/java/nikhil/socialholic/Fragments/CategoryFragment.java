/*
 * Lists the documents of the Firestore "CategoryList" collection in a two-column grid, sorted by
 * "category_name". Tapping a cell opens CaptionListActivity with that category's name as the
 * "Title" extra. Initialize does all the setup once per view: it wires the views, shows the
 * offline panel if there is no network, starts the load and attaches the click handler. The retry
 * button runs the same load again once a connection is back. Both the load and the click handler
 * work on mCategoryList, the same list that is handed to the adapter.
 */
package nikhil.socialholic.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import nikhil.socialholic.Activities.CaptionListActivity;
import nikhil.socialholic.Adapters.CategoryAdapter;
import nikhil.socialholic.Decoration.ItemOffsetDecoration;
import nikhil.socialholic.Model.Caption;
import nikhil.socialholic.R;

public class CategoryFragment extends Fragment {

    private FirebaseFirestore db;
    private CollectionReference categoryListRef;
    private Query query;
    private RecyclerView mRecyclerCategoryList;
    private CategoryAdapter mAdapter;
    /**
     * The adapter gets this list at construction, and loadData refills it in place, so it is never
     * replaced. Click positions index into it as well.
     */
    final List<Caption> mCategoryList =new ArrayList<>();
    private LinearLayout loading_Progress;
    private GridLayoutManager manager;

    private RelativeLayout internet_broken;
    private Button retry_button;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment hands the view back for the framework to
        // attach.
        View view=inflater.inflate(R.layout.fragment_category, container, false);

        Initialize(view);
        return view;
    }

    private void Initialize(final View view){
        // Firestore Database
        db=FirebaseFirestore.getInstance();
        //disable offline persistence
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        // Persistence is turned off before db runs any query, so every load reads from the server
        // and nothing is served from a local copy.
        db.setFirestoreSettings(settings);
        categoryListRef=db.collection("CategoryList");

        mRecyclerCategoryList=view.findViewById(R.id.category_list_recycler_view);
        // Fixed size: changes to the items never resize the RecyclerView itself.
        mRecyclerCategoryList.setHasFixedSize(true);

        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getContext(), R.dimen.item_offset);
        mRecyclerCategoryList.addItemDecoration(itemOffsetDecoration);

        mAdapter=new CategoryAdapter(getContext(), mCategoryList);
        loading_Progress=view.findViewById(R.id.linlaHeaderProgress);

        // A span count of 2 gives two categories per row.
        manager=new GridLayoutManager(getContext(), 2);
        mRecyclerCategoryList.setLayoutManager(manager);

        mRecyclerCategoryList.setItemAnimator(new DefaultItemAnimator());
        mRecyclerCategoryList.setAdapter(mAdapter);

        internet_broken=view.findViewById(R.id.internet_broken);
        retry_button=view.findViewById(R.id.retry_button);

        // Runs before loadData so the offline panel shows at once. The load is started whether or
        // not there is a connection.
        isInternetBroken(view);

        loadData();
        categoryOnClick();
    }

    //Load data from firestore
    private void loadData(){
        // The query has no direction or limit, so every category is fetched in ascending name
        // order.
        query=categoryListRef.orderBy("category_name");

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed query has no result to read; only the spinner is taken down.
                if (!task.isSuccessful()) {
                    loading_Progress.setVisibility(View.GONE);
                    return;
                }
                // Each load replaces the list, so a second load shows every category once.
                mCategoryList.clear();
                for (DocumentSnapshot document : task.getResult()) {
                    Caption caption=document.toObject(Caption.class);

                    mCategoryList.add(caption);
                }
                // The whole list is replaced, so the adapter is told that everything changed
                // rather than given item ranges.
                mAdapter.notifyDataSetChanged();
                loading_Progress.setVisibility(View.GONE);
            }
        });
    }

    private void categoryOnClick() {
        mAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onCategoryClick(int position) {
                // The adapter's position is used as an index into mCategoryList, so the clicked
                // cell must be at the same index in that list.
                String category_name=mCategoryList.get(position).getCategory_name();

                Intent intent=new Intent(getActivity(), CaptionListActivity.class);
                intent.putExtra("Title", category_name);
                startActivity(intent);
            }
        });
    }

    private boolean isInternetConnected(){
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // disconnected here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            return true;
        } else{
            return false;
        }
    }

    private void isInternetBroken(final View view){
        // Offline only swaps the list for the panel. It does not stop the load that Initialize
        // starts next.
        if (isInternetConnected() == false){
            internet_broken.setVisibility(View.VISIBLE);
            mRecyclerCategoryList.setVisibility(View.GONE);
        }

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetConnected()) {
                    loading_Progress.setVisibility(View.VISIBLE);
                    internet_broken.setVisibility(View.GONE);
                    // The spinner shown above is hidden by loadData's callback or by the delayed
                    // task below, whichever runs first.
                    loadData();

                    Handler handler = new Handler();
                    // Retry runs the query again and reveals the list after a fixed 1000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerCategoryList.setVisibility(View.VISIBLE);
                            loading_Progress.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else{
                    // The Snackbar is anchored to the fragment's root view. Its action has no
                    // listener, so it only labels the message.
                    Snackbar.make(view, "Internet not Connected", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
            }
        });
    }
}
