/*
 * Serves as the base for VOD content pages. It holds the listeners and the last content result
 * given by the owner, looks up the content list once the view exists, and remembers and restores
 * keyboard or remote focus within that list. Subclasses turn mLastResult into visible content.
 */
package com.rentaria.elevate.mobile.ui.vod.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.vod.adapters.FolderListAdapter;
import com.rentaria.elevate.mobile.ui.vod.adapters.MediaListAdapter;

public class VodBaseContentFragment extends Fragment {
    public static final String TAG = com.rentaria.elevate.mobile.ui.vod.view.fragment.VodBaseContentFragment.class.getCanonicalName();

    RecyclerView mVodContentList;
    protected MediaListAdapter.MediaListener mMediaListener;
    protected FolderListAdapter.FolderListener mFolderListener;
    protected VodFolderContentResult mLastResult;
    protected View mRootView = null;
    protected View mLastFocus = null;

    public VodBaseContentFragment() {
    }

    /**
     * Listeners must be set before the view is created if a subclass hands them to its adapter in
     * onViewCreated.
     */
    public void setListeners(MediaListAdapter.MediaListener mediaClickListener, FolderListAdapter.FolderListener mFolderListener) {
        this.mMediaListener = mediaClickListener;
        this.mFolderListener = mFolderListener;
    }

    public void addContent(VodFolderContentResult folderContentResult) {
        // Only stores the result; subclasses decide how it reaches the list.
        mLastResult = folderContentResult;
    }

    public void saveFocus() {
        // Requires the view to exist. findFocus gives null when nothing in the list has focus, and
        // requestFocus then falls back to the list itself.
        mLastFocus = mVodContentList.findFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores focus to the view saved by saveFocus, if any.
        if (mLastFocus != null) {
            mLastFocus.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVodContentList = view.findViewById(R.id.content_list);
    }

    public void requestFocus() {
        if (mLastFocus != null) {
            mLastFocus.requestFocus();
        } else {
            mVodContentList.requestFocus();
        }
    }
}
