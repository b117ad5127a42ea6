/*
 * Drives a RecyclerView with a caption-of-the-day card at position 0, caption cards, and a native
 * ad at each later position divisible by eight. The position alone selects the row kind in
 * getItemViewType, onCreateViewHolder inflates a matching layout, and onBindViewHolder maps the
 * position to a caption index or an ad slot. Ads are taken from the shared NativeAdsManager and
 * remembered in mAdItems so that a slot keeps its ad across rebinds. A caption card's four icons
 * send the adapter position and the card's text to the OnItemClickListener, and each bind first
 * passes its position to the RecyclerPositionListener.
 */
package nikhil.socialholic.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import nikhil.socialholic.Interfaces.RecyclerPositionListener;
import nikhil.socialholic.Model.Caption;
import nikhil.socialholic.R;

public class HomeCaptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * mCaptionList supplies the regular cards and fixes the item count, while mCaptionDayList is
     * read only for the card at position 0.
     */
    private List<Caption> mCaptionList, mCaptionDayList;
    private Context mContext;
    /**
     * Each CaptionViewHolder is given this value when it is created, so the listener must be set
     * before the list creates holders; existing holders keep the listener they received.
     */
    private OnItemClickListener mListener;
    /**
     * Invoked at the top of every bind without a null check, so it must be set before the first
     * bind.
     */
    private RecyclerPositionListener recyclerPositionListener;

    private static final int CAPTION_TYPE = 0;
    private static final int AD_TYPE = 1;
    private static final int CAPTION_DAY_TYPE = 2;
    /**
     * Ads sit at 8, 16, 24 and so on, with seven caption cards before the first ad (after the day
     * card) and seven between any two ads.
     */
    private static final int AD_DISPLAY_FREQUENCY = 8;

    private NativeAdsManager mNativeAdsManager;
    /**
     * Ads already placed, indexed by ad slot number (position / AD_DISPLAY_FREQUENCY - 1), so a
     * rebound slot shows the same ad.
     */
    public List<NativeAd> mAdItems;

    public HomeCaptionAdapter(Context context, List<Caption> mCaptionList, List<Caption> mCaptionDayList, NativeAdsManager nativeAdsManager) {
        this.mCaptionList = mCaptionList;
        this.mCaptionDayList = mCaptionDayList;
        this.mContext = context;
        mNativeAdsManager = nativeAdsManager;

        mAdItems = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onCopyCaptionClick(int position, String captionText);

        void onCopyToInstagram(int position, String captionText);

        void onCopyToFacebook(int position, String captionText);

        void onSharedCaption(int position, String captionText);
    }

    /**
     * Position 0 is tested first because 0 % 8 is also 0; so 0 is the day card, 16 and 24 are ads,
     * and 17 is a caption.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CAPTION_DAY_TYPE;
        }
        return (position % AD_DISPLAY_FREQUENCY == 0 ? AD_TYPE : CAPTION_TYPE);
    }

    /**
     * With an empty caption list the result is 0 + 6 / 7 = 0, so the day card is hidden too,
     * whatever mCaptionDayList holds.
     */
    @Override
    public int getItemCount() {
        // The day slot and an ad slot after every AD_DISPLAY_FREQUENCY - 1 captions are added to
        // the caption count, so every caption gets a position. For 10 captions: day at 0, captions
        // at 1-7 and 9-11, ad at 8.
        return mCaptionList.size() + (mCaptionList.size() + AD_DISPLAY_FREQUENCY - 2) / (AD_DISPLAY_FREQUENCY - 1);
    }

    public void setRecyclerPositionListener(RecyclerPositionListener recyclerPositionListener) {
        this.recyclerPositionListener = recyclerPositionListener;
    }

    /**
     * Only CAPTION_DAY_TYPE reaches the final branch, which uses the home day layout; both caption
     * layouts become CaptionViewHolder, so they must each contain the six ids it looks up.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == AD_TYPE) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_unit, parent, false);
            // The root of native_ad_unit must be a NativeAdLayout for this cast, and AdHolder
            // keeps it as the ad container.
            return new AdHolder((NativeAdLayout) adView);
        }
        else if (viewType == CAPTION_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.caption_list_card_holder, parent, false);
            return new CaptionViewHolder(view, mListener);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_caption_day_card_holder, parent, false);
            return new CaptionViewHolder(view, mListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Reported for every row, including ads and the day card, before any content is set.
        recyclerPositionListener.recyclerPosition(position);
        NativeAd currentAd;
        if (holder.getItemViewType() == AD_TYPE) {
            // The slot number is position / 8 - 1, so position 24 is slot 2. An uncached slot takes
            // the manager's next ad, which is appended to the end of mAdItems.
            if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
                currentAd = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
            } else {
                currentAd = mNativeAdsManager.nextNativeAd();
                // A null ad is cached too, so this slot stays empty on every later bind rather
                // than trying the manager again.
                mAdItems.add(currentAd);
            }
            AdHolder adHolder = (AdHolder) holder;

            // A reused holder still has the previous ad's options view, which is removed here so
            // that repeated binds do not stack them.
            adHolder.adChoicesContainer.removeAllViews();

            // Without an ad, only the options container is emptied, and the other views keep what
            // the layout or the holder's last ad set.
            if (currentAd != null) {
                adHolder.advertise_text.setVisibility(View.GONE);
                adHolder.tvAdTitle.setText(currentAd.getAdvertiserName());
                adHolder.tvAdBody.setText(currentAd.getAdBodyText());
                adHolder.tvAdSocialContext.setText(currentAd.getAdSocialContext());
                adHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
                adHolder.btnAdCallToAction.setText(currentAd.getAdCallToAction());
                // INVISIBLE keeps the button's space, so the card has the same height whether or
                // not the ad has a call to action.
                adHolder.btnAdCallToAction.setVisibility(
                        currentAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // The options view belongs to this ad and the holder's NativeAdLayout, and it is
                // inserted at the front of the container.
                AdOptionsView adOptionsView = new AdOptionsView(mContext, currentAd, adHolder.nativeAdLayout);
                adHolder.adChoicesContainer.addView(adOptionsView, 0);

                // The icon, the media view and the button are the only views passed as clickable,
                // so the title and body text do not open the ad.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.ivAdIcon);
                clickableViews.add(adHolder.mvAdMedia);
                clickableViews.add(adHolder.btnAdCallToAction);

                // Registers the layout for this ad, with mvAdMedia as the media view and ivAdIcon
                // as the icon view.
                currentAd.registerViewForInteraction(adHolder.nativeAdLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
            }
        }

        else if (holder.getItemViewType() == CAPTION_TYPE) {
            CaptionViewHolder captionViewHolder = (CaptionViewHolder) holder;
            // Removes the day card and every ad up to this position: position 17 gives 17 - 2 - 1
            // = 14, the fifteenth caption, and position 1 gives 0.
            int adjustedPosition = position - (position / AD_DISPLAY_FREQUENCY) - 1;

            if (mCaptionList != null && mCaptionList.size() != 0){
                Caption caption = mCaptionList.get(adjustedPosition);
                captionViewHolder.captionText.setText(caption.getCaption());
                Picasso.with(mContext)
                        .load(caption.getCaption_image())
                        .into(captionViewHolder.captionImage);
            }
        }
        else {
            CaptionViewHolder captionViewHolder = (CaptionViewHolder) holder;
            // Only position 0 gets here, and position / 8 is 0 there, so the index is always 0,
            // the first entry of mCaptionDayList.
            int adjustedPosition = position - (position / AD_DISPLAY_FREQUENCY);

            if (mCaptionDayList != null && mCaptionDayList.size() != 0) {
                Caption caption = mCaptionDayList.get(adjustedPosition);
                // The day card shows the caption_day text and image of its Caption rather than the
                // caption fields used by the regular cards.
                captionViewHolder.captionText.setText(caption.getCaption_day());
                Picasso.with(mContext)
                        .load(caption.getCaption_day_image())
                        .into(captionViewHolder.captionImage);
            }
        }

    }

    /**
     * Finds each ad sub-view once, when the holder is created, so binds only set content;
     * native_ad_unit must contain all nine ids.
     */
    private static class AdHolder extends RecyclerView.ViewHolder {

        NativeAdLayout nativeAdLayout;
        MediaView mvAdMedia;
        TextView tvAdTitle;
        TextView tvAdBody;
        TextView tvAdSocialContext;
        TextView tvAdSponsoredLabel;
        Button btnAdCallToAction;
        MediaView ivAdIcon;
        LinearLayout adChoicesContainer;
        TextView advertise_text;

        AdHolder(NativeAdLayout nativeAdLayout) {
            super(nativeAdLayout);
            this.nativeAdLayout = nativeAdLayout;
            mvAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
            tvAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
            tvAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
            tvAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
            tvAdSponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
            btnAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
            ivAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
            adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
            advertise_text = nativeAdLayout.findViewById(R.id.advertise_text);
        }
    }

    /**
     * Used for the regular cards and the day card alike, and each of its four icons passes the
     * adapter position and the shown caption text to the listener fixed at construction.
     */
    public static class CaptionViewHolder extends RecyclerView.ViewHolder {

        /**
         * These initializers run right after super(itemView), so itemView is already available to
         * them.
         */
        ImageView copyCaption = itemView.findViewById(R.id.copy_caption);
        ImageView copyToInstagram = itemView.findViewById(R.id.copy_to_instagram);
        ImageView copyToFacebook = itemView.findViewById(R.id.copy_to_facebook);
        ImageView shareCaption = itemView.findViewById(R.id.share_caption);
        TextView captionText = itemView.findViewById(R.id.caption_text);
        ImageView captionImage = itemView.findViewById(R.id.caption_Image);

        /**
         * A null listener turns every icon tap into a no-op, and it cannot be replaced later.
         */
        public CaptionViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            copyCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The adapter position includes the day card and ads, so the eighth
                        // caption arrives as 9, not as list index 7.
                        int position = getAdapterPosition();
                        // NO_POSITION means the item is being removed or changes are pending, so
                        // the tap is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            // The text comes from the TextView at tap time, so it matches whatever
                            // the last bind displayed.
                            listener.onCopyCaptionClick(position, captionText.getText().toString());
                        }
                    }
                }
            });

            copyToInstagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onCopyToInstagram(position, captionText.getText().toString());
                        }
                    }
                }
            });

            copyToFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onCopyToFacebook(position, captionText.getText().toString());
                        }
                    }
                }
            });

            shareCaption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onSharedCaption(position, captionText.getText().toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Pins the intent to the Instagram app; if that app is not installed,
     * ActivityNotFoundException is caught and the same address is opened without a package, so any
     * app that handles it, such as a browser, can open it.
     */
    public void openInsta() {
        Uri uri = Uri.parse("https://www.instagram.com/");
        Intent openInstagram = new Intent(Intent.ACTION_VIEW, uri);
        openInstagram.setPackage("com.instagram.android");
        try {
            mContext.startActivity(openInstagram);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/")));
        }
    }

    /**
     * Tries the Facebook app package first, and if no activity there can take the intent, falls
     * back to an unrestricted view intent for the same address.
     */
    public void openFacebook() {
        Uri uri = Uri.parse("https://www.facebook.com/");
        Intent openFb = new Intent(Intent.ACTION_VIEW, uri);
        openFb.setPackage("com.facebook.katana");
        try {
            mContext.startActivity(openFb);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/")));
        }
    }
}
