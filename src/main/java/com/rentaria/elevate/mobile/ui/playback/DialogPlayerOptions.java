/*
 * A full-screen options dialog for a player fragment, which must be set as its target fragment. It
 * shows and changes the audio and subtitle tracks through that target as a TrackInteractor, and
 * opens audio and CC sub-dialogs that use this dialog as their own target. The product subtype
 * passed in the arguments decides which extra actions it wires up: restart, watch live or watch
 * channel, play from start, and record, modify or delete a recording. Each of these actions calls
 * back into the player and then dismisses the dialog. A recording delete runs in the background
 * and is cancelled when the view is destroyed.
 */
package com.rentaria.elevate.mobile.ui.playback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.playback.options.FragmentAudioOptions;
import com.rentaria.elevate.mobile.ui.playback.options.FragmentCcOptions;
import com.rentaria.elevate.mobile.ui.playback.options.OptionsAdapter;
import com.rentaria.elevate.mobile.ui.playback.options.model.OptionWithCheckMark;
import com.rentaria.elevate.mobile.ui.widgets.ItemLogoDoubleText;
import com.rentaria.elevate.mobile.ui.widgets.ItemLogoSingleText;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.TrackInteractor;
import com.caldelio.player.player.base.bookmark.BookMarkUtils;
import com.caldelio.player.player.exo.LanguageUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Forwards the TrackInteractor calls to the player fragment, so sub-dialogs that target this
 * dialog reach the player through it; track option clicks arrive through the ItemClickListener
 * contract.
 */
public class DialogPlayerOptions extends DialogFragment
        implements OptionsAdapter.ItemClickListener<OptionWithCheckMark<TrackInfo>>, TrackInteractor {

    /**
     * Holds the latest delete request. It is replaced on each confirmed delete and unsubscribed in
     * onDestroyView, so its callbacks stop touching the view once the view is gone.
     */
    private Subscription mDeleteSubscription;

    /**
     * Argument keys written by getInstance and read back in onViewCreated.
     */
    public static final String KEY_PRODUCT_TYPE = "product_type";
    public static final String KEY_SHOW_WATCH_LIFE = "KEY_SHOW_WATCH_LIFE";

    public static final String TAG = DialogPlayerOptions.class.getSimpleName();
    /**
     * Request code given to the audio and CC sub-dialogs along with this dialog as their target.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * The target fragment, cast in onViewCreated; setupAudio, setupCC and the forwarding methods
     * depend on it being set there first.
     */
    private TrackInteractor mTrackInteractor;

    private ItemLogoDoubleText itemAudio;
    private ItemLogoDoubleText itemCC;
    private ItemLogoSingleText itemWatchLive;
    private ItemLogoSingleText itemRestart;
    private ItemLogoSingleText itemRecord;
    private ItemLogoSingleText itemDeleteRecording;
    private ItemLogoSingleText itemModifyRecording;
    private ItemLogoSingleText itemPlayFromStart;
    /**
     * Filled by the app component injection in onViewCreated and used only by the recording
     * actions.
     */
    @Inject
    DvrDataManager mDvrDataManager;
    LoadingIndicatorView mLoadingIndicatorView;

    /**
     * The subtype is stored as a Serializable and compared by reference in onViewCreated. The
     * watch-live flag is read only on the live TV path when the server-side setting is on.
     */
    public static DialogPlayerOptions getInstance(ProductSubType productType,
                                                  boolean showWatLife) {
        DialogPlayerOptions dialog = new DialogPlayerOptions();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PRODUCT_TYPE, productType);
        args.putBoolean(KEY_SHOW_WATCH_LIFE, showWatLife);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Null until a delete has been confirmed.
        if (mDeleteSubscription != null) {
            mDeleteSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialog_full_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection must run before applyDvrConfigurationsIfRequired, which uses mDvrDataManager.
        App.get().getAppComponent().inject(this);
        // The target fragment must implement TrackInteractor, and the helper methods below also
        // cast it to FragmentBasePlayer.
        mTrackInteractor = (TrackInteractor) getTargetFragment();

        view.findViewById(R.id.image_close).setOnClickListener(view1 -> dismiss());

        itemAudio = view.findViewById(R.id.item_audio);
        itemCC = view.findViewById(R.id.item_subtitle);
        itemWatchLive = view.findViewById(R.id.item_watch_live);
        itemRestart = view.findViewById(R.id.item_restart);
        itemRecord = view.findViewById(R.id.item_record);
        itemDeleteRecording = view.findViewById(R.id.item_delete_recording);
        itemModifyRecording = view.findViewById(R.id.item_modify_recording);
        itemPlayFromStart = view.findViewById(R.id.item_play_from_start);

        mLoadingIndicatorView = view.findViewById(R.id.container_loading_overlay);
        // The current audio and subtitle labels are filled in before the click listeners are
        // attached.
        setupAudio();
        setupCC();

        itemAudio.setOnClickListener((View view1) -> {
            FragmentAudioOptions fragmentAudio = new FragmentAudioOptions();
            // With this dialog as its target, the sub-dialog can read and select tracks through
            // the forwarding methods here.
            fragmentAudio.setTargetFragment(DialogPlayerOptions.this, REQUEST_CODE);
            fragmentAudio.show(getFragmentManager(), "FragmentAudioOptions");
        });

        itemCC.setOnClickListener((View view1) -> {
            FragmentCcOptions fragmentCc = new FragmentCcOptions();
            fragmentCc.setTargetFragment(DialogPlayerOptions.this, REQUEST_CODE);
            fragmentCc.show(getFragmentManager(), "FragmentCcOptions");
        });

        // Each subtype wires its own set of items; any item left untouched keeps its visibility
        // from the layout.
        if (getArguments().get(KEY_PRODUCT_TYPE) == ProductSubType.PLTV) {
            initWatchLiveIfRequired();
            applyDvrConfigurationsIfRequired();
        }

        if (getArguments().get(KEY_PRODUCT_TYPE) == ProductSubType.CUTV) {
            initWatchChannelIfRequired();
        }

        if (getArguments().get(KEY_PRODUCT_TYPE) == ProductSubType.RESTART_TV) {
            applyConfigurationsIfRequired();
        }

        if (getArguments().get(KEY_PRODUCT_TYPE) == ProductSubType.NDVR) {
            initPlayFromStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(PageId.OSD_LTV_Options);
    }

    @Override
    public void onClick(OptionWithCheckMark<TrackInfo> item) {
        // The selection is forwarded first, so setupAudio or setupCC reads back the new track when
        // it refreshes its label.
        selectTrack(item.getRefObject());

        // For these two types the chosen language is saved under its own preference key and the
        // label is refreshed; any other type is only selected.
        switch (item.getRefObject().getType()) {
            case 0: // audio
                SharedPreferencesUtil.get().saveStringValueForKey("PLAYER_SELECTED_AUDIO_LANGUAGE",
                        item.getRefObject().getLanguage());
                setupAudio();
                break;
            case 3: // text
                SharedPreferencesUtil.get().saveStringValueForKey("PLAYER_SELECTED_TEXT_LANGUAGE",
                        item.getRefObject().getLanguage());
                setupCC();
                break;
        }
    }

    /**
     * Display the CC details
     */
    private void setupCC() {
        // Type 3 is the text track. A null selection shows the "off" label. A language starting
        // with "unknown" has every "unknown" replaced, so "unknown2" becomes "CC2".
        TrackInfo trackInfo = mTrackInteractor.readTrackSelection(3);

        String language;
        if (trackInfo == null) {
            language = getResources().getString(R.string.subtitle_button_state_off);
        } else {
            // The null check keeps startsWith from being called on a missing language.
            if ((trackInfo.getLanguage() != null) && trackInfo.getLanguage().startsWith("unknown")) {
                language = trackInfo.getLanguage().replace("unknown", "CC");
            } else {
                language = LanguageUtils.getDisplayLanguage(trackInfo.getLanguage(), trackInfo.getLanguage());
            }
        }

        itemCC.getTextSubtitle().setText(language);
    }

    /**
     * Display the audio details
     */
    public void setupAudio() {
        // When nothing is selected, the first track of the audio list stands in. If that list is
        // null or empty, an empty string is passed to LanguageUtils.
        TrackInfo trackInfo = mTrackInteractor.readTrackSelection(0);

        if (trackInfo == null) {
            List<TrackInfo> trackList = mTrackInteractor.readTrackList(0);
            trackInfo = trackList != null && !trackList.isEmpty() ? trackList.get(0) : null;
        }

        String language = "";
        if (trackInfo != null) {
            // getLanguage may itself return null here.
            language = trackInfo.getLanguage();
        }

        itemAudio.getTextSubtitle().setText(LanguageUtils.getDisplayLanguage(language, language));
    }

    @Override
    public void selectTrack(TrackInfo trackInfo) {
        mTrackInteractor.selectTrack(trackInfo);
    }

    @Override
    public List<TrackInfo> readTrackList(int trackType) {
        return mTrackInteractor.readTrackList(trackType);
    }

    @Override
    public TrackInfo readTrackSelection(int trackType) {
        return mTrackInteractor.readTrackSelection(trackType);
    }

    /**
     * Live TV path. Restart is shown only when the asset is airing and restart is available;
     * otherwise it is hidden. Watch live gets a listener only when pause-live is available, and
     * its visibility then comes from either the server-side setting or the pause bookmark.
     */
    private void initWatchLiveIfRequired() {
        FragmentBasePlayer playerFragment = (FragmentBasePlayer) getTargetFragment();
        UserMediaInfo item = (UserMediaInfo) playerFragment.getPresenter().getAsset();

        if (item == null) {
            return;
        }

        if (item.isAiring() && item.isRestartTvAvailable()) {
            itemRestart.setVisibility(View.VISIBLE);
            itemRestart.setOnClickListener(v -> {
                ((FragmentBasePlayer) getTargetFragment()).onRestartClicked();
                dismissAllowingStateLoss();
            });
        } else {
            itemRestart.setVisibility(View.GONE);
        }

        // Returning here leaves watch live at its layout visibility with no listener.
        if (!item.isPauseLiveTvAvailable()) {
            return;
        }

        itemWatchLive.setOnClickListener(v -> {
            ((FragmentBasePlayer) getTargetFragment()).onWatchTvLiveClicked();
            dismissAllowingStateLoss();
        });

        if (SharedPreferencesUtil.get().isEnableServerSideTSTVPL()) {
            // With server-side pause enabled, the caller's flag decides; if the key is absent it
            // defaults to visible.
            boolean visible = getArguments().getBoolean(KEY_SHOW_WATCH_LIFE, true);
            itemWatchLive.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            // The delay is the current time minus the bookmark's pause timestamp. For example, a
            // pause point of 10000 and a current time of 15000 give 5000, which shows the item;
            // zero or a negative value hides it.
            long delay = System.currentTimeMillis() - BookMarkUtils.getInstance(App.get()).getBookMark().getPauseCurrentTimeTimestampPoint();
            // Only logs the values; the buffer plays no part in the decision.
            Timber.d("delay = " + delay + " buffer = " + BookMarkUtils.getInstance(App.get()).getBookMark().getPauseTVBuffer());

            if (delay > 0) {
                itemWatchLive.setVisibility(View.VISIBLE);
            } else {
                itemWatchLive.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This method will handle the initialization of watch channel option.
     */
    private void initWatchChannelIfRequired() {
        // Catch-up path. Nothing changes unless catch-up is available. Restart is made visible
        // only when the media can be caught up, and is otherwise left as the layout set it.
        FragmentBasePlayer playerFragment = (FragmentBasePlayer) getTargetFragment();
        UserMediaInfo item = (UserMediaInfo) playerFragment.getPresenter().getAsset();

        if (item == null) {
            return;
        }

        if (!item.isCatchUpTvAvailable()) {
            return;
        }

        if (item.isMediaCanBeCatchUpped()) {
            itemRestart.setVisibility(View.VISIBLE);
            itemRestart.setOnClickListener(v -> {
                ((FragmentBasePlayer) getTargetFragment()).onRestartClicked();
                dismissAllowingStateLoss();
            });
        }

        // The watch live item is reused with the watch channel title, and in this path it is
        // always shown.
        itemWatchLive.getTextTitle().setText(getText(R.string.player_button_title_watch_channel));
        itemWatchLive.setVisibility(View.VISIBLE);

        // Play live
        itemWatchLive.setOnClickListener(v -> {
            ((FragmentBasePlayer) getTargetFragment()).onWatchTvLiveClicked();
            dismissAllowingStateLoss();
        });
    }

    private void applyConfigurationsIfRequired() {
        // Restart TV path. While the asset is airing, restart is shown and watch live gets the
        // hide-watch-live title. Otherwise restart is hidden and the title becomes watch channel.
        // In both cases watch live is shown and switches back to live.
        FragmentBasePlayer playerFragment = (FragmentBasePlayer) getTargetFragment();
        UserMediaInfo item = (UserMediaInfo) playerFragment.getPresenter().getAsset();

        if (item == null) {
            return;
        }

        if (item.isAiring()) {
            itemWatchLive.getTextTitle().setText(getText(R.string.player_button_title_hide_watch_live));
            itemRestart.setVisibility(View.VISIBLE);
            itemRestart.setOnClickListener(v -> {
                ((FragmentBasePlayer) getTargetFragment()).onRestartClicked();
                dismissAllowingStateLoss();
            });
        } else {
            itemRestart.setVisibility(View.GONE);
            itemWatchLive.getTextTitle().setText(getText(R.string.player_button_title_watch_channel));
        }

        itemWatchLive.setVisibility(View.VISIBLE);
        itemWatchLive.setOnClickListener(v -> {
            ((FragmentBasePlayer) getTargetFragment()).onWatchTvLiveClicked();
            dismissAllowingStateLoss();
        });
    }

    private void initPlayFromStart() {
        // Recording path: play from start seeks the player to position 0 before closing.
        itemPlayFromStart.setVisibility(View.VISIBLE);
        itemPlayFromStart.setOnClickListener(v -> {
            ((FragmentBasePlayer) getTargetFragment()).seek(0L);
            dismissAllowingStateLoss();
        });
    }

    /**
     * Runs at view creation and again after a successful delete or when the record dialog is
     * dismissed. Hiding all three recording items first means each run shows only the set that
     * matches whether a recording now exists for this media.
     */
    final void applyDvrConfigurationsIfRequired() {
        FragmentBasePlayer playerFragment = (FragmentBasePlayer) getTargetFragment();
        UserMediaInfo item = (UserMediaInfo) playerFragment.getPresenter().getAsset();

        if (item == null) {
            return;
        }

        if (!item.isNDVRAvailable()) {
            return;
        }

        itemRecord.setVisibility(View.GONE);
        itemDeleteRecording.setVisibility(View.GONE);
        itemModifyRecording.setVisibility(View.GONE);

        // A recording found for the asset's media id offers delete and modify; with none found,
        // record is offered instead.
        final UserRecordingInfo recordingByMediaId = mDvrDataManager.getRecordingByMediaId(item.mediaID);
        if (recordingByMediaId != null) {
            itemDeleteRecording.setVisibility(View.VISIBLE);
            // The alert's click listener starts the delete: it shows the loading overlay, runs the
            // request on the io scheduler and delivers the result on the main thread.
            itemDeleteRecording.setOnClickListener(view -> Dialogs.showDeleteRecordingAlert(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mLoadingIndicatorView.show();
                    // A new confirmation overwrites any earlier subscription held here.
                    mDeleteSubscription = mDvrDataManager.deleteRecording(recordingByMediaId.recordingID)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<DvrDataManager.DvrDataResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On error the overlay is hidden and a common error is shown
                                    // with code -1; the hosting activity must implement PageLog
                                    // for this cast.
                                    e.printStackTrace();
                                    mLoadingIndicatorView.hide();
                                    Dialogs.showCommonError(getActivity(), -1, (PageLog) getActivity());
                                }

                                @Override
                                public void onNext(DvrDataManager.DvrDataResult dvrDataResult) {
                                    mLoadingIndicatorView.hide();
                                    // On success the recording items are rebuilt, and with the
                                    // recording gone the record item appears. On failure the error
                                    // code from the result is shown.
                                    if (dvrDataResult.success) {
                                        applyDvrConfigurationsIfRequired();
                                    } else {
                                        Dialogs.showCommonError(getActivity(), dvrDataResult.errorCode, (PageLog) getActivity());
                                    }
                                }
                            });
                }
            }));

            itemModifyRecording.setVisibility(View.VISIBLE);
            itemModifyRecording.setOnClickListener(view -> {
                // Modify opens the record options for the existing asset without a buffer start
                // time.
                RecordOptionDialog dialog = RecordOptionDialog.getInstance((UserMediaInfo) item, false);
                dialog.show(getFragmentManager(), "RecordOptionDialog");
                // Commits the show transaction at once, so the dialog is added before its dismiss
                // listener is set.
                getFragmentManager().executePendingTransactions();
                dialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Re-checks the recording state after the options dialog closes, so any
                        // change shows in the items here.
                        applyDvrConfigurationsIfRequired();
                    }
                });
            });

        } else {
            itemRecord.setVisibility(View.VISIBLE);
            itemRecord.setOnClickListener(view -> {
                // A new recording also passes the player's buffer start time to the record
                // options.
                RecordOptionDialog dialog = RecordOptionDialog.getInstance((UserMediaInfo) item, false,
                        playerFragment.getBufferStartTime());
                dialog.show(getFragmentManager(), "RecordOptionDialog");
                getFragmentManager().executePendingTransactions();
                dialog.setOnDismissListener(new RecordOptionDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        applyDvrConfigurationsIfRequired();
                    }
                });
            });
        }
    }
}
