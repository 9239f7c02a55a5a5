/*
 * Turns a list of VOD sub-folders into clickable name tiles for a RecyclerView, with an optional
 * trailing "view all" tile. Callers feed it through addData, which appends folders and overwrites
 * the vendor id, parent folder and view-all flag. Item count and view type both derive from the
 * folder list size, so the "view all" tile sits just past the last folder. Clicks go to the
 * FolderListener given at construction, which may be null.
 */
package com.rentaria.elevate.mobile.ui.vod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles of the sub-folders of one VOD folder, optionally followed by a "view all" tile. In a swim
 * lane the tiles have a fixed width; in a wall they fill their grid cell.
 */
public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FolderListener {
        void onFolderClick(String vendorId, VodFolder vodFolder);

        void onFolderViewAllClick(String vendorId, VodFolder vodFolder, List<VodFolder> folderList);
    }

    /**
     * Positions below the folder count use TYPE_FOLDER; the single position after them, present
     * only with showViewAll, uses TYPE_VIEW_ALL.
     */
    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_VIEW_ALL = 1;

    private final FolderListener mListener;
    private final boolean mIsSwimLane;
    private final List<VodFolder> mFolderList = new ArrayList<>();
    /**
     * Overwritten by every addData call, so all tiles report the vendor and parent folder of the
     * latest call.
     */
    private String mVendorId;
    private VodFolder mParentFolder;
    private boolean mShowViewAll;

    /**
     * The folder tiles show names only, so the data manager is not needed here.
     */
    public FolderListAdapter(Context context, VodDataManager vodDataManager, FolderListener listener, boolean isSwimLane) {
        mListener = listener;
        mIsSwimLane = isSwimLane;
    }

    /**
     * Appends sub-folders of parentFolder (a null list appends nothing).
     *
     * @param showViewAll whether a "view all" tile ends the list
     */
    public void addData(String vendorId, VodFolder parentFolder, List<VodFolder> folderList, boolean showViewAll) {
        mVendorId = vendorId;
        mParentFolder = parentFolder;
        mShowViewAll = showViewAll;
        if (folderList != null) {
            mFolderList.addAll(folderList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, three folders with showViewAll give 4 items, and position 3 is the "view
        // all" tile.
        return mFolderList.size() + (mShowViewAll ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mFolderList.size() ? TYPE_FOLDER : TYPE_VIEW_ALL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_FOLDER ? R.layout.item_vod_folder : R.layout.item_vod_view_all, parent, false);
        if (mIsSwimLane) {
            // Inflating with the parent (not attached) gives the view layout params, so the width
            // can be forced here; outside a swim lane the layout's own width applies.
            view.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.vod_swimlane_item_width);
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and binding
        // reaches the views through itemView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_VIEW_ALL) {
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    // Passes the adapter's own folder list, not a copy, so folders appended later
                    // by addData are part of it.
                    mListener.onFolderViewAllClick(mVendorId, mParentFolder, mFolderList);
                }
            });
            return;
        }
        // The folder is captured at each bind, so a recycled holder's new listener reports the
        // folder now at this position.
        VodFolder folder = mFolderList.get(position);
        ((TextView) holder.itemView.findViewById(R.id.text_title)).setText(folder.name);
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFolderClick(mVendorId, folder);
            }
        });
    }
}
