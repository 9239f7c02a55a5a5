/*
 * Loads one VOD folder through the data manager and shows it in the activity's content container
 * as a poster wall, a folder wall or swim lanes. The constructor stores collaborators; bind must
 * then look up the views and set the listeners, and only after that may loadView start a request.
 * Each request runs on the io scheduler and delivers on the main thread. The first non-empty
 * result picks and installs a content fragment, and later results are appended to it.
 * Subscriptions are kept so stopLoading can cancel them, and clicks from the adapters are passed
 * on to the activity's listener.
 */
package com.rentaria.elevate.mobile.ui.vod.view.widget.holder;

import android.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.vod.VODSortCriteria;
import com.rentaria.elevate.mobile.ui.vod.adapters.FolderListAdapter;
import com.rentaria.elevate.mobile.ui.vod.adapters.MediaListAdapter;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodFolderActivity;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.VodBaseContentFragment;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.VodSwimLaneListFragment;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.VodWallFragment;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BrowseVodFolderViewHolder implements MediaListAdapter.MediaListener, FolderListAdapter.FolderListener {
    private final static String TAG = BrowseVodFolderViewHolder.class.getCanonicalName();

    /**
     * Copy-on-write list, so stopLoading can remove entries while iterating without a
     * ConcurrentModificationException.
     */
    protected List<Subscription> mSubscriptions = new CopyOnWriteArrayList<>();

    private View mRootView;
    private View mContentContainer;

    private VodFolder mVodFolder;
    private String mVendorId;
    private VodDataManager mVodDataManager;
    /**
     * Null until the first non-empty result. While null, the next result creates and installs a
     * new fragment; otherwise results are appended to it.
     */
    private VodBaseContentFragment mCurrentContentFragment;
    private TextView mErrorMessage;
    private LoadingIndicatorView mLoadingIndicatorView;
    private BrowseVodFolderOnClickListener mOnClickListener;
    private DialogFragment mDialog;
    private MediaListAdapter.MediaListener mMediaListener;
    private FolderListAdapter.FolderListener mFolderListener;
    /**
     * Latest result received; once it is set, loadView does nothing more.
     */
    private VodFolderContentResult mVodFolderContentResult;
    private BrowseVodFolderActivity mActivity;
    private boolean mIsTablet;
    /**
     * Counts results of the current swim-lane request and is reset at its start, so the indicator
     * can be hidden once four lanes are in.
     */
    private int mSwimLaneCount = 0;

    /**
     * Chosen on the first loadView: 0 for the poster wall, 1 for the folder wall and any other
     * value for swim lanes.
     */
    private int mDisplayType;
    /** Sort order of the poster wall's request: release date until the user picks another. */
    private String mSortOrder = "releaseDate";
    /**
     * Set when the first fragment is chosen; true stops the four-lane rule from hiding the
     * indicator.
     */
    private boolean isPosterWall = false;

    public interface BrowseVodFolderOnClickListener {
        void onVodMediaClick(final String vendorId, VodFolder vodFolder, UserMediaInfo mediaInfo);
        void onVodFolderClick(final String vendorId, VodFolder vodFolder);
        void onVodViewAllPostersClick(final String vendorId, VodFolder vodFolder);
        void onVodViewAllFoldersClick(final String vendorId, VodFolder vodFolder);
    }


    public BrowseVodFolderViewHolder(final View rootView, final VodDataManager vodDataManager, final BrowseVodFolderOnClickListener listener,
                                     final BrowseVodFolderActivity activity) {
        mRootView = rootView;
        mVodDataManager = vodDataManager;
        mOnClickListener = listener;
        mActivity = activity;
    }


    /**
     * Must run before loadView. The container, loading indicator and error message found here are
     * used by every request, and the listeners passed on to content fragments are set here.
     */
    public void bind(View view){
        View rootView = view;
        mIsTablet = rootView.getResources().getBoolean(R.bool.is_tablet);
        mRootView = rootView;
        mContentContainer = mRootView.findViewById(R.id.content_container);
        mLoadingIndicatorView = (LoadingIndicatorView)mRootView.findViewById(R.id.loading_progress_indicator);
        mErrorMessage = (TextView)mRootView.findViewById(R.id.error_message);

        mMediaListener = this;
        mFolderListener = this;
    }

    public void loadView(final String vendorId, final VodFolder folder, final int displayType){
        // Only loads while no result has arrived, so later calls are ignored and the display type
        // cannot change; a failed request leaves the result null, so calling again retries.
        // Sorting reloads through sortBy instead.
        if (mVodFolderContentResult == null) {
            mDisplayType = displayType;
            loadFolderContent(vendorId, folder);
        }
    }

    private void loadFolderContent(final String vendorId, final VodFolder folder) {
        // Kept so sortBy and the toolbar title can reuse the vendor and folder.
        mVendorId = vendorId;
        mVodFolder = folder;

        mLoadingIndicatorView.show();
        Subscription sub;
        // 0: poster wall, 1: folder wall, otherwise swim lanes
        if (mDisplayType == 0){
            // Only the poster-wall request takes the sort order.
            sub = mVodDataManager.getFolderMediaList(vendorId, folder, mSortOrder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<VodFolderContentResult>() {
                        @Override
                        public void onCompleted() {
                            mLoadingIndicatorView.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "getFolderContent has error !");
                            com.rentaria.elevate.mobile.logging.report.Log.d(TAG, " getFolderContent error: " + e.toString());
                            e.printStackTrace();
                            mLoadingIndicatorView.hide();
                            showLoadErrorMessage();
                        }

                        @Override
                        public void onNext(VodFolderContentResult folderData) {
                            // Each result replaces the stored one and sets the toolbar title
                            // before the content is updated.
                            mVodFolderContentResult = folderData;
                            mLoadingIndicatorView.hide();
                            showVodFolderHeader();
                            folderContentUpdate(folderData);
                        }
                    });
                    mSubscriptions.add(sub);
        }else if (mDisplayType == 1){
            sub = mVodDataManager.getSubFolderList(vendorId, folder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<VodFolderContentResult>() {
                        @Override
                        public void onCompleted() {
                            mLoadingIndicatorView.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "getFolderContent has error !");
                            com.rentaria.elevate.mobile.logging.report.Log.d(TAG, " getSubFolderList error: " + e.toString());
                            e.printStackTrace();
                            mLoadingIndicatorView.hide();
                            showLoadErrorMessage();
                        }

                        @Override
                        public void onNext(VodFolderContentResult folderData) {
                            mVodFolderContentResult = folderData;
                            mLoadingIndicatorView.hide();
                            showVodFolderHeader();
                            folderContentUpdate(folderData);
                        }
                    });
            mSubscriptions.add(sub);
        }else {
            // Reset so the four-lane count covers this request alone.
            mSwimLaneCount = 0;
            sub = mVodDataManager.getFolderContent(vendorId, folder)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<VodFolderContentResult>() {
                        @Override
                        public void onCompleted() {
                            mLoadingIndicatorView.hide();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "getFolderContent has error !");
                            com.rentaria.elevate.mobile.logging.report.Log.d(TAG, " getFolderContent error: " + e.toString());
                            e.printStackTrace();
                            mLoadingIndicatorView.hide();
                            showLoadErrorMessage();
                        }

                        @Override
                        public void onNext(VodFolderContentResult folderData) {
                            // Unlike the wall branches, this one does not hide the indicator for
                            // each lane. folderContentUpdate hides it once four lanes are in, or
                            // when the result holds media only, and onCompleted or onError hide it
                            // at the end.
                            mVodFolderContentResult = folderData;
                            mSwimLaneCount++;
                            showVodFolderHeader();
                            folderContentUpdate(folderData);
                        }
                    });
            mSubscriptions.add(sub);
        }
    }

    /**
     * Loads the poster wall again in the order given, in place of the one shown.
     */
    public void sortBy(VODSortCriteria criteria) {
        // Old requests are cancelled first so their results cannot reach the new fragment.
        // Clearing the fragment makes the next result build a new one that replaces the old one in
        // the container. The sort order affects only display type 0.
        mSortOrder = criteria.orderValue;
        stopLoading();
        mCurrentContentFragment = null;
        loadFolderContent(mVendorId, mVodFolder);
    }

    public void stopLoading() {
        // Unsubscribing stops further callbacks, and each entry is then dropped, leaving the list
        // empty.
        for (Subscription sub : mSubscriptions) {
            sub.unsubscribe();
            mSubscriptions.remove(sub);
        }
    }


    /**
     * A failed request shows the load error message in place of the content, under the folder's
     * title.
     */
    private void showLoadErrorMessage() {
        // The title is set here too, because an error can arrive before any result.
        showVodFolderHeader();
        mContentContainer.setVisibility(View.GONE);
        mErrorMessage.setText(R.string.vod_load_error_message);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    private void showVodFolderHeader(){
        // Depends on mVodFolder having been set by loadFolderContent.
        mActivity.getToolbar().setTitle(mVodFolder.name);
    }
    private void folderContentUpdate(VodFolderContentResult folderData) {

        if (!folderData.isEmpty()) {
            mErrorMessage.setVisibility(View.GONE);

            if (mCurrentContentFragment != null){
                // Example with swim lanes arriving one at a time: the first creates the fragment,
                // the second and third are appended with the indicator still up, and the fourth or
                // any later lane hides it.
                if (!isPosterWall && mSwimLaneCount >= 4){
                    //hide progress when we have 4 swim lane uploaded.
                    mLoadingIndicatorView.hide();
                }
                mCurrentContentFragment.addContent(folderData);
            }else{
                // Display types 0 and 1 always get a wall, posters for 0 and folders for 1. Any
                // other type gets a poster wall only when the result holds media alone, and swim
                // lanes otherwise.
                if (mDisplayType == 1 || mDisplayType == 0){
                    isPosterWall = true;
                    if (mDisplayType == 1){
                        isPosterWall = false;
                    }
                    mLoadingIndicatorView.hide();
                    displayWallFragment(folderData, isPosterWall);
                    mContentContainer.setVisibility(View.VISIBLE);
                    // executePendingTransactions in the display methods has already applied the
                    // replace before this call.
                    mCurrentContentFragment.requestFocus();
                }
                else
                {
                    if (folderData.containsMediaOnly)
                    {
                        isPosterWall = true;
                        mLoadingIndicatorView.hide();
                        displayWallFragment(folderData, true);
                        mContentContainer.setVisibility(View.VISIBLE);
                        mCurrentContentFragment.requestFocus();
                    }
                    else
                    {
                        displaySwimLaneListFragment(folderData);
                        mContentContainer.setVisibility(View.VISIBLE);
                        mCurrentContentFragment.requestFocus();
                    }
                }
            }
        } else {
            // An empty result shows the empty-folder message only when its type is TYPE_NEW; other
            // empty results change nothing on screen.
            if (folderData.resultType == VodFolderContentResult.TYPE_NEW) {
                mContentContainer.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.vod_empty_folder_message);
            }
        }
    }

    private void displaySwimLaneListFragment(VodFolderContentResult folderData) {
        // The data is handed to the fragment before it is attached. The replace then swaps out
        // whatever fragment the container held, tagged with this holder's tag.
        VodSwimLaneListFragment swimLaneListFragment = VodSwimLaneListFragment.newInstance(mVodDataManager);
        swimLaneListFragment.setListeners(mMediaListener,mFolderListener);
        mCurrentContentFragment = swimLaneListFragment;
        swimLaneListFragment.addContent(folderData);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, swimLaneListFragment, TAG).commit();
        // Running pending transactions now makes the replace take effect before this method
        // returns, instead of on a later main-thread pass.
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    private void displayWallFragment(final VodFolderContentResult folderData, final boolean isPosterWall) {
        VodWallFragment wallFragment = VodWallFragment.newInstance(mVodDataManager, isPosterWall);
        wallFragment.setListeners(mMediaListener, mFolderListener);
        mCurrentContentFragment = wallFragment;
        // addContent runs before the commit, while the wall has no adapter yet; the wall's
        // onViewCreated adds what mLastResult holds once its view is built.
        wallFragment.addContent(folderData);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, wallFragment, TAG).commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onMediaClick(String vendorId, VodFolder vodFolder, UserMediaInfo mediaInfo) {
        // Each callback passes the click on only when a listener was given; with none, the click
        // is dropped.
        if (mOnClickListener != null) {
            mOnClickListener.onVodMediaClick(vendorId, vodFolder, mediaInfo);
        }
    }

    @Override
    public void onMediaViewAllClick(String vendorId, VodFolder vodFolder) {
        if (mOnClickListener != null) {
            mOnClickListener.onVodViewAllPostersClick(vendorId, vodFolder);
        }
    }

    @Override
    public void onFolderClick(String vendorId, VodFolder vodFolder) {
        if (mOnClickListener != null) {
            mOnClickListener.onVodFolderClick(vendorId, vodFolder);
        }
    }

    @Override
    public void onFolderViewAllClick(String vendorId, VodFolder vodFolder, List<VodFolder> folderList) {
        // The folder list is not passed on; the listener gets only the vendor and the folder.
        if (mOnClickListener != null) {
            mOnClickListener.onVodViewAllFoldersClick(vendorId, vodFolder);
        }
    }

}
