/*
 * Shows a series' episodes as one text row each, filled by the MediaLiveEpisodesPresenter through
 * renderMediaList, and keeps the UserMediaInfo list beside the adapter so that a row's position
 * finds its episode. The tablet flag, read when the presenter is created, decides on each pick
 * whether the presenter opens the details page or an EpisodeDetailsFragment opens in the side
 * container. That fragment is created once and afterwards only pointed at another event. The
 * launch intent carries the request data and product sub type. onResume reloads the first page
 * each time the screen returns, and onStop stops the presenter.
 */
package com.rentaria.elevate.mobile.ui.media.live.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.view.activity.ViewBaseActivity;
import com.rentaria.elevate.mobile.logging.report.PageLog;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.live.presenter.MediaLiveEpisodesPresenter;
import com.rentaria.elevate.mobile.ui.media.live.view.MediaLiveEpisodesView;
import com.rentaria.elevate.mobile.ui.media.live.view.fragment.EpisodeDetailsFragment;
import com.rentaria.elevate.mobile.ui.widgets.LoadingIndicatorView;
import com.rentaria.elevate.mobile.utils.DateUtils;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The catch-up and the upcoming live episodes of a series. A pick opens the episode's details page on phones, and
 * the details panel beside the list on tablets.
 */
public class EpisodeListActivity extends ViewBaseActivity<MediaLiveEpisodesPresenter>
        implements MediaLiveEpisodesView, PageLog, EpisodeDetailsFragment.DetailsInteractionListener {

    /**
     * Intent extra keys shared by startActivity and onCreatePresenter; both must use the same key
     * for the request data and sub type to arrive.
     */
    private static final String MEDIA_REQUEST_DATA = "MEDIA_REQUEST_DATA";
    private static final String PRODUCT_SUB_TYPE = "PRODUCT_SUB_TYPE";

    /**
     * Filled by the inject call in onCreatePresenter, which must run before the presenter is
     * constructed with it.
     */
    @Inject
    ChannelManagementInteractor mChannelInteractor;

    private ProductSubType mProductSubType;
    private boolean mIsTablet;
    /**
     * Holds the episodes in the same order as the adapter rows; renderMediaList refills both
     * together so that a click position indexes the right episode.
     */
    private final List<UserMediaInfo> mEpisodes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private LoadingIndicatorView mLoadingIndicatorView;
    private EpisodeDetailsFragment mDetailsFragment;

    /**
     * The request data goes in as a parcelable and the sub type as a serializable, which is how
     * onCreatePresenter reads them back.
     */
    public static void startActivity(Activity activity, MediaRequestData requestData, ProductSubType productSubType) {
        Intent intent = new Intent(activity, EpisodeListActivity.class);
        intent.putExtra(MEDIA_REQUEST_DATA, requestData);
        intent.putExtra(PRODUCT_SUB_TYPE, productSubType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigator(new AppNavigatorImpl(this));
        mLoadingIndicatorView = findViewById(R.id.container_loading_overlay);
        ListView list = findViewById(R.id.episode_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Row positions map straight into mEpisodes, which holds because both lists are cleared
        // and filled in the same loop order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mIsTablet) {
                openSideDetailPage(mEpisodes.get(position));
            } else {
                // On phones only the media ID and the sub type the screen was opened with are
                // passed; the presenter opens the details page.
                mPresenter.openDetailPage(mEpisodes.get(position).mediaID, mProductSubType);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for page 0 on every resume, so coming back from a details page reloads the list
        // from the start.
        mPresenter.getMediaEpisodes(0);
    }

    @Override
    protected void onStop() {
        // Stops the presenter's work before the activity stops, so no result is delivered to a
        // hidden screen.
        mPresenter.stop();
        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_episode_list;
    }

    @Override
    protected MediaLiveEpisodesPresenter onCreatePresenter() {
        // Must come before the presenter is built below, since the constructor takes the injected
        // interactor.
        App.get().getAppComponent().inject(this);
        // Kept in a field because the click listener also branches on it; the presenter gets the
        // same flag.
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        mProductSubType = (ProductSubType) getIntent().getSerializableExtra(PRODUCT_SUB_TYPE);
        MediaRequestData requestData = getIntent().getParcelableExtra(MEDIA_REQUEST_DATA);
        return new MediaLiveEpisodesPresenter(mIsTablet, mChannelInteractor, requestData);
    }

    @Override
    public void showLoading() {
        mLoadingIndicatorView.show();
    }

    @Override
    public void hideLoading() {
        mLoadingIndicatorView.hide();
    }

    @Override
    public void renderMediaList(List<UserMediaInfo> medias) {
        // Replaces rather than appends: each render drops the previous episodes and rows.
        mEpisodes.clear();
        mEpisodes.addAll(medias);
        mAdapter.clear();
        // The series title heads the screen; each row shows season, episode and time, as the
        // recording screens show them.
        if (!medias.isEmpty()) {
            // On an empty list the title is left as it was.
            setTitle(medias.get(0).title);
        }
        for (UserMediaInfo media : medias) {
            // Each row joins the season, episode and episode name, the day of the start, and the
            // start-to-end time frame with " | ".
            mAdapter.add(FormatterUtils.addSeparatorToStringList(" | ",
                    FormatterUtils.formatSeasonEpisodeTitleForSeries(media.season, media.episodeNum, media.episodeName),
                    DateUtils.getDayOfWeek(this, media.startDateTime),
                    FormatterUtils.formatEventTimeFrame(media.startDateTime, media.endDateTime)));
        }
    }

    @Override
    public void openSideDetailPage(UserMediaInfo media) {
        // The fragment is created and committed only on the first pick; commitNow adds it
        // synchronously, so setEventId and updatePage act on an added fragment.
        if (mDetailsFragment == null) {
            mDetailsFragment = new EpisodeDetailsFragment();
            mDetailsFragment.setInteractionListener(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.episode_details, mDetailsFragment, EpisodeDetailsFragment.TAG)
                    .commitNow();
        }
        // Later picks reuse the same fragment, only pointing it at another event and refreshing
        // it.
        mDetailsFragment.setEventId(media.mediaID);
        mDetailsFragment.updatePage();
    }

    @Override
    public void openDetailsPage(String eventId) {
        // Called from the side panel; opens the full details page with the screen's sub type, as a
        // phone pick does.
        mPresenter.openDetailPage(eventId, mProductSubType);
    }

    @Override
    public void goPlay(UserMediaInfo userMediaInfo, ProductSubType contentType) {
        // Playback gets the sub type the panel passes, not necessarily the one the screen was
        // opened with.
        go(AppNavigator.LINK_MEDIA_PLAYBACK, userMediaInfo, contentType);
    }

    @Override
    public void showConnectionLostErrorMessage() {
        showConnectionLostErrorMessage(this);
    }

    @Override
    public void showGeneralErrorMessage(int errorCode) {
        showGeneralErrorMessage(errorCode, this);
    }

    @Override
    public PageId getPage() {
        // Logged under the search's live TV episode list page.
        return PageId.Search_LTV_EpisodeList;
    }
}
