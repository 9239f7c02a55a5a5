/*
 * Shows the details of one programme event and lets the user play it live, resume it, restart it,
 * record it or delete its recording. The event id and chosen channel are set from outside and
 * survive recreation through the saved-state bundle. updatePage turns them into a presenter
 * request, but only while the fragment is resumed. The presenter answers through onDetailsLoaded,
 * which stores the UserMediaInfo that every button handler reads. Before handing playback to
 * DetailsInteractionListener.goPlay, each play path checks the current global bookmark type and
 * creates or reuses a bookmark that matches the chosen product subtype.
 */
package com.rentaria.elevate.mobile.ui.media.live.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.OperatorContact;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.di.AppComponent;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.fragments.EpgDetailsPresenter;
import com.rentaria.elevate.mobile.epg.fragments.EpgDetailsView;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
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

public class EpisodeDetailsFragment extends ViewBaseFragment<EpgDetailsPresenter> implements EpgDetailsView, DvrDataManager.DvrDataChangeListener {

    /**
     * Holds the pending delete request so onDestroyView can cancel it; each new delete replaces
     * the stored reference.
     */
    private Subscription mDeleteSubscription;

    public static String TAG = EpisodeDetailsFragment.class.getCanonicalName();
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate to keep mEventId and mSelectedChannel
     * across recreation.
     */
    private static final String KEY_ID = "key_id";
    private static final String KEY_CHANNEL = "key_channel";
    @Inject
    OperatorContact mOperatorContact;
    @Inject
    UserSessionData mUserSession;
    @Inject
    EpgCache epgCache;
    @Inject
    DvrDataManager mDvrDataManager;
    @Inject
    UserManagementInteractor mUserInteractor;
    @Inject
    MiscInteractor mMiscInteractor;
    @Inject
    ChannelManagementInteractor mChannelInteractor;
    LoadingIndicatorView mLoadingIndicatorView;
    private String mEventId;
    private UserChannelInfo mSelectedChannel;
    private EpisodeDetailsViewHolder viewHolder;
    private DetailsInteractionListener mInteractionListener;
    /**
     * Last details delivered by the presenter; every button handler reads its channelId and
     * mediaID, so the handlers expect onDetailsLoaded to have run first.
     */
    UserMediaInfo mUserMediaInfo;

    @Override
    public void onDestroyView() {
        // Cancelling here stops the delete callbacks from touching the loading overlay or the
        // activity after the view is gone.
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    protected EpgDetailsPresenter onCreatePresenter() {
        // Injection must happen before mChannelInteractor is handed to the presenter, otherwise
        // the presenter would receive null.
        AppComponent.Injector.getComponent().inject(this);
        return new EpgDetailsPresenter(mChannelInteractor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id and channel only on recreation; on first creation they keep whatever
        // setEventId and setChannel stored.
        if (null != savedInstanceState) {
            mEventId = savedInstanceState.getString(KEY_ID);
            mSelectedChannel = savedInstanceState.getParcelable(KEY_CHANNEL);
        }
        // Paired with the removal in onDestroy, so DVR changes reach onDvrDataChange for the whole
        // fragment lifetime; updatePage ignores them unless the fragment is resumed.
        mDvrDataManager.addDataChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDvrDataManager.removeDataChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the container attach the view itself instead of it being added twice.
        View rootView = inflater.inflate(R.layout.fragment_episode_details, container, false);
        viewHolder = new EpisodeDetailsViewHolder(rootView, true);
        mLoadingIndicatorView = rootView.findViewById(R.id.container_loading_overlay);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The holder is bound before the click listeners below are attached to its views.
        viewHolder.bind();
        viewHolder.setSubscribeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscriptionInfoChannel();
            }
        });
        viewHolder.setPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildMediaInfoAndPlay();
            }
        });
        /**
         * Resume button that is used to resume the paused asset.
         */
        viewHolder.setResumeClickListener(v -> {
            // The type of the bookmark held by BookMarkUtils picks the product subtype to resume;
            // for any other type the click does nothing.
            BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
            if (bookMark instanceof PLTVBookMark) {
                // An existing pause-live bookmark is kept only if it is for this media; otherwise
                // it is replaced with one for this channel and media, sized by the configured
                // pause buffer.
                if (!bookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                    bookMark.clearOldCreateNewBookMark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID,
                            SharedPreferencesUtil.get().getPauseLiveTvBuffer());
                }
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.PLTV);
            } else if (bookMark instanceof CatchUpBookMark) {
                if (!bookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                    createCUTVBookmark(mUserMediaInfo);
                }
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.CUTV);
            } else if (bookMark instanceof RestartTvBookMark) {
                // Unlike the other two branches, the restart bookmark is recreated on every
                // resume, even for the same media.
                createRestartTvBookmark(mUserMediaInfo);
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.RESTART_TV);
            }
        });

        /**
         * Restart button that is used to watch the asset from beginning.
         */
        viewHolder.setRestartClickListener(v -> {
            // Restart TV is used only for an event that is airing and offers restart; a finished
            // event, or one without restart, goes to catch-up from its start instead.
            if (mUserMediaInfo.isAiring() && mUserMediaInfo.isRestartTvAvailable()) {
                createRestartTvBookmark(mUserMediaInfo);
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.RESTART_TV);
            } else {
                createCUTVBookmark(mUserMediaInfo);
                mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.CUTV);
            }
        });

        /**
         * Delete the recording.
         */
        viewHolder.setDeleteRecordClickListener(v -> {
                    // If no recording exists for this media id, the click does nothing and no
                    // dialog appears.
                    final UserRecordingInfo recordingById = mDvrDataManager.getRecordingByMediaId(mUserMediaInfo.mediaID);
                    if (recordingById != null) {
                        Dialogs.showDeleteRecordingAlert(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The overlay is shown before the request starts, and both onError
                                // and onNext hide it again.
                                mLoadingIndicatorView.show();
                                // The delete runs on the io scheduler and its result is delivered
                                // on the main thread, so the callbacks may update views.
                                mDeleteSubscription = mDvrDataManager.deleteRecording(recordingById.recordingID)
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
                                                // A thrown error carries no server code, so -1 is
                                                // passed, whereas onNext passes the errorCode from
                                                // the result.
                                                Dialogs.showCommonError(getActivity(), -1, (PageLog) getActivity());
                                            }

                                            @Override
                                            public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                                mLoadingIndicatorView.hide();
                                                if (dvrDataResult.success) {
                                                    // Redraws from the stored mUserMediaInfo; no new
                                                    // details are requested here.
                                                    refreshContents(mUserMediaInfo);
                                                } else {
                                                    Dialogs.showCommonError(getActivity(), dvrDataResult.errorCode, (PageLog) getActivity());
                                                }
                                            }
                                        });
                            }
                        });
                    }
                }
        );
        viewHolder.setRecordClickListener(v -> {
            RecordOptionDialog dialog = RecordOptionDialog.getInstance(mUserMediaInfo, false);
            dialog.show(getFragmentManager(), "RecordOptionDialog");
            // Forces the show transaction to run now, so the dialog is attached before its dismiss
            // listener is set.
            getFragmentManager().executePendingTransactions();
            dialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // When the record options close, the view is redrawn from the stored details
                    // so it reflects any recording change.
                    refreshContents(mUserMediaInfo);
                }
            });

        });
    }

    @Override
    public void onDetailsLoaded(UserMediaInfo userMediaInfo) {
        // Stored before refreshing, so that later clicks act on this event.
        this.mUserMediaInfo = userMediaInfo;
        refreshContents(userMediaInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens on resume, which means setters called earlier take effect from here.
        updatePage();
    }

    @Override
    public PageId getPage() {
        return PageId.Search_LTV_EpisodeList_Details;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_ID, mEventId);
        outState.putParcelable(KEY_CHANNEL, mSelectedChannel);
        super.onSaveInstanceState(outState);
    }

    /**
     * The catch-up bookmark covers the event's start and end, together with its catch-up duration.
     */
    private void createCUTVBookmark(UserMediaInfo userMediaInfo) {
        BookMarkUtils.getInstance(App.get()).createCatchUpBookMark(userMediaInfo.channelId, userMediaInfo.mediaID,
                userMediaInfo.getCatchUpTvData().getCathUpDuration(), userMediaInfo.startDateTime, userMediaInfo.endDateTime);
    }

    private void createRestartTvBookmark(UserMediaInfo userMediaInfo) {
        // The restart bookmark takes the paused time saved in shared preferences.
        BookMarkUtils.getInstance(App.get()).createRestartTvBookMark(userMediaInfo.channelId, userMediaInfo.mediaID,
                SharedPreferencesUtil.get().getRestartTvPausedTimeInMills(), userMediaInfo.startDateTime, userMediaInfo.endDateTime);
    }

    public void setInteractionListener(DetailsInteractionListener interactionListener) {
        this.mInteractionListener = interactionListener;
    }

    public void setEventId(String eventId) {
        this.mEventId = eventId;
    }

    public void updateEvent() {
        // The request carries only the event id; the presenter replies through onDetailsLoaded.
        final MediaRequestData requestData = new MediaRequestData.Builder().setMediaID(mEventId).build();
        mPresenter.initGetInfoAction(requestData);
    }

    public void setChannel(UserChannelInfo selectedChannel) {
        this.mSelectedChannel = selectedChannel;
    }

    public void updateChannel() {
        showHideControls(mSelectedChannel);
    }


    public void updatePage() {
        // Skips the work until resumed; onResume calls this again, so nothing set in the meantime
        // is lost.
        if (!isResumed())
            return;
        updateEvent();
        updateChannel();
    }

    /**
     * Final, so all refresh paths funnel into the same view-holder update.
     */
    final void refreshContents(UserMediaInfo userMediaInfo) {
        viewHolder.updateMediaInfo(userMediaInfo);
    }

    /**
     * Prepares the live bookmark and starts playback.
     */
    private void buildMediaInfoAndPlay() {
        BaseBookMark bookMark = BookMarkUtils.getInstance(App.get()).getBookMark();
        // The real pause position on the current bookmark, of whatever type, is reset before the
        // type checks below.
        bookMark.setRealPausePosition(0);
        // A time-shift bookmark from the BOOKMARK_PREF file, if present, is rewritten with the
        // same channel, buffer size and buffer start, but with 100 and -1 in its first and last
        // fields.
        BookmarkStorage bookmarkStorage = new BookmarkStorage(getActivity().getSharedPreferences("BOOKMARK_PREF", Context.MODE_PRIVATE));
        TSTVPlayBookmark bookMarkTSTV = bookmarkStorage.getBookmark();
        if (bookMarkTSTV != null) {
            TSTVPlayBookmark tstvPlayBookmark = new TSTVPlayBookmark(100,
                    bookMarkTSTV.getChannelId(),
                    bookMarkTSTV.getBufferSize(),
                    bookMarkTSTV.getBufferStartTime(),
                    -1);
            bookmarkStorage.putBookmark(tstvPlayBookmark);
        }
        // An empty or catch-up bookmark is replaced by a new pause-live one, and a restart
        // bookmark is handled the same way below.
        if (bookMark instanceof EmptyBookMark || bookMark instanceof CatchUpBookMark) {
            BookMarkUtils.getInstance(App.get()).createPLTVBookmark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID,
                    SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        } else if (bookMark instanceof PLTVBookMark) {
            if (!bookMark.isMediaBookMarked(mUserMediaInfo.mediaID)) {
                bookMark.clearOldCreateNewBookMark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID,
                        SharedPreferencesUtil.get().getPauseLiveTvBuffer());
            } else {
                // The same media is already bookmarked, so only its paused timestamp moves to now.
                bookMark.updatePausedTimestamp(System.currentTimeMillis());
            }
        } else if (bookMark instanceof RestartTvBookMark) {
            BookMarkUtils.getInstance(App.get()).createPLTVBookmark(mUserMediaInfo.channelId, mUserMediaInfo.mediaID,
                    SharedPreferencesUtil.get().getPauseLiveTvBuffer());
        }
        // Every path plays as PLTV; the branches above only decide how the bookmark is prepared.
        mInteractionListener.goPlay(mUserMediaInfo, ProductSubType.PLTV);
    }

    private void showHideControls(UserChannelInfo selectedChannel) {
        viewHolder.updateChannel(selectedChannel);
    }

    private void showSubscriptionInfoChannel() {
        // The dialog shows the operator's phone number for channel subscriptions.
        Dialogs.showSubscriptionInfoDialog(getActivity(), mOperatorContact.getPhoneNumberChannelSubscribe());
    }

    @Override
    public void onDvrDataChange() {
        // A DVR change reloads both the event and the channel, but only while the fragment is
        // resumed.
        updatePage();
    }

    /**
     * Implemented by the host; goPlay receives the subtype that the button handlers chose.
     */
    public interface DetailsInteractionListener {
        void openDetailsPage(String eventId);

        void goPlay(UserMediaInfo userMediaInfo, ProductSubType contentType);
    }
}
