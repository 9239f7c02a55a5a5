/*
 * Stacks swim lanes vertically, one per non-empty VodFolderContentResult passed to addData. Each
 * Lane builds its child FolderListAdapter and MediaListAdapter once, from its result. Binding only
 * hands those adapters to the lane's horizontal lists, so the child data lives in the Lane rather
 * than in the holder. updateIfNeeded fans out to each lane's media adapter, and every click inside
 * a lane goes to one of the two listeners given at construction.
 */
package com.rentaria.elevate.mobile.ui.vod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One swim lane per VOD folder content result: the folder's name over a row of its sub-folders
 * and a row of its titles. A TYPE_NEW result starts the lanes over.
 */
public class SwimLaneListAdapter extends RecyclerView.Adapter<SwimLaneListAdapter.LaneViewHolder> {

    /** Sub-folders shown in a lane; more are reached through its "view all" tile. */
    private static final int LANE_MAX_FOLDERS = 10;

    private final Context mContext;
    private final VodDataManager mVodDataManager;
    private final FolderListAdapter.FolderListener mFolderListener;
    private final MediaListAdapter.MediaListener mMediaListener;
    /**
     * Lanes keep the order their results arrived in since the last TYPE_NEW result.
     */
    private final List<Lane> mLanes = new ArrayList<>();

    public SwimLaneListAdapter(Context context, VodDataManager vodDataManager, FolderListAdapter.FolderListener folderListener,
                               MediaListAdapter.MediaListener mediaListener) {
        mContext = context;
        mVodDataManager = vodDataManager;
        mFolderListener = folderListener;
        mMediaListener = mediaListener;
    }

    /**
     * Adds the result as a lane; null and empty results add none.
     */
    public void addData(VodFolderContentResult result) {
        if (result == null) {
            return;
        }
        if (result.resultType == VodFolderContentResult.TYPE_NEW) {
            // The clear happens even when the new result is empty, so an empty TYPE_NEW result
            // leaves no lanes at all.
            mLanes.clear();
        }
        if (!result.isEmpty()) {
            mLanes.add(new Lane(result));
        }
        // A null result returns before this and triggers no redraw, while an empty result that is
        // not TYPE_NEW still redraws.
        notifyDataSetChanged();
    }

    /**
     * Lets every lane redraw the titles whose watched progress changed.
     */
    public void updateIfNeeded() {
        for (Lane lane : mLanes) {
            if (lane.mMediaAdapter != null) {
                lane.mMediaAdapter.updateIfNeeded();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mLanes.size();
    }

    @NonNull
    @Override
    public LaneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LaneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_swimlane, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LaneViewHolder holder, int position) {
        Lane lane = mLanes.get(position);
        // A lane without a folder gets an empty title.
        holder.mTitle.setText(lane.mFolder != null ? lane.mFolder.name : null);
        holder.mFolderList.setAdapter(lane.mFolderAdapter);
        // A lane without sub-folders or without titles hides that row, so a lane may show only one
        // of the two rows.
        holder.mFolderList.setVisibility(lane.mFolderAdapter != null ? View.VISIBLE : View.GONE);
        holder.mMediaList.setAdapter(lane.mMediaAdapter);
        holder.mMediaList.setVisibility(lane.mMediaAdapter != null ? View.VISIBLE : View.GONE);
    }

    private class Lane {
        final VodFolder mFolder;
        FolderListAdapter mFolderAdapter;
        MediaListAdapter mMediaAdapter;

        Lane(VodFolderContentResult result) {
            mFolder = result.folder;
            List<VodFolder> folders = result.folderList;
            if (!result.hideFolderList && folders != null && !folders.isEmpty()) {
                mFolderAdapter = new FolderListAdapter(mContext, mVodDataManager, mFolderListener, true);
                // For example, 14 sub-folders give a row of the first 10 plus a "view all" tile,
                // and exactly 10 give all 10 with no tile. The folder adapter copies the sub-list,
                // so its "view all" click reports only those 10 together with the parent folder.
                boolean more = folders.size() > LANE_MAX_FOLDERS;
                mFolderAdapter.addData(result.vendorId, result.folder,
                        more ? folders.subList(0, LANE_MAX_FOLDERS) : folders, more);
            }
            if (result.mediaList != null && !result.mediaList.isEmpty()) {
                mMediaAdapter = new MediaListAdapter(mContext, mVodDataManager, mMediaListener, true);
                // Whether the media row ends in a "view all" tile comes from the result's
                // mediaListHasMore, not from a count taken here.
                mMediaAdapter.addData(result.vendorId, result.folder, result.mediaList, result.mediaListHasMore);
            }
        }
    }

    static class LaneViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final RecyclerView mFolderList;
        final RecyclerView mMediaList;

        LaneViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.lane_title);
            mFolderList = itemView.findViewById(R.id.lane_folder_list);
            mMediaList = itemView.findViewById(R.id.lane_media_list);
            // Both rows scroll horizontally; the layout managers are set once per holder and stay
            // in place when lanes are rebound.
            mFolderList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mMediaList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }
}
