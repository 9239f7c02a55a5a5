/*
 * Lists one series' recordings and scheduled episodes, found in DvrDataManager by the channel ID
 * and series ID of the recording passed to startActivity. updateList rebuilds the list on each
 * resume and on each data change reported while resumed, drops expired and blocked entries, sorts
 * newest first and finishes the activity when nothing remains. mRecordings and the adapter's rows
 * are filled in the same order, so a tapped row's position indexes the matching recording.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.dvr.presenter.RecordingsPresenter;
import com.rentaria.elevate.mobile.ui.dvr.view.RecordingsView;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.SortUtils;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserSeriesRecordingInfo;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The recordings and scheduled episodes of one series (the series of the recording it is started
 * with) on its channel, newest first, without expired or blocked ones. A row opens the recording's
 * details, the series options button the options of the series. The list follows DvrDataManager
 * changes while resumed, and the screen closes when nothing is left.
 */
public class BrowseSeriesActivity extends ViewBaseActivity<RecordingsPresenter>
        implements RecordingsView, PageLog, DvrDataManager.DvrDataChangeListener {
    /**
     * Intent extra key under which startActivity puts the recording and onCreate reads it back.
     */
    private static final String SERIES_RECORDING = "SERIES_RECORDING";

    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * The recording the screen was started with; only its tvEvent's title, channelId and seriesID
     * are used, to title the screen and find the series.
     */
    private UserRecordingInfo mRecording;
    private ArrayAdapter<String> mAdapter;
    /**
     * Final and cleared in place, so the row click listener, which reads it by position, sees the
     * latest list.
     */
    private final List<UserRecordingInfo> mRecordings = new ArrayList<>();

    public static void startActivity(Activity activity, UserRecordingInfo recording) {
        Intent intent = new Intent(activity, BrowseSeriesActivity.class);
        intent.putExtra(SERIES_RECORDING, recording);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before onResume, whose listener registration and updateList need
        // mDvrDataManager.
        App.get().getAppComponent().inject(this);
        setNavigator(new AppNavigatorImpl(this));

        // Requires the extra put by startActivity, since the next line reads its tvEvent straight
        // away.
        mRecording = getIntent().getParcelableExtra(SERIES_RECORDING);
        setTitle(mRecording.tvEvent.title);
        // Starts empty; rows arrive only through updateList, first called from onResume.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = (ListView) findViewById(R.id.recordings_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                go(AppNavigator.LINK_MEDIA_RECORD_DETAILS, mRecordings.get(position)));
        // Modify, delete all or cancel the series (RecordOptionActivity in series mode).
        findViewById(R.id.button_series_options).setOnClickListener(view ->
                go(AppNavigator.LINK_MEDIA_RECORD_SERIES_OPTION, mRecording.tvEvent));
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(getPage());
        // Registered only between onResume and onPause, so no updates reach a paused screen; the
        // updateList below catches anything that changed meanwhile.
        mDvrDataManager.addDataChangeListener(this);
        updateList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDvrDataManager.removeDataChangeListener(this);
    }

    @Override
    public void onDvrDataChange() {
        updateList();
    }

    private void updateList() {
        // Cleared first so repeated refreshes never pile up duplicates.
        mRecordings.clear();
        // Null when DvrDataManager has no series recording for this channel and series; the list
        // then stays empty and the screen closes.
        UserSeriesRecordingInfo series = mDvrDataManager.getSeriesRecording(mRecording.tvEvent.channelId, mRecording.tvEvent.seriesID);
        if (series != null) {
            // Its scheduled episodes too: a series recorded from a coming episode has no recording yet.
            List<UserRecordingInfo> episodes = series.getAllRecordings();
            episodes.addAll(series.getAllSchedules());
            for (UserRecordingInfo recording : episodes) {
                if (!mDvrDataManager.isExpired(recording) && !mDvrDataManager.isEventBlocked(recording)) {
                    mRecordings.add(recording);
                }
            }
        }
        // Checked on every refresh, not only the first, so the screen also closes when a later
        // data change leaves nothing.
        if (mRecordings.isEmpty()) {
            finish();
            return;
        }
        // Sorted before the texts are built, so text i describes mRecordings.get(i).
        Collections.sort(mRecordings, SortUtils.RECORDING_DATE_DESCENDING_COMPARATOR);
        List<String> texts = new ArrayList<>();
        for (UserRecordingInfo recording : mRecordings) {
            String episode = FormatterUtils.formatSeasonEpisodeTitleForSeries(
                    recording.tvEvent.season, recording.tvEvent.episodeNum, recording.tvEvent.episodeName);
            // When the formatted season and episode text is empty, the programme title is shown
            // instead.
            texts.add(TextUtils.isEmpty(episode) ? recording.tvEvent.title : episode);
        }
        // ArrayAdapter's clear and addAll notify the ListView; mRecordings already holds the
        // matching order.
        mAdapter.clear();
        mAdapter.addAll(texts);
    }

    @Override
    protected RecordingsPresenter onCreatePresenter() {
        return new RecordingsPresenter();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_browse_series;
    }

    @Override
    public PageId getPage() {
        return PageId.DVR_Browse;
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        showGeneralErrorMessage(errorCode, this);
    }
}
