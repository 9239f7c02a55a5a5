/*
 * Shows a live TV programme guide made of a channel column, a time ruler and a grid of programmes,
 * all fed by the presenter. Loading runs as a chain: onResume asks for channels,
 * onChannelsRetrieved fills the channel list and asks for cached events, and
 * onCachedEventsReceived fills the grid and then asks for fresh events for the visible rows and
 * time window, which arrive row by row in onEventsRetrieved. Scroll callbacks keep the date filter
 * in step with the time shown and delay further window loads through one Handler runnable, so only
 * the last request in a burst runs. On tablets a programme click opens a details fragment in a
 * side pane, while on phones it navigates to a separate detail page. The DVR, message and branding
 * listeners are registered in onResume and removed in onPause.
 */
package com.rentaria.elevate.mobile.ui.live_tv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.AppNavigatorImpl;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.caldelio.player.logging.LOG;
import com.rentaria.elevate.mobile.core.view.fragment.ViewBaseFragment;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.epg.fragments.EpgEventDetailsFragment;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.epg.views.EPGFiltersView;
import com.rentaria.elevate.mobile.genericEpg.IProgramClickListener;
import com.rentaria.elevate.mobile.genericEpg.ITime;
import com.rentaria.elevate.mobile.genericEpg.adapter.GenericTimelineAdapter;
import com.rentaria.elevate.mobile.genericEpg.listener.EpgScrollStateListener;
import com.rentaria.elevate.mobile.genericEpg.listener.RecyclerItemClickListener;
import com.rentaria.elevate.mobile.genericEpg.listener.RecyclerviewTouchListener;
import com.rentaria.elevate.mobile.genericEpg.view.EPGView;
import com.rentaria.elevate.mobile.messaging.MessageHandler;
import com.rentaria.elevate.mobile.ui.dialogs.ChannelFilterDialog;
import com.rentaria.elevate.mobile.ui.dialogs.ChannelOptionPopupWindow;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.live_tv.actions.TvEventRequestData;
import com.rentaria.elevate.mobile.ui.live_tv.adapters.ChannelListAdapter;
import com.rentaria.elevate.mobile.ui.live_tv.adapters.TvEpgAdapter;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.main.FragmentNavigationListener;
import com.rentaria.elevate.mobile.ui.main.NavigationItemReader;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.navigation.NavigationMenuItem;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.rentaria.elevate.mobile.utils.PageId;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateBroadcastReceiver;
import com.rentaria.elevate.mobile.utils.branding.BrandingUpdateListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class TVGuideFragment extends ViewBaseFragment<TVGuidePresenter> implements TVGuideView,
        EpgEventDetailsFragment.DetailsInteractionListener,
        IProgramClickListener<AdvTvProgramModel>, NavigationItemReader, BrandingUpdateListener,
        DvrDataManager.DvrDataChangeListener, MessageHandler.MessageHandlerListener {

    /**
     * onActivityResult checks for this code; results with any other code get no handling here
     * beyond the superclass.
     */
    private static final int ACTIVITY_REQUEST_CODE = 12341;

    @Inject
    DvrDataManager mDvrDataManager;
    @Inject
    MessageHandler mMessageHandler;

    private BrandingUpdateBroadcastReceiver mBrandingUpdateBroadcastReceiver;

    /**
     * Only ever posts mScheduleLoadEventsRunnable, and onPause drops all of its pending callbacks.
     */
    private Handler mEventLoadingHandler;
    /**
     * One popup is reused for every channel tap, and each tap replaces its listener with one bound
     * to that channel.
     */
    private ChannelOptionPopupWindow mChannelOptionPopupWindow;

    /**
     * Sets how many channel rows one load asks for, counted from the first visible row: with row
     * 20 at the top, rows 20 to 35 are requested.
     */
    private final int MAX_VISIBLE_CHANNELS = 15;
    /**
     * Length of the time window requested per load, measured from the grid's current time.
     */
    private final long TIME_INTERVAL = TimeUnit.HOURS.toMillis(3);
    /**
     * Debounce delays in milliseconds: the shorter one follows a scroll coming to rest, the longer
     * one follows a slow scroll.
     */
    private final long LOAD_MORE_DELAY = 250;
    private final long LOAD_MORE_SLOW_SCROLL_DELAY = 500;

    private EPGView epgView;

    //filters
    private EPGFiltersView mFiltersView;

    private TvEpgAdapter epgAdapter;
    private ChannelListAdapter channelsAdapter;
    private boolean isTablet;
    private EpgEventDetailsFragment mDetailsFragment;
    /**
     * Set on phones after navigating to a detail page; the next onResume clears the grid highlight
     * and resets it.
     */
    private boolean clearSelectedProgram;
    /**
     * Scratch calendar that updateDateFilter overwrites on every call.
     */
    private Calendar mSelectedDateCalendar;
    /**
     * Set after a successful playback result and when the view is destroyed; the next onResume
     * scrolls the grid to the current time and clears it.
     */
    private boolean mJumpToNow = false;

    @Override
    protected TVGuidePresenter onCreatePresenter() {
        return new TVGuidePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before onResume uses mDvrDataManager and mMessageHandler.
        App.get().getAppComponent().inject(this);

        setNavigator(new AppNavigatorImpl(getActivity()));
        // new Handler() binds to the looper of the calling thread, which here is the one running
        // onCreate.
        mEventLoadingHandler = new Handler();
        mBrandingUpdateBroadcastReceiver = new BrandingUpdateBroadcastReceiver();
        mSelectedDateCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_guide, container, false);
        // Decides whether the details pane exists at all: mDetailsFragment is only created on
        // tablets, and the paths that use it check isTablet first.
        isTablet = getResources().getBoolean(R.bool.is_tablet);

        mFiltersView = (EPGFiltersView) view.findViewById(R.id.epg_filters);
        epgView = (EPGView) view.findViewById(R.id.epg);
        if (isTablet) {
            initDetailsDrawer();
        }
        if (getActivity() instanceof FragmentNavigationListener) {
            ((FragmentNavigationListener) getActivity()).setupActionBar(
                    getString(R.string.drawer_item_live_tv), true);
        }

        // adapters create
        channelsAdapter = new ChannelListAdapter(getContext());
        // Stable ids let the channel RecyclerView match rows to items across the full reloads done
        // in onChannelsRetrieved.
        channelsAdapter.setHasStableIds(true);
        // set time source & adapters
        epgView.setITime(new ITime() {
            @Override
            public long getSystemTime() {
                return System.currentTimeMillis();
            }
        });

        epgAdapter = new TvEpgAdapter();

        epgView.initViews();

        mFiltersView.setDates(EpgDateUtils.getEpgDates());
        mFiltersView.setListener(new EPGFiltersView.Listener() {
            @Override
            public void onDateClicked(Date date) {
                LOG.d("on date item clicked : " + date);
                closeDetailsDrawer();
                // Keeps the current time of day when jumping to another day: the elapsed time
                // since the start of today is added to the chosen date. If that date is a day's
                // start and it is now 14:30, the grid scrolls to 14:30 on that day.
                long timeDiff =
                        System.currentTimeMillis() - EpgDateUtils.getDateStartDay().getTime();
                epgView.scrollToDate(date.getTime() + timeDiff);
            }

            @Override
            public void onContentFilterClicked(View view) {
                showChannelFilterDialog();
            }
        });
        // Before any scrolling, the filter bar shows today.
        mFiltersView.setSelectedDate(EpgDateUtils.getDateStartDay());
        mFiltersView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps the grid's top margin equal to the filter bar's height each time the bar
                // is laid out again.
                epgView.setTopScreenMargin(mFiltersView.getHeight());
            }
        });
        epgView.getChannelsRecyclerView().setAdapter(channelsAdapter);
        epgView.setEpgAdapter(epgAdapter);
        epgAdapter.setProgramClickListener(this);
        // Timeline labels are built from EpgDateUtils' data set, with each slot formatted as a
        // start time.
        epgView.setTimelineAdapter(new GenericTimelineAdapter(EpgDateUtils.buildTimelineDataSet()) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View layoutView =
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_item,
                                parent, false);
                return new TimelineViewHolder(layoutView);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, int position) {
                TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;
                timelineViewHolder.timeView.setText(
                        FormatterUtils.formatEventTimeStart(getItem(position)));
            }
        });

        // A tap on a channel row opens the options popup for the channel at that adapter position.
        // A slow scroll of the column schedules a load with the longer delay.
        epgView.getChannelsRecyclerView()
                .addOnItemTouchListener(new RecyclerviewTouchListener(
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                onChannelClicked(v, channelsAdapter.getData().get(position));
                            }


                            @Override
                            public void onSlowScrolled() {
                                scheduleLoadEvents(LOAD_MORE_SLOW_SCROLL_DELAY);
                            }
                        }
                ));

        mChannelOptionPopupWindow = new ChannelOptionPopupWindow(getActivity());

        // The same listeners are set again in onResume, because onPause clears them.
        epgView.setEpgGridScrollListener(mEpgGridScrollListener);
        epgView.setTimelineScrollListener(mTimelineScrollListener);
        return view;
    }

    /**
     * On the grid, every scroll step updates the date filter, but events load only once scrolling
     * stops.
     */
    private EpgScrollStateListener mEpgGridScrollListener = new EpgScrollStateListener() {
        @Override
        public void onScrollStateChanged(int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleLoadEvents(LOAD_MORE_DELAY);
            }
        }

        @Override
        public void onScrolled() {
            updateDateFilter();
        }
    };

    /**
     * On the timeline, both the date filter update and the load wait until scrolling stops.
     */
    private EpgScrollStateListener mTimelineScrollListener = new EpgScrollStateListener() {
        @Override
        public void onScrollStateChanged(int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateDateFilter();
                scheduleLoadEvents(LOAD_MORE_DELAY);
            }
        }

        @Override
        public void onScrolled() {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts the channels, cached events, fresh events chain again on each resume, so
        // returning to the screen refreshes it.
        mPresenter.loadChannels();
        brandingUpdated();
        addBroadcastReceiver();
        epgView.setEpgGridScrollListener(mEpgGridScrollListener);
        epgView.setTimelineScrollListener(mTimelineScrollListener);
        // Drops the highlight of a programme opened on a phone's detail page before the user came
        // back.
        if (clearSelectedProgram) {
            epgAdapter.setSelectedItemId(null);
            epgAdapter.notifyDataSetChanged();
            clearSelectedProgram = false;
        }
        if (mJumpToNow) {
            mJumpToNow = false;
            epgView.scrollToDate(System.currentTimeMillis());
        }
        mDvrDataManager.addDataChangeListener(this);
        mMessageHandler.addListener(this);
    }

    @Override
    public void onPause() {
        // Clearing the scroll listeners and the handler's queue keeps a pending debounced load
        // from firing after pause. stopDataLoading then halts the loads already in progress.
        super.onPause();
        if (epgView != null) {
            epgView.setEpgGridScrollListener(null);
            epgView.setTimelineScrollListener(null);
        }
        removeBroadcastReceiver();
        mEventLoadingHandler.removeCallbacksAndMessages(null);
        mPresenter.stopDataLoading();
        mDvrDataManager.removeDataChangeListener(this);
        mMessageHandler.removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing MEDIA_BLOCKED extra counts as not blocked.
                boolean blocked = data.getBooleanExtra("MEDIA_BLOCKED", false);
                if (isTablet) {

                    // handle details drawer
                    if (blocked) {
                        closeDetailsDrawer();
                    } else {
                        // The pane and the grid highlight move to the item that was just played.
                        String playedUniqueId = data.getStringExtra("MEDIA_ID");
                        mDetailsFragment.setEventId(playedUniqueId);
                        epgAdapter.setSelectedItemId(playedUniqueId);
                    }
                }
                // On both phones and tablets, a successful result makes the next onResume scroll
                // to now.
                mJumpToNow = true;
            }
        }
    }

    @Override
    public void onChannelsRetrieved(List<UserChannelInfo> channels) {
        channelsAdapter.setData(channels);
        channelsAdapter.notifyDataSetChanged();
        // Cached events are requested for the whole new channel list, in its order.
        mPresenter.loadCachedEvents(channels);
    }

    @Override
    public void onCachedEventsReceived(List<List<AdvTvProgramModel>> eventsRows) {
        epgAdapter.update(eventsRows);
        epgAdapter.notifyDataSetChanged();
        loadEventsForVisibleArea();
    }

    @Override
    public void onEventsRetrieved(List<List<AdvTvProgramModel>> events, TvEventRequestData data) {
        // Results that arrive while the grid or the timeline is moving are dropped. Once either
        // list comes to rest, its scroll listener schedules a fresh load of the visible area.
        if (epgView.getEPGRecyclerView().getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || epgView.getTimelineRecyclerView().getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        for (int i = 0; i < events.size(); i++) {
            // Row i of the result belongs at adapter position firstChannelPosition + i. With
            // firstChannelPosition 20 and three rows, positions 20, 21 and 22 are replaced, and
            // each change carries the row count as its payload.
            epgAdapter.update(events.get(i), data.firstChannelPosition + i);
            epgAdapter.notifyItemChanged(data.firstChannelPosition + i, events.size());
        }
    }

    @Override
    public void updateFavoriteState(UserChannelInfo channelInfo) {
        // A favourite change reloads the whole channel list, which in turn refills the grid's
        // events.
        mPresenter.loadChannels();
    }

    @Override
    public void displaySubscriptionDialog(String message) {
        Dialogs.showSubscriptionInfoDialog(getActivity(), message);
    }

    private void addBroadcastReceiver() {
        mBrandingUpdateBroadcastReceiver.setBrandingUpdateListener(this);
        // Each branding broadcast calls brandingUpdated, which redraws the grid.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mBrandingUpdateBroadcastReceiver,
                        new IntentFilter("INTENT_ACTION_BRANDING_CHANGED"));
    }

    private void removeBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mBrandingUpdateBroadcastReceiver);
    }

    private void loadEventsForVisibleArea() {
        LinearLayoutManager layoutManager = epgView.getChannelListLayoutManager();
        // A missing layout manager, or a negative position such as RecyclerView.NO_POSITION, falls
        // back to row 0.
        int firstVisibleItemPosition =
                layoutManager == null ? 0 : Math.max(0, layoutManager.findFirstVisibleItemPosition());
        long startDateTime = epgView.getSubject().getCurrentTime();
        // The filter bar moves to the listed date closest to the time being loaded.
        mFiltersView.setClosestSelectedDate(startDateTime);

        // Asks for rows from the first visible one to 15 past it, across three hours from the
        // grid's current time, over the adapter's current channel list.
        mPresenter.loadEventsForChannels(firstVisibleItemPosition,
                firstVisibleItemPosition + MAX_VISIBLE_CHANNELS,
                startDateTime,
                startDateTime + TIME_INTERVAL, channelsAdapter.getData());
    }

    private void showChannelFilterDialog() {
        ChannelFilterDialog channelFilterDialog = new ChannelFilterDialog();
        channelFilterDialog.setConfirmListener(new ChannelFilterDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                refreshContentApplyFilters();
            }
        });
        // The cast requires this fragment's context to be a FragmentActivity.
        channelFilterDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                "chose season");
    }

    private void initDetailsDrawer() {
        // Reuses a details fragment the child manager already holds under this tag, so a recreated
        // view does not add a second one; either way it reports to this screen.
        mDetailsFragment =
                (EpgEventDetailsFragment) getChildFragmentManager().findFragmentByTag(
                        EpgEventDetailsFragment.TAG);
        if (mDetailsFragment == null) {
            mDetailsFragment = new EpgEventDetailsFragment();
        }
        mDetailsFragment.setInteractionListener(this);
    }

    protected void openDetailsDrawer() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The pane slides in with the view_show enter animation.
        transaction.setCustomAnimations(R.anim.view_show, -1);
        // Adding under the tag lets initDetailsDrawer find this same instance when the view is
        // recreated.
        transaction.replace(R.id.epg_event_details_content, mDetailsFragment,
                EpgEventDetailsFragment.TAG);
        transaction.commit();
    }

    protected boolean isDetailsDrawerOpen() {
        // The pane counts as open whenever any fragment sits in its container.
        return getChildFragmentManager().findFragmentById(R.id.epg_event_details_content)
                != null;
    }

    protected void closeDetailsDrawer() {
        if (isDetailsDrawerOpen()) {
            // Captured so the removal targets the fragment that animated out, even if
            // initDetailsDrawer reassigns mDetailsFragment before the animation ends.
            final EpgEventDetailsFragment temp = mDetailsFragment;
            mDetailsFragment.animateOut(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The fragment is removed and the highlight cleared only after the exit
                    // animation finishes.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(temp);
                    transaction.commit();
                    epgAdapter.setSelectedItemId(null);
                    epgAdapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // A recreated view will start at the current time.
        mJumpToNow = true;
        super.onDestroyView();
        closeDetailsDrawer();
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close an open pane; otherwise it is passed on.
        if (isDetailsDrawerOpen()) {
            closeDetailsDrawer();
            return true;
        }
        return false;
    }

    @Override
    public PageId getPage() {
        return PageId.Guide;
    }

    private void refreshContentApplyFilters() {
        // Confirming the channel filter dialog reloads the channels, which reloads events for the
        // filtered list.
        mPresenter.loadChannels();
    }

    private void updateDateFilter() {
        // Rounds the grid's current time down to 00:00:01 on the same day. Setting AM_PM to AM
        // with HOUR 0 gives hour 0, so 14:15 becomes 00:00:01 of that date, which is then marked
        // in the filter bar.
        long startDateTime = epgView.getSubject().getCurrentTime();

        mSelectedDateCalendar.setTimeInMillis(startDateTime);
        mSelectedDateCalendar.set(Calendar.AM_PM, Calendar.AM);
        mSelectedDateCalendar.set(Calendar.HOUR, 0);
        mSelectedDateCalendar.set(Calendar.MINUTE, 0);
        mSelectedDateCalendar.set(Calendar.SECOND, 1);
        mSelectedDateCalendar.set(Calendar.MILLISECOND, 0);

        mFiltersView.setSelectedDate(mSelectedDateCalendar.getTime());
    }

    /**
     * A single runnable instance lets scheduleLoadEvents cancel the pending post before adding a
     * new one.
     */
    private Runnable mScheduleLoadEventsRunnable = new Runnable() {
        @Override
        public void run() {
            loadEventsForVisibleArea();
        }
    };

    /**
     * Only the most recent request survives. If scrolling stops and a slow scroll follows within
     * 250 ms, one load runs, 500 ms after the slow scroll.
     */
    private void scheduleLoadEvents(long delay) {
        mEventLoadingHandler.removeCallbacks(mScheduleLoadEventsRunnable);
        mEventLoadingHandler.postDelayed(mScheduleLoadEventsRunnable, delay);
    }

    @Override
    public void unlockDrawer() {
        closeDetailsDrawer();
    }

    @Override
    public void goPlay(UserMediaInfo channelInfo, ProductSubType type) {
        // Catch-up items open the catch-up route, and every other type opens live playback.
        if (type == ProductSubType.CUTV) {
            mNavigator.go("navigation://app.com/home/vod/media/{mediaId}/catchup", channelInfo, type);
        } else {
            mNavigator.go("navigation://app.com/home/media/{mediaId}/playback", channelInfo, type);
        }
    }

    @Override
    public void goPlayRecording(UserMediaInfo dvrMediaInfo, long startFrom) {
        // Recordings open through the DVR playback route, starting at startFrom.
        mNavigator.go("navigation://app.com/home/dvr/media/{mediaId}/playback", dvrMediaInfo, startFrom);
    }

    private void navigateToDetailPage(String programId) {
        mNavigator.go("navigation://app.com/home/vod/media/{mediaId}", programId, ProductSubType.PLTV);
        // Only phones flag the highlight for clearing, since on tablets the pane stays beside the
        // grid.
        if (!isTablet) {
            clearSelectedProgram = true;
        }
    }

    private void openDetailsOverlay(AdvTvProgramModel program) {
        // Reached only on tablets, where mDetailsFragment exists.
        mDetailsFragment.setEventId(program.getProgramID());
        mDetailsFragment.setChannel(program.getChannelInfo());

        if (!isDetailsDrawerOpen()) {
            openDetailsDrawer();
        } else {
            // If the pane is already open, its page is refreshed in place for the new event and
            // channel.
            mDetailsFragment.updatePage();
        }
    }

    private void onChannelClicked(View view, UserChannelInfo selectedChannel) {
        mChannelOptionPopupWindow.setListener(new ChannelOptionPopupWindow.Listener() {
            @Override
            public void onFavoriteClick() {
                // Asks the presenter to flip the captured channel's favourite flag. The screen
                // then hears back through updateFavoriteState, which reloads the channels.
                mPresenter.updateChannelFavorite(selectedChannel.channelId,
                        !selectedChannel.isFavorite);
            }

            @Override
            public void onNotSubscribedClick() {
                mPresenter.showSubscriptionInfoChannel();
            }
        });

        mChannelOptionPopupWindow.show(view, selectedChannel.isFavorite, selectedChannel.isSubscribed,
                getMaxTop());
    }

    private int getMaxTop() {
        // Lowest top edge the popup may use: the guide's screen Y plus the timeline height, so a
        // guide at Y 200 with a 48-pixel timeline gives 248. Without a view the value is 0.
        int maxTop = 0;
        if (epgView != null) {
            int[] location = new int[2];
            epgView.getLocationOnScreen(location);
            maxTop = location[1] + epgView.getTimelineRecyclerView().getHeight();
        }
        return maxTop;
    }

    @Override
    public void onProgramClick(View view, int position, AdvTvProgramModel program) {
        // Null and dummy cells ignore taps. Blocked programmes show a dialog and are neither
        // opened nor highlighted.
        if (program == null || program.isDummy()) {
            return;
        }
        if (program.isBlocked()) {
            Dialogs.showContentBlocked(getActivity());
            return;
        }
        openDetails(program);
        // The tapped programme is highlighted in the grid once its details are opened.
        epgAdapter.setSelectedItemId(program.getProgramID());
    }

    @Override
    public void onSlowScrolled() {
        // Same debounce as a slow scroll of the channel column.
        scheduleLoadEvents(LOAD_MORE_SLOW_SCROLL_DELAY);
    }

    @Override
    public NavigationMenuItem getNavigationMenuItem() {
        return NavigationMenuItem.ITEM_LIVE_TV;
    }

    /**
     * Tablets show the side pane, and phones go to the full detail page.
     */
    private void openDetails(AdvTvProgramModel program) {
        if (isTablet) {
            openDetailsOverlay(program);
        } else {
            navigateToDetailPage(program.getProgramID());
        }
    }

    @Override
    public void brandingUpdated() {
        // Grid cells are rebound so they pick up the new branding.
        epgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDvrDataChange() {
        epgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEpgUpdated() {
        // Programme guide and channel list changes also reload the channels. DVR and product
        // changes only rebind the existing cells.
        epgAdapter.notifyDataSetChanged();
        mPresenter.loadChannels();
    }

    @Override
    public void onChannelListUpdated() {
        epgAdapter.notifyDataSetChanged();
        mPresenter.loadChannels();
    }

    @Override
    public void onProductsUpdated() {
        epgAdapter.notifyDataSetChanged();
    }
}
