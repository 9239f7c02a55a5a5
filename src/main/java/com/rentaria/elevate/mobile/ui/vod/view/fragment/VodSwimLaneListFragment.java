/*
 * Shows VOD content as a vertical list of swim lanes. Content can arrive before or after the view
 * exists. Content that arrives earlier is stored in mLastResult and passed to the new adapter in
 * onViewCreated, and content that arrives later is also pushed straight into the adapter.
 */
package com.rentaria.elevate.mobile.ui.vod.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.vod.adapters.SwimLaneListAdapter;
import com.rentaria.elevate.mobile.vod.VodDataManager;

public class VodSwimLaneListFragment extends VodBaseContentFragment {
    public static final String TAG = VodSwimLaneListFragment.class.getCanonicalName();

    private SwimLaneListAdapter mSwimLaneListAdapter;
    /**
     * Static, so each call to newInstance replaces the manager for every instance; the value is
     * read when an adapter is built.
     */
    private static VodDataManager mVodDataManager;

    private boolean isTablet;

    public VodSwimLaneListFragment() {
    }

    public static VodSwimLaneListFragment newInstance(VodDataManager vodDataManager) {
        // The arguments bundle stays empty; the data manager is passed through the static field
        // instead.
        Bundle bundle = new Bundle();
        mVodDataManager = vodDataManager;
        VodSwimLaneListFragment vodSwimLaneListFragment = new VodSwimLaneListFragment();
        vodSwimLaneListFragment.setArguments(bundle);

        return vodSwimLaneListFragment;
    }

    @Override
    public void addContent(VodFolderContentResult folderContentResult) {
        super.addContent(folderContentResult);

        // Before the view exists there is no adapter, and the result is kept only in mLastResult.
        if (mSwimLaneListAdapter != null) {
            mSwimLaneListAdapter.addData(folderContentResult);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vod_swimlane_list, container, false);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mRootView = rootView;
        isTablet = mRootView.getResources().getBoolean(R.bool.is_tablet);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mRootView.getContext(), RecyclerView.VERTICAL, false);
        mVodContentList.setLayoutManager(mLayoutManager);
        // The listeners are captured here, so setListeners must run before the view is created.
        mSwimLaneListAdapter = new SwimLaneListAdapter(mRootView.getContext(), mVodDataManager, mFolderListener, mMediaListener);
        mVodContentList.setAdapter(mSwimLaneListAdapter);
        // mLastResult is null here if addContent has not been called yet.
        mSwimLaneListAdapter.addData(mLastResult);
        mVodContentList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // super.onResume restores the saved focus before the adapter is checked for updates.
        if (mSwimLaneListAdapter != null) {
            mSwimLaneListAdapter.updateIfNeeded();
        }
    }
}
