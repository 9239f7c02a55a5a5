/*
 * Shows one VOD folder's content as a vertical grid: either a poster wall of media or a wall of
 * sub-folders, chosen by the flag passed to newInstance. Content can be handed in through
 * addContent before the view exists. onViewCreated then builds the grid layout, the item spacing
 * and the one adapter that matches the wall type, and replays whatever mLastResult holds into it.
 * Later results go straight to that adapter. Only one of the two adapters is ever created in a
 * fragment, as set by the wall type.
 */
package com.rentaria.elevate.mobile.ui.vod.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.media.search.view.GridItemDecoration;
import com.rentaria.elevate.mobile.ui.vod.adapters.FolderListAdapter;
import com.rentaria.elevate.mobile.ui.vod.adapters.MediaListAdapter;
import com.rentaria.elevate.mobile.vod.VodDataManager;

public class VodWallFragment extends VodBaseContentFragment{
    public static final String TAG = VodWallFragment.class.getCanonicalName();
    private static final String IS_POSTER_WALL = "IS_POSTER_WALL";
    /**
     * Static, so every instance reads the data manager that the most recent newInstance call
     * stored: the app's one VodDataManager.
     */
    private static VodDataManager mVodDataManager;
    /**
     * Read from the arguments in onViewCreated: true selects media posters and the
     * MediaListAdapter, false selects sub-folders and the FolderListAdapter.
     */
    private boolean mIsPosterWall;
    private MediaListAdapter mMediaListAdapter;
    private FolderListAdapter mFolderListAdapter;
    private boolean isTablet;
    /**
     * Grid column count: 7 on tablets or 3 on phones for posters, and 5 or 2 for folders.
     */
    private int numColumns;
    /**
     * The wall type travels in the arguments, so a fragment that the system recreates keeps it;
     * the data manager travels through the static field above.
     */
    public static VodWallFragment newInstance(VodDataManager browseVodFolderVodDataManager, boolean isPosterWall) {
        final Bundle args = new Bundle();
        mVodDataManager = browseVodFolderVodDataManager;
        args.putBoolean(IS_POSTER_WALL, isPosterWall);
        final VodWallFragment fragment = new VodWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addContent(VodFolderContentResult result){
        // Whichever adapter exists takes the matching list from the result (media for posters,
        // folders otherwise), and mLastResult is cleared so onViewCreated does not add the same
        // result again. With no adapter yet, nothing is added here and mLastResult is left for
        // onViewCreated to replay.
        super.addContent(result);
        if (mMediaListAdapter != null){
            mMediaListAdapter.addData(result.vendorId, result.folder, result.mediaList,false);
            mLastResult = null;
        }else if ( mFolderListAdapter != null){
            mFolderListAdapter.addData(result.vendorId, result.folder, result.folderList,false);
            mLastResult = null;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        if (mMediaListAdapter != null) {
            // Lets the media adapter refresh its items when the fragment returns to the front; the
            // folder wall has no such step.
            mMediaListAdapter.updateIfNeeded();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getView();
        // The layout is inflated only once and the same root view is handed back on later calls.
        if (mRootView == null){
            // Inflate the layout for this fragment
            mRootView = inflater
                    .inflate(R.layout.fragment_vod_wall, container, false);
        }

        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;

        isTablet = mRootView.getResources().getBoolean(R.bool.is_tablet);
        // getArguments is non-null only when the fragment was made through newInstance, and this
        // line depends on it.
        mIsPosterWall = getArguments().getBoolean(IS_POSTER_WALL);
        if (mIsPosterWall){
            numColumns = isTablet? 7:3;

            // The decoration receives the column count, then the left, top, right and bottom item
            // margins, then a second set whose top and bottom come from the first-row and last-row
            // dimensions.
            mVodContentList.addItemDecoration(new GridItemDecoration(numColumns,
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_left),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_top),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_right),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_bottom),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_left),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_top_first_row),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_right),
                    (int) getResources().getDimension(R.dimen.vod_posterwall_item_margin_bottom_last_row)));
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mRootView.getContext(), numColumns, GridLayoutManager.VERTICAL, false);
            mVodContentList.setLayoutManager(mGridLayoutManager);
            // The adapter uses the static data manager and the base fragment's media listener. A
            // result that arrived before the view existed is added before the adapter is attached.
            mMediaListAdapter = new MediaListAdapter(mRootView.getContext(), mVodDataManager, mMediaListener, false);
            if (mLastResult != null){
                mMediaListAdapter.addData(mLastResult.vendorId, mLastResult.folder, mLastResult.mediaList, false);
            }
            mVodContentList.setAdapter(mMediaListAdapter);
        }else{
            numColumns= isTablet? 5:2;

            // Same decoration scheme as the poster wall, with the folder-wall dimensions.
            mVodContentList.addItemDecoration(new GridItemDecoration(numColumns,
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_left),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_top),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_right),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_bottom),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_left),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_top_first_row),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_right),
                    (int) getResources().getDimension(R.dimen.vod_folderwall_item_margin_bottom_last_row)));
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mRootView.getContext(), numColumns, GridLayoutManager.VERTICAL, false);
            mVodContentList.setLayoutManager(mGridLayoutManager);
            // The folder adapter uses the folder listener and reads folderList from each result,
            // where the poster wall reads mediaList.
            mFolderListAdapter = new FolderListAdapter(mRootView.getContext(), mVodDataManager, mFolderListener, false);
            if (mLastResult != null){
                mFolderListAdapter.addData(mLastResult.vendorId, mLastResult.folder, mLastResult.folderList, false);
            }
            mVodContentList.setAdapter(mFolderListAdapter);
        }
        /// Content view
        mVodContentList.setVisibility(View.VISIBLE);

    }

}
