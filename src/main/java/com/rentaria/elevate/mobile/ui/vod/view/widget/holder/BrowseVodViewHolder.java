/*
 * Drives the tab row and content area of a VOD browse screen over views that the host layout
 * supplies. bind must run before updateView, which fetches the tabs once on an io thread and hands
 * them on the main thread to showTabs. showTabs builds one tab view per entry and selects the
 * first. Each selection either shows the age gate or starts loadTabContent, whose results fill a
 * VodSwimLaneListFragment placed in content_container. Both loads sit in one CompositeSubscription
 * so that stopLoading can cancel them, and only one content load is kept live at a time.
 */
package com.rentaria.elevate.mobile.ui.vod.view.widget.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoTab;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.vod.adapters.FolderListAdapter;
import com.rentaria.elevate.mobile.ui.vod.adapters.MediaListAdapter;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.VodSwimLaneListFragment;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.rx.BaseSubscriber;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The VOD browse screen: a row of catalogue tabs over the swim lanes of the selected tab, hosted
 * in the fragment's content_container. A tab that parental control marks is shown only after the
 * user confirmed their age (the age button calls the click listener given, whose confirmation
 * ends in showCurrentTabContent). Media and folder clicks go to the BrowseVodOnClickListener.
 */
public class BrowseVodViewHolder implements MediaListAdapter.MediaListener, FolderListAdapter.FolderListener {

    /**
     * Implemented by the host to open what the user picked in the lanes; this holder only forwards
     * the adapters' callbacks to it.
     */
    public interface BrowseVodOnClickListener {
        void onVodMediaClick(String vendorID, VodFolder folder, UserMediaInfo mediaInfo);

        void onVodFolderClick(String vendorId, VodFolder folder);

        void onVodViewAllPostersClick(String vendorId, VodFolder folder);

        void onVodViewAllFoldersClick(String vendorId, VodFolder folder);
    }

    /**
     * Tag under which each new lane fragment is put into content_container.
     */
    private static final String CONTENT_TAG = BrowseVodViewHolder.class.getCanonicalName();

    private final VodDataManager mVodDataManager;
    private final BrowseVodOnClickListener mOnClickListener;
    private final Fragment mHost;
    private final View.OnClickListener mAgeConfirmationClickListener;
    /**
     * Holds the tab load and the live content load; clear() in stopLoading unsubscribes them and
     * leaves the composite usable for later loads.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    /** Positions of the marked tabs whose age was confirmed. */
    private final Set<Integer> mConfirmedTabs = new HashSet<>();

    private ViewGroup mTabsView;
    private View mContentContainer;
    private View mAgeConfirmationView;
    private TextView mErrorMessage;
    private LoadingIndicatorView mLoadingIndicatorView;

    private List<AccountInfoTab> mTabs;
    /**
     * Position in mTabs of the tab shown; showCurrentTabContent confirms this position, so it is
     * the tab whose age gate was answered.
     */
    private int mCurrentTab;
    /**
     * The content load in flight or last made, kept so that a new selection can drop it before its
     * result lands.
     */
    private Subscription mContentSubscription;
    /**
     * Lane fragment of the last non-empty TYPE_NEW result; later results are appended to it.
     */
    private VodSwimLaneListFragment mContentFragment;

    public BrowseVodViewHolder(VodDataManager vodDataManager, BrowseVodOnClickListener listener, Fragment host,
                               View.OnClickListener ageConfirmationClickListener) {
        mVodDataManager = vodDataManager;
        mOnClickListener = listener;
        mHost = host;
        mAgeConfirmationClickListener = ageConfirmationClickListener;
    }

    /**
     * Every other method uses the views looked up here, so this runs first; the age button gets
     * the listener passed to the constructor.
     */
    public void bind(View rootView) {
        mTabsView = rootView.findViewById(R.id.vod_tabs);
        mContentContainer = rootView.findViewById(R.id.content_container);
        mAgeConfirmationView = rootView.findViewById(R.id.age_confirmation);
        mErrorMessage = rootView.findViewById(R.id.error_message);
        mLoadingIndicatorView = rootView.findViewById(R.id.loading_progress_indicator);
        rootView.findViewById(R.id.age_confirmation_button).setOnClickListener(mAgeConfirmationClickListener);
    }

    /**
     * Loads the tabs the first time; the lanes shown refresh themselves when they resume.
     */
    public void updateView() {
        // mTabs stays null after a failed load, so the next call tries again; an empty tab list is
        // kept and is not fetched again.
        if (mTabs == null) {
            loadTabs();
        }
    }

    /**
     * Shows the content of the selected tab, the age of a marked tab being confirmed.
     */
    public void showCurrentTabContent() {
        // The confirmation is kept per position for the life of this holder, so coming back to
        // that tab later skips the gate.
        mConfirmedTabs.add(mCurrentTab);
        selectTab(mCurrentTab);
    }

    public void stopLoading() {
        // Unsubscribes pending tab and content loads and leaves what is already shown; if the tabs
        // had not arrived, mTabs is still null and updateView loads them again.
        mSubscriptions.clear();
    }

    private void loadTabs() {
        mLoadingIndicatorView.show();
        mSubscriptions.add(mVodDataManager.getVodTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AccountInfoTab>>(null) {
                    @Override
                    public void onNext(List<AccountInfoTab> tabs) {
                        mLoadingIndicatorView.hide();
                        showTabs(tabs);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mLoadingIndicatorView.hide();
                        // On failure no tab view is built and mTabs stays null.
                        showMessage(R.string.vod_load_error_message);
                    }
                }));
    }

    private void showTabs(List<AccountInfoTab> tabs) {
        mTabs = tabs;
        // Drops the tab views of an earlier list before building the new ones.
        mTabsView.removeAllViews();
        if (tabs.isEmpty()) {
            showMessage(R.string.vod_empty_folder_message);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mTabsView.getContext());
        for (int i = 0; i < tabs.size(); i++) {
            TextView tabView = (TextView) inflater.inflate(R.layout.item_vod_tab, mTabsView, false);
            tabView.setText(tabs.get(i).getTitle());
            // Copied to a final local because the lambda cannot capture the loop counter.
            final int position = i;
            tabView.setOnClickListener(v -> selectTab(position));
            mTabsView.addView(tabView);
        }
        selectTab(0);
    }

    private void selectTab(int position) {
        mCurrentTab = position;
        // Only the chosen tab view is marked selected: position 2 of 4 selects child 2 and
        // deselects children 0, 1 and 3.
        for (int i = 0; i < mTabsView.getChildCount(); i++) {
            mTabsView.getChildAt(i).setSelected(i == position);
        }
        // CompositeSubscription.remove also unsubscribes, so the earlier tab's content cannot
        // arrive after this selection; its spinner is hidden with it.
        if (mContentSubscription != null) {
            mSubscriptions.remove(mContentSubscription);
            mLoadingIndicatorView.hide();
        }
        mErrorMessage.setVisibility(View.GONE);

        AccountInfoTab tab = mTabs.get(position);
        // With tabs A and a marked B, picking B shows the gate until showCurrentTabContent adds
        // position 1, after which B loads directly.
        if (tab.getParconHide() && !mConfirmedTabs.contains(position)) {
            mContentContainer.setVisibility(View.GONE);
            mAgeConfirmationView.setVisibility(View.VISIBLE);
            return;
        }
        mAgeConfirmationView.setVisibility(View.GONE);
        loadTabContent(tab);
    }

    private void loadTabContent(AccountInfoTab tab) {
        mLoadingIndicatorView.show();
        // Kept in a field before being added so that selectTab can remove exactly this load.
        mContentSubscription = mVodDataManager.getTabContent(tab)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<VodFolderContentResult>(null) {
                    @Override
                    public void onNext(VodFolderContentResult result) {
                        mLoadingIndicatorView.hide();
                        showContent(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mLoadingIndicatorView.hide();
                        showMessage(R.string.vod_load_error_message);
                    }
                });
        mSubscriptions.add(mContentSubscription);
    }

    /**
     * A TYPE_NEW result replaces the lanes shown with a new lane list; later ones add lanes.
     */
    private void showContent(VodFolderContentResult result) {
        // A TYPE_NEW result starts a fresh lane list; an empty one shows the empty-folder message
        // instead.
        if (result.resultType == VodFolderContentResult.TYPE_NEW) {
            if (result.isEmpty()) {
                showMessage(R.string.vod_empty_folder_message);
                return;
            }
            // A new fragment is made for each TYPE_NEW result and gets this holder as both
            // listeners, so its clicks come back through the methods below.
            mContentFragment = VodSwimLaneListFragment.newInstance(mVodDataManager);
            mContentFragment.setListeners(this, this);
            mContentFragment.addContent(result);
            mHost.getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_container, mContentFragment, CONTENT_TAG).commit();
            // commit only schedules the replace; running it now puts the fragment in the container
            // before the container becomes visible.
            mHost.getChildFragmentManager().executePendingTransactions();
            mContentContainer.setVisibility(View.VISIBLE);
        } else if (mContentFragment != null) {
            mContentFragment.addContent(result);
        }
    }

    /**
     * Replaces the content area with a message and leaves the age gate's visibility as it was.
     */
    private void showMessage(int messageId) {
        mContentContainer.setVisibility(View.GONE);
        mErrorMessage.setText(messageId);
        mErrorMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaClick(String vendorId, VodFolder vodFolder, UserMediaInfo mediaInfo) {
        mOnClickListener.onVodMediaClick(vendorId, vodFolder, mediaInfo);
    }

    @Override
    public void onMediaViewAllClick(String vendorId, VodFolder vodFolder) {
        mOnClickListener.onVodViewAllPostersClick(vendorId, vodFolder);
    }

    @Override
    public void onFolderClick(String vendorId, VodFolder vodFolder) {
        mOnClickListener.onVodFolderClick(vendorId, vodFolder);
    }

    /**
     * The folder list of the click is not passed on; the listener gets only the vendor and the
     * folder.
     */
    @Override
    public void onFolderViewAllClick(String vendorId, VodFolder vodFolder, List<VodFolder> folderList) {
        mOnClickListener.onVodViewAllFoldersClick(vendorId, vodFolder);
    }
}
