/*
 * Shows VOD titles as poster tiles with a title line, an optional price line and a
 * watched-progress bar, and can end with a "view all" tile. addData appends pages and overwrites
 * the vendor, folder and view-all flag. Binding loads posters through the app's image loader and
 * records, in mShownProgress, the progress each title was drawn with. updateIfNeeded later
 * compares those records with fresh progress from VodDataManager and redraws only the tiles that
 * changed, which is how callers refresh after playback. Clicks go to the MediaListener, which may
 * be null.
 */
package com.rentaria.elevate.mobile.ui.vod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posters of the titles of one VOD folder, each with its watched progress, optionally followed by
 * a "view all" tile. In a swim lane the tiles have a fixed width; in a wall they fill their grid
 * cell.
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MediaListener {
        void onMediaClick(String vendorId, VodFolder vodFolder, UserMediaInfo mediaInfo);

        void onMediaViewAllClick(String vendorId, VodFolder vodFolder);
    }

    private static final int TYPE_MEDIA = 0;
    private static final int TYPE_VIEW_ALL = 1;

    private final VodDataManager mVodDataManager;
    private final MediaListener mListener;
    private final boolean mIsSwimLane;
    /**
     * Poster width string handed to the image loader, chosen once from the tablet flag; it is the
     * same whether the adapter is a swim lane or a wall.
     */
    private final String mPosterWidth;
    private final List<UserMediaInfo> mMediaList = new ArrayList<>();
    /** Watched percentage each title was last shown with, by media id. */
    private final Map<String, Integer> mShownProgress = new HashMap<>();
    private String mVendorId;
    private VodFolder mFolder;
    private boolean mShowViewAll;
    /**
     * Read only at bind time, where it switches both the title text and the visibility of the
     * price line.
     */
    private boolean mShowEpisodes;

    public MediaListAdapter(Context context, VodDataManager vodDataManager, MediaListener listener, boolean isSwimLane) {
        mVodDataManager = vodDataManager;
        mListener = listener;
        mIsSwimLane = isSwimLane;
        mPosterWidth = context.getString(context.getResources().getBoolean(R.bool.is_tablet)
                ? R.string.poster_vod_swimlane_tablet : R.string.poster_vod_swimlane);
    }

    /**
     * Appends a page of titles of the folder (a null list appends nothing).
     *
     * @param showViewAll whether a "view all" tile ends the list
     */
    public void addData(String vendorId, VodFolder folder, List<UserMediaInfo> mediaList, boolean showViewAll) {
        mVendorId = vendorId;
        mFolder = folder;
        mShowViewAll = showViewAll;
        if (mediaList != null) {
            mMediaList.addAll(mediaList);
        }
        notifyDataSetChanged();
    }

    /**
     * Tiles name the episode (season, episode and name) and show its price, or its subscription.
     */
    public void setShowEpisodes(boolean showEpisodes) {
        // No redraw is requested here, so tiles already bound keep their old text until they are
        // rebound.
        mShowEpisodes = showEpisodes;
    }

    /**
     * Redraws the titles whose watched progress changed since they were shown (after playback).
     */
    public void updateIfNeeded() {
        for (int i = 0; i < mMediaList.size(); i++) {
            UserMediaInfo media = mMediaList.get(i);
            // A title never bound has no record and is skipped; its fresh progress is read when it
            // is first bound.
            Integer shown = mShownProgress.get(media.mediaID);
            // For example, a title drawn at 40 and now at 75 is redrawn, which rebinds it and
            // stores 75; a title drawn at 0 that is still at 0 is left alone.
            if (shown != null && shown != watchedPercentage(media)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size() + (mShowViewAll ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mMediaList.size() ? TYPE_MEDIA : TYPE_VIEW_ALL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == TYPE_MEDIA ? R.layout.item_vod_media : R.layout.item_vod_view_all, parent, false);
        if (mIsSwimLane) {
            view.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.vod_swimlane_item_width);
        }
        // Only media tiles get a MediaViewHolder; the "view all" tile uses a bare anonymous
        // holder, which is why binding checks the view type before casting.
        return viewType == TYPE_MEDIA ? new MediaViewHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_VIEW_ALL) {
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onMediaViewAllClick(mVendorId, mFolder);
                }
            });
            return;
        }
        UserMediaInfo media = mMediaList.get(position);
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        mediaHolder.mTitle.setText(mShowEpisodes
                ? FormatterUtils.formatSeasonEpisodeTitleForSeries(media.season, media.episodeNum, media.episodeName)
                : media.title);
        // Subscription titles (isSVOD) show the subscription name instead of a price, and the line
        // is visible only in episode mode.
        mediaHolder.mPrice.setText(media.isSVOD() ? media.mediaSubscriptionName : media.mediaPrice);
        mediaHolder.mPrice.setVisibility(mShowEpisodes ? View.VISIBLE : View.GONE);

        int progress = watchedPercentage(media);
        // Recorded under the media id so updateIfNeeded can tell later whether this tile is stale;
        // titles sharing an id share one record.
        mShownProgress.put(media.mediaID, progress);
        mediaHolder.mProgress.setProgress(progress);
        // Unwatched titles, and titles without a positive duration, hide the bar.
        mediaHolder.mProgress.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);

        // Cleared first so a recycled holder does not show the previous title's poster while the
        // new one loads.
        mediaHolder.mPoster.setImageDrawable(null);
        App.get().getImageLoader()
                .fetchVodImage(mVodDataManager.getVendorImagePath(media.mediaVendor), media.mediaID, mPosterWidth, false)
                .into(mediaHolder.mPoster);

        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onMediaClick(mVendorId, mFolder, media);
            }
        });
    }

    /**
     * 0 for a title without a known duration.
     */
    private int watchedPercentage(UserMediaInfo media) {
        // With a zero or negative duration the data manager is not asked at all and the tile shows
        // no progress.
        return media.mediaDuration > 0 ? mVodDataManager.getWatchedPercentage(media) : 0;
    }

    /**
     * Looks up the four child views once per holder, so binding does not search the tile on every
     * bind.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView mPoster;
        final TextView mTitle;
        final ProgressBar mProgress;
        final TextView mPrice;

        MediaViewHolder(View itemView) {
            super(itemView);
            mPoster = itemView.findViewById(R.id.image_poster);
            mTitle = itemView.findViewById(R.id.text_title);
            mProgress = itemView.findViewById(R.id.watched_progress);
            mPrice = itemView.findViewById(R.id.text_price);
        }
    }
}
