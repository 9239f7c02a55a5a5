/*
 * Shows the details pane for one programme-guide event and turns its buttons into playback,
 * recording and deletion actions. updateEvent asks the presenter for the event's media info, and
 * onDetailsLoaded stores that info, redraws the view holder and looks up any matching DVR
 * recording. The play, resume and restart handlers first rewrite the shared player bookmark
 * through BookMarkUtils and then pass the event and a ProductSubType mode to the
 * DetailsInteractionListener. onResume and every DVR data change call updatePage, which reloads
 * the event and the channel. The injected fields are assigned in onCreatePresenter, so they hold
 * nothing until the base class has called it.
 */
package com.rentaria.elevate.mobile.epg.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;
import com.caldelio.player.player.base.PLTVBookMark;
import com.caldelio.player.player.base.bookmark.BaseBookMark;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.base.bookmark.BookmarkStorage;
import com.caldelio.player.player.base.bookmark.CatchUpBookMark;
import com.caldelio.player.player.base.bookmark.EmptyBookMark;
import com.caldelio.player.player.base.bookmark.RestartTvBookMark;
import com.caldelio.player.player.base.bookmark.TSTVPlayBookmark;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EpgEventDetailsFragment extends ViewBaseFragment<EpgDetailsPresenter> implements EpgDetailsView, BrandingUpdateListener, DvrDataManager.DvrDataChangeListener {

    /**
     * Holds the pending delete request so that onDestroyView can cancel it and its callbacks no
     * longer reach a view that is gone.
     */
    private Subscription mDeleteSubscription;

    public static final String TAG = EpgEventDetailsFragment.class.getCanonicalName();
    /**
     * Bundle keys used by onSaveInstanceState and onCreateView: KEY_ID holds the event id string
     * and KEY_CHANNEL the parcelable selected channel.
     */
    protected static final String KEY_ID = "key_id";
    protected static final String KEY_CHANNEL = "key_channel";

    /**
     * Built in onCreateView, so it is null before the view exists.
     */
    protected EpgEventDetailsViewHolder mViewHolder;
    /**
     * The DVR recording found for the shown media; the delete button acts only while it is
     * non-null.
     */
    protected UserRecordingInfo mRecording;
    protected UserChannelInfo mSelectedChannel;
    /**
     * Copied into the view holder once, in onViewCreated, so a listener set after that reaches
     * only this fragment's own calls to goPlay.
     */
    protected DetailsInteractionListener mInteractionListener;
    /**
     * Set by setEventId or restored from saved state, then sent as the media id in updateEvent.
     */
    protected String mEventId;

    @Inject
    MiscInteractor mMiscInteractor;

    @Inject
    UserSessionData mUserSession;

    @Inject
    ChannelManagementInteractor mChannelInteractor;

    @Inject
    DvrDataManager mDvrDataManager;

    @Inject
    OperatorContact mOperatorContact;

    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;
    protected LoadingIndicatorView mLoadingIndicatorView;
    /**
     * Read only when the view holder is built in onCreateView, so changing it later does not
     * affect the current view.
     */
    protected BaseDetailsViewHolder.SourceContext mContext = BaseDetailsViewHolder.SourceContext.LIVE_TV;

    @Override
    public void onDestroyView() {
        // Cancelled before the base class tears the view down, so a late delete result cannot show
        // or hide the loading overlay.
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created once here; it is registered in onResume and unregistered in
        // onPause.
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        // Paired with the removal in onDestroy; while registered, each DVR change reloads the page
        // through onDvrDataChange.
        mDvrDataManager.addDataChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDvrDataManager.removeDataChangeListener(this);
    }

    @Override
    protected EpgDetailsPresenter onCreatePresenter() {
        // Injection must come before the presenter is built, because the presenter takes
        // mChannelInteractor.
        App.get().getAppComponent().inject(this);
        return new EpgDetailsPresenter(mChannelInteractor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation, the event id and channel come from the bundle rather than from
        // setEventId and setChannel.
        if (savedInstanceState != null) {
            mEventId = savedInstanceState.getString(KEY_ID);
            mSelectedChannel = (UserChannelInfo) savedInstanceState.get(KEY_CHANNEL);
        }
        View view = inflater.inflate(R.layout.fragment_epg_event_details_tablet, container, false);
        mViewHolder = new EpgEventDetailsViewHolder(view, true, mContext);
        mLoadingIndicatorView = view.findViewById(R.id.container_loading_overlay);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every handler below reads mUserMediaInfo, which is set only by onDetailsLoaded.
        mViewHolder.bind();
        mViewHolder.updateBackground(getActivity());
        mViewHolder.setInteractionListener(mInteractionListener);
        mViewHolder.setButtonCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mViewHolder.setEventPlayButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayButtonClick();
            }
        });
        // "Watch live" plays as the header's play button does.
        mViewHolder.setPlayClickListener(v -> handlePlayButtonClick());
        mViewHolder.setSubscribeClickListener(v -> {
            showSubscriptionInfoChannel();
        });
        // The current bookmark type decides the mode. If the bookmark belongs to another media
        // item, it is rebuilt for this event of the same type; otherwise it is kept as it is. Any
        // other bookmark type, such as an empty one, leads to no playback.
        mViewHolder.setResumeClickListener(v -> {
            BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            if (baseBookMark instanceof PLTVBookMark) {
                if (!baseBookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                    baseBookMark.clearOldCreateNewBookMark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID,
                            SharedPreferencesUtil.get().getPauseLiveTvBuffer());
                }
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.PLTV);
            } else if (baseBookMark instanceof CatchUpBookMark) {
                if (!baseBookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                    createCUTVBookmark(mUserMediaInfo);
                }
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.CUTV);
            } else if (baseBookMark instanceof RestartTvBookMark) {
                if (!baseBookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                    createRestartTvBookmark(mUserMediaInfo);
                }
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.RESTART_TV);
            }
        });
        // Restart always writes a new bookmark: restart-TV while the event is airing and restart
        // is available, catch-up in every other case.
        mViewHolder.setRestartClickListener(v -> {
            if (mUserMediaInfo.isAiring() && mUserMediaInfo.isRestartTvAvailable()) {
                createRestartTvBookmark(mUserMediaInfo);
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.RESTART_TV);
            } else {
                createCUTVBookmark(mUserMediaInfo);
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.CUTV);
            }
        });
        mViewHolder.setDeleteRecordClickListener(v -> {
            if (mRecording != null) {
                Dialogs.showDeleteRecordingAlert(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadingIndicatorView.show();
                        // The delete call runs on the io scheduler and its result is delivered on
                        // the main thread, which the overlay and dialog calls need.
                        mDeleteSubscription = mDvrDataManager
                                .deleteRecording(mRecording.recordingID)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        mLoadingIndicatorView.hide();
                                        // A thrown error has no server error code, so -1 is passed
                                        // in its place.
                                        Dialogs.showCommonError(getActivity(), -1, (PageLog) getActivity());
                                    }

                                    @Override
                                    public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                        mLoadingIndicatorView.hide();
                                        // On success the recording is dropped and the same media
                                        // info is loaded again, which redraws the buttons and
                                        // queries the recording again.
                                        if (dvrDataResult.success) {
                                            mRecording = null;
                                            onDetailsLoaded(mUserMediaInfo);
                                        } else {
                                            Dialogs.showCommonError(getActivity(), dvrDataResult.errorCode, (PageLog) getActivity());
                                        }
                                    }
                                });
                    }
                });
            }
        });
        mViewHolder.setRecordClickListener(v -> {
            RecordOptionDialog recordOptionDialog = RecordOptionDialog.getInstance(mUserMediaInfo, false);
            // executePendingTransactions commits the dialog transaction at once, before the
            // dismiss listener is attached.
            recordOptionDialog.show(getFragmentManager(), "RecordOptionDialog");
            getFragmentManager().executePendingTransactions();
            recordOptionDialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The user's choice in the dialog may have created or changed a recording, so
                    // it is looked up again before the view is redrawn.
                    mRecording = mDvrDataManager.getRecordingByMediaId(mUserMediaInfo.mediaID);
                    onDetailsLoaded(mUserMediaInfo);
                }
            });
        });
    }

    private void showSubscriptionInfoChannel() {
        Dialogs.showSubscriptionInfoDialog(getActivity(), mOperatorContact.getPhoneNumberChannelSubscribe());
    }

    /**
     * Prepares the bookmarks for live playback of the event and plays it as PLTV.
     */
    private void handlePlayButtonClick() {
        BaseBookMark baseBookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // Live playback starts with no real pause position.
        baseBookMark.setRealPausePosition(0);

        // reset the stored TS-TV play jump
        BookmarkStorage bookmarkStorage = new BookmarkStorage(getActivity().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
        TSTVPlayBookmark tstvPlayBookmark = bookmarkStorage.getBookmark();
        if (tstvPlayBookmark != null) {
            TSTVPlayBookmark newBookmark = new TSTVPlayBookmark(
                    100,
                    tstvPlayBookmark.getChannelId(),
                    tstvPlayBookmark.getBufferSize(),
                    tstvPlayBookmark.getBufferStartTime(),
                    -1 //reset TS-TVPlay jump.
            );
            bookmarkStorage.putBookmark(newBookmark);
        }

        // No bookmark or a catch-up one -> start a new PLTV bookmark
        if (baseBookMark instanceof EmptyBookMark || baseBookMark instanceof CatchUpBookMark) {
            BookMarkUtils.getInstance(App.get()).createPLTVBookmark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID, SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        } else if (baseBookMark instanceof PLTVBookMark) {
            if (!baseBookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                baseBookMark.clearOldCreateNewBookMark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID, SharedPreferencesUtil.get().getPauseLiveTvBuffer());
            } else {
                baseBookMark.updatePausedTimestamp(System.currentTimeMillis());
            }
        } else if (baseBookMark instanceof RestartTvBookMark) {
            BookMarkUtils.getInstance(App.get()).createPLTVBookmark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID, SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        }

        mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.PLTV);
    }

    /**
     * Null until the first onDetailsLoaded, and read by the click handlers and the record dialog.
     */
    public UserMediaInfo mUserMediaInfo;

    @Override
    public void onDetailsLoaded(UserMediaInfo userMediaInfo) {
        mUserMediaInfo = userMediaInfo;
        mViewHolder.refreshContents(mUserMediaInfo);
        // Looked up after the view refresh; the delete handler depends on this value being
        // current.
        mRecording = mDvrDataManager.getRecordingByMediaId(mUserMediaInfo.mediaID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // force BrandingUpdateListener trigger.
        brandingUpdated();
        addBroadcastReceiver();
        // The event is fetched again on each resume, so details changed elsewhere are shown.
        updatePage();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeBroadcastReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ID, mEventId);
        // Stored as a parcelable and read back in onCreateView with a cast to UserChannelInfo.
        outState.putParcelable(KEY_CHANNEL, mSelectedChannel);
    }

    @Override
    public PageId getPage() {
        return PageId.LTV_Guide_Details;
    }

    public void animateOut(Animation.AnimationListener listener) {
        // Slides the view right by the drawer width over 200 ms. When there is no view the
        // animation never starts, so the listener is never called.
        Animation slideOut = new TranslateAnimation(0, getContext().getResources().getDimension(R.dimen.epg_event_detail_drawer_with_shadow), 0, 0);
        slideOut.setDuration(200);
        slideOut.setAnimationListener(listener);
        if (getView() != null) {
            getView().startAnimation(slideOut);
        }
    }

    public void setInteractionListener(DetailsInteractionListener interactionListener) {
        mInteractionListener = interactionListener;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void updateEvent() {
        // Buttons are reset before the request; refreshContents runs later, in onDetailsLoaded,
        // not here.
        mViewHolder.resetButtons();
        MediaRequestData requestData = new MediaRequestData.Builder()
                .setMediaID(mEventId)
                .build();
        mPresenter.initGetInfoAction(requestData);
    }

    public void setChannel(UserChannelInfo channel) {
        mSelectedChannel = channel;
    }

    public void updateChannel() {
        // Uses the channel set by setChannel or restored from saved state.
        mViewHolder.updateChannel(mSelectedChannel);
    }

    public void updatePage() {
        updateEvent();
        updateChannel();
    }

    private void addBroadcastReceiver() {
        // The listener is set before registration, so a broadcast received right away already
        // reaches brandingUpdated.
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mBrandingUpdateBroadcastReceiver, new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
    }

    private void removeBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                mBrandingUpdateBroadcastReceiver);
    }

    @Override
    public void brandingUpdated() {
        // Guarded because the view holder's views exist only while the fragment has a view.
        if (getView() != null) {
            mViewHolder.updateBackground(getActivity());
        }
    }

    private void createCUTVBookmark(UserMediaInfo mediaInfo) {
        // The catch-up bookmark spans the event's start and end times and uses the catch-up
        // duration from its catch-up data.
        BookMarkUtils.getInstance(App.get()).createCatchUpBookMark(mediaInfo.channelId,
                mediaInfo.mediaID,
                mediaInfo.getCatchUpTvData().getCathUpDuration(),
                mediaInfo.startDateTime,
                mediaInfo.endDateTime);
    }

    private void createRestartTvBookmark(UserMediaInfo mediaInfo) {
        BookMarkUtils.getInstance(App.get()).createRestartTvBookMark(
                mediaInfo.channelId,
                mediaInfo.mediaID,
                SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(),
                mediaInfo.startDateTime,
                mediaInfo.endDateTime);
    }

    @Override
    public void onDvrDataChange() {
        // A DVR change may add or remove this event's recording, so the event and channel are
        // reloaded.
        updatePage();
    }

    /**
     * Implemented by the host; goPlay receives the event and the ProductSubType mode for which the
     * bookmark was just prepared.
     */
    public interface DetailsInteractionListener {
        void goPlay(UserMediaInfo mediaInfo, ProductSubType mode);

        void goPlayRecording(UserMediaInfo mediaInfo, long playPosition);

        void unlockDrawer();
    }

}
