/*
 * Binds each Caption in the category list to a card that shows its category name and an image
 * loaded by Picasso. A tap on a card's ripple view reports that card's adapter position to the
 * OnItemClickListener, but only after the ripple animation has finished. Each holder receives the
 * listener when it is created, so setOnItemClickListener must be called before the list builds its
 * holders.
 */
package nikhil.socialholic.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import java.util.List;

import nikhil.socialholic.Model.Caption;
import nikhil.socialholic.R;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<Caption> mCategoryList;
    private Context mContext;
    private OnItemClickListener mListener;


    public CategoryAdapter(Context context, List<Caption> categoryList) {
        mCategoryList = categoryList;
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onCategoryClick(int position);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_card_holder, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Positions map straight to list indexes, because this list has no header or ad rows.
        Caption caption = mCategoryList.get(position);

        holder.categoryTitle.setText(caption.getCategory_name());
        Picasso.with(mContext)
                .load(caption.getCategory_image())
                .into(holder.categoryImage);
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        RippleView categoryRipple;
        TextView categoryTitle;
        ImageView categoryImage;

        /**
         * If listener is null, the ripple still plays but no callback follows, and the listener
         * cannot be changed once the holder exists.
         */
        public CategoryViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            categoryRipple = itemView.findViewById(R.id.category_ripple);
            categoryTitle = itemView.findViewById(R.id.category_title);
            categoryImage = itemView.findViewById(R.id.category_image);

            categoryRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only installs a completion callback, so the category callback fires
                    // when the ripple animation ends, and each tap replaces the callback set by
                    // the previous one.
                    categoryRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            if (listener != null) {
                                // The position is read when the ripple completes, not when the tap
                                // happens, so an item removed during the animation gives
                                // NO_POSITION and no callback.
                                int position = getAdapterPosition();
                                if (position != RecyclerView.NO_POSITION) {
                                    listener.onCategoryClick(position);
                                }
                            }
                        }
                    });
                }
            });

        }
    }
}
