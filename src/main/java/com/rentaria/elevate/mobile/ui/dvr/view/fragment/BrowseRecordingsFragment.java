/*
 * Lists the recordings and scheduled programmes kept by DvrDataManager as one flat list.
 * updateList merges the series-grouped recordings with the schedules, leaving out a scheduled
 * series episode whose series already has a row, sorts by start time and fills the adapter in the
 * same order as mRecordings, so a tapped position indexes the recording. It refreshes on onResume
 * and on each data change reported between onResume and onPause. Play requests from the embedded
 * details pane come back through the DetailsInteractionListener methods and become navigator
 * links.
 */
package com.rentaria.elevate.mobile.ui.dvr.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.fragments.EpgEventDetailsFragment;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.dvr.presenter.RecordingsPresenter;
import com.rentaria.elevate.mobile.ui.dvr.view.RecordingsView;
import com.rentaria.elevate.mobile.ui.dvr.view.utils.SortUtils;
import com.rentaria.elevate.mobile.ui.main.FragmentNavigationListener;
import com.rentaria.elevate.mobile.ui.main.NavigationItemReader;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The recordings entry of the navigation menu: the recordings and scheduled programmes of
 * DvrDataManager, each series collapsed to one row (getRecordingsGroupBySeries), newest first
 * (scheduled ones at the top), or a message when there are none. A series row opens the series'
 * recordings, any other row the recording's details: on a tablet beside the list
 * (DetailsRecordingFragment), as the guide shows EpgEventDetailsFragment. The list follows
 * DvrDataManager changes while the screen is resumed.
 */
public class BrowseRecordingsFragment extends ViewBaseFragment<RecordingsPresenter>
        implements RecordingsView, NavigationItemReader, DvrDataManager.DvrDataChangeListener,
        EpgEventDetailsFragment.DetailsInteractionListener {

    @Inject
    DvrDataManager mDvrDataManager;

    /**
     * Rows are only strings; the recording behind a row is found in mRecordings at the same index.
     */
    private ArrayAdapter<String> mAdapter;
    private final List<UserRecordingInfo> mRecordings = new ArrayList<>();

    @Override
    protected RecordingsPresenter onCreatePresenter() {
        // Set here so go works for row clicks and for the play calls from the details pane.
        setNavigator(new AppNavigatorImpl(getActivity()));
        return new RecordingsPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Injected here, before onResume uses mDvrDataManager.
        App.get().getAppComponent().inject(this);
        View view = inflater.inflate(R.layout.fragment_browse_recordings, container, false);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = (ListView) view.findViewById(R.id.recordings_list);
        list.setAdapter(mAdapter);
        // Shown by the ListView while the adapter holds no rows.
        list.setEmptyView(view.findViewById(R.id.recordings_empty));
        list.setOnItemClickListener((parent, itemView, position, id) -> {
            UserRecordingInfo recording = mRecordings.get(position);
            // A series row leads to the series screen on any device.
            if (isSeries(recording)) {
                go(AppNavigator.LINK_MEDIA_RECORD_SERIES, recording);
            } else if (getResources().getBoolean(R.bool.is_tablet)) {
                openDetails(recording);
            } else {
                go(AppNavigator.LINK_MEDIA_RECORD_DETAILS, recording);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a host activity implementing FragmentNavigationListener gets its action bar set; in
        // any other host this step is skipped.
        if (getActivity() instanceof FragmentNavigationListener) {
            ((FragmentNavigationListener) getActivity()).setupActionBar(getString(R.string.drawer_item_recordings), true);
        }
        UiLog.logPageOpen(getPage());
        // Paired with the removal in onPause; updateList below picks up any change made while
        // paused.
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
        mRecordings.clear();
        // Grouped recordings go in first, so hasSeriesRow can find their series rows when the
        // schedules are checked.
        mRecordings.addAll(mDvrDataManager.getRecordingsGroupBySeries());
        // Scheduled programmes too; a series row stands for the series' own schedules, and a
        // series episode scheduled on its own is the row of its series when that has none yet.
        for (UserRecordingInfo schedule : mDvrDataManager.getSchedules()) {
            // Example: no grouped recording for series S on channel C and two scheduled S
            // episodes. The first finds no row and is added; the second then finds the first,
            // which counts as a series row because its seriesID is set, and is skipped. A schedule
            // without a seriesID is always added.
            if (!isSeries(schedule) || !hasSeriesRow(schedule)) {
                mRecordings.add(schedule);
            }
        }
        // Sorted only after all rows are in, so recordings and schedules mix by start time alone.
        Collections.sort(mRecordings, SortUtils.RECORDING_DATE_DESCENDING_COMPARATOR);
        List<String> texts = new ArrayList<>();
        for (UserRecordingInfo recording : mRecordings) {
            texts.add(rowText(recording));
        }
        mAdapter.clear();
        mAdapter.addAll(texts);
    }

    private void openDetails(UserRecordingInfo recording) {
        // A new fragment each time; replace drops the one shown before, so one details pane exists
        // at most.
        DetailsRecordingFragment details = new DetailsRecordingFragment();
        // This fragment receives the pane's play and close requests.
        details.setInteractionListener(this);
        details.setRecording(recording);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.recording_details_content, details, DetailsRecordingFragment.TAG)
                .commit();
    }

    @Override
    public void goPlay(UserMediaInfo mediaInfo, ProductSubType mode) {
        // CUTV mode opens catch-up playback, any other mode regular playback, both with the mode
        // passed on.
        go(mode == ProductSubType.CUTV ? AppNavigator.LINK_MEDIA_CUTV : AppNavigator.LINK_MEDIA_PLAYBACK, mediaInfo, mode);
    }

    @Override
    public void goPlayRecording(UserMediaInfo mediaInfo, long playPosition) {
        go(AppNavigator.LINK_MEDIA_RECORD_PLAYBACK, mediaInfo, playPosition);
    }

    /**
     * Closes the details beside the list.
     */
    @Override
    public void unlockDrawer() {
        // Does nothing when no details pane is shown, e.g. on a phone, where openDetails is never
        // called.
        Fragment details = getChildFragmentManager().findFragmentById(R.id.recording_details_content);
        if (details != null) {
            getChildFragmentManager().beginTransaction().remove(details).commit();
        }
    }

    /**
     * Scans the rows built so far and matches on both channel and series ID, so the same series ID
     * on another channel is a different series; TextUtils.equals counts two nulls as equal.
     */
    private boolean hasSeriesRow(UserRecordingInfo episode) {
        for (UserRecordingInfo row : mRecordings) {
            if (isSeries(row) && TextUtils.equals(row.tvEvent.channelId, episode.tvEvent.channelId)
                    && TextUtils.equals(row.tvEvent.seriesID, episode.tvEvent.seriesID)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSeries(UserRecordingInfo recording) {
        // Any non-empty seriesID counts; null and "" both mean a single programme.
        return !TextUtils.isEmpty(recording.tvEvent.seriesID);
    }

    /**
     * A series row shows the series title, any other "title - season and episode" when there is
     * season or episode text.
     */
    private static String rowText(UserRecordingInfo recording) {
        String episode = FormatterUtils.formatSeasonEpisodeTitleForSeries(
                recording.tvEvent.season, recording.tvEvent.episodeNum, recording.tvEvent.episodeName);
        // A series row stands for many episodes, so it never shows episode text.
        if (isSeries(recording) || TextUtils.isEmpty(episode)) {
            return recording.tvEvent.title;
        }
        return recording.tvEvent.title + " - " + episode;
    }

    @Override
    public NavigationMenuItem getNavigationMenuItem() {
        return NavigationMenuItem.ITEM_RECORDINGS;
    }

    @Override
    public PageId getPage() {
        return PageId.DVR_Browse;
    }
}
