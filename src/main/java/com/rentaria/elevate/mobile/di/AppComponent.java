/*
 * Dagger component for the whole app; Dagger generates DaggerAppComponent from it and wires the
 * three listed modules into one Singleton-scoped graph. Each inject method fills the @Inject
 * fields of an object that already exists, such as an activity, fragment, presenter, interceptor
 * or adapter. The nested Injector keeps the one built component in a static field. Init therefore
 * has to run before any getComponent call or any inject through it.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.authentication.AerUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.AuthenticatorService;
import com.rentaria.elevate.mobile.authentication.DvrUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.MussUrlInterceptor;
import com.rentaria.elevate.mobile.authentication.UserSessionExpiryInterceptor;
import com.rentaria.elevate.mobile.ui.home.HomePresenter;
import com.rentaria.elevate.mobile.ui.home.HomeSwimlaneAdapter;
import com.rentaria.elevate.mobile.ui.live_tv.TVGuidePresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.PresenterTvPlayer;
import com.rentaria.elevate.mobile.ui.playback.tv.TvLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerViewHolder;
import com.rentaria.elevate.mobile.ui.playback.tv.TvStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvPresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrPresenter;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartStreamHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartTvPresenter;
import com.rentaria.elevate.mobile.ui.playback.vod.VodLeaseManager;
import com.rentaria.elevate.mobile.ui.playback.vod.VodPresenter;
import com.rentaria.elevate.mobile.ui.playback.vod.VodProgressHandler;
import com.rentaria.elevate.mobile.ui.playback.vod.VodStreamHandler;
import com.rentaria.elevate.mobile.ui.startup.device.name.DeviceFriendlyNamePresenter;
import com.rentaria.elevate.mobile.ui.startup.device.removal.DeviceRemovalPresenter;
import com.rentaria.elevate.mobile.ui.startup.login.LoginActivity;
import com.rentaria.elevate.mobile.ui.startup.login.LoginPresenter;
import com.rentaria.elevate.mobile.epg.fragments.EpgEventDetailsFragment;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.BrowseSeriesActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordDetailsActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordOptionActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.dialogs.RecordOptionDialog;
import com.rentaria.elevate.mobile.ui.dvr.view.fragment.BrowseRecordingsFragment;
import com.rentaria.elevate.mobile.ui.dvr.view.fragment.DetailsRecordingFragment;
import com.rentaria.elevate.mobile.ui.home.HomeFragment;
import com.rentaria.elevate.mobile.ui.live_tv.TVGuideFragment;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.activity.LiveDetailsActivity;
import com.rentaria.elevate.mobile.ui.media.live.view.activity.EpisodeListActivity;
import com.rentaria.elevate.mobile.ui.media.live.view.fragment.EpisodeDetailsFragment;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.MediaSearchActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.SearchMediaProductsActivity;
import com.rentaria.elevate.mobile.ui.playback.DialogPlayerOptions;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.playback.tv.FragmentTvPlayer;
import com.rentaria.elevate.mobile.ui.playback.tv.TvPlayerCallback;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvFragment;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvPlayerCallback;
import com.rentaria.elevate.mobile.ui.playback.tv.common.CommonProgressHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrFragment;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrPlayerCallback;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrProgressHandler;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartTvFragment;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartTvPlayerCallback;
import com.rentaria.elevate.mobile.ui.playback.vod.VodFragment;
import com.rentaria.elevate.mobile.ui.playback.vod.VodPlayerCallback;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodFolderActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodSeriesActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.VodDetailsActivity;
import com.rentaria.elevate.mobile.ui.vod.view.fragment.BrowseVodFragment;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's one component: the HTTP stack, the services and the app-wide objects. Each class that
 * fills its own @Inject fields has an inject method here.
 */
@Singleton
@Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
public interface AppComponent {

    // Dagger resolves members injection by the declared parameter type. A subclass passed here
    // gets only the fields this type declares or inherits, so a subclass with @Inject fields of
    // its own needs its own method.
    void inject(App app);

    void inject(MainActivity activity);

    void inject(AuthenticatorService service);

    // The four interceptors are passed in, not built by Dagger. Their injected fields stay null
    // until their inject call has run.
    void inject(AerUrlInterceptor interceptor);

    void inject(DvrUrlInterceptor interceptor);

    void inject(MussUrlInterceptor interceptor);

    void inject(UserSessionExpiryInterceptor interceptor);

    void inject(LoginActivity activity);

    // Presenters fill their own fields here, so a presenter's dependencies exist only after its
    // inject call, which has to come before the presenter uses them.
    void inject(LoginPresenter presenter);

    void inject(DeviceFriendlyNamePresenter presenter);

    void inject(DeviceRemovalPresenter presenter);

    void inject(HomePresenter presenter);

    void inject(HomeSwimlaneAdapter adapter);

    void inject(TVGuidePresenter presenter);

    void inject(PresenterTvPlayer presenter);

    // Non-UI helpers such as lease managers and stream and progress handlers use the same field
    // injection. They share this component's Singleton-scoped objects with the screens.
    void inject(TvLeaseManager leaseManager);

    void inject(TvPlayerViewHolder viewHolder);

    void inject(TvStreamHandler streamHandler);

    void inject(CatchUpStreamHandler streamHandler);

    void inject(CatchUpTvPresenter presenter);

    void inject(DvrPresenter presenter);

    void inject(DvrStreamHandler streamHandler);

    void inject(RestartStreamHandler streamHandler);

    void inject(RestartTvPresenter presenter);

    void inject(VodLeaseManager leaseManager);

    void inject(VodPresenter presenter);

    void inject(VodProgressHandler progressHandler);

    void inject(VodStreamHandler streamHandler);

    // Written with its full package name because the class has no import in this file.
    void inject(com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder x);

    void inject(RecordOptionActivity recordOptionActivity);

    void inject(RecordDetailsActivity recordDetailsActivity);

    void inject(BrowseSeriesActivity browseSeriesActivity);

    void inject(DetailsRecordingFragment detailsRecordingFragment);

    void inject(BrowseRecordingsFragment browseRecordingsFragment);

    // Takes the concrete dialog type, so the dialog's own and inherited @Inject fields are both
    // filled.
    void inject(RecordOptionDialog recordOptionDialog);

    void inject(MediaSearchActivity mediaSearchActivity);

    void inject(SearchMediaProductsActivity searchMediaProductsActivity);

    void inject(EpisodeListActivity episodeListActivity);

    void inject(EpisodeDetailsFragment episodeDetailsFragment);

    void inject(LiveDetailsActivity liveDetailsActivity);

    void inject(VodFragment vodFragment);

    void inject(VodPlayerCallback vodPlayerCallback);

    // Injecting the activity does not reach the fragments it hosts. Each player fragment and
    // callback calls its own method below.
    void inject(PlayerActivity playerActivity);

    void inject(FragmentTvPlayer fragmentTvPlayer);

    void inject(DvrProgressHandler dvrProgressHandler);

    void inject(DvrFragment dvrFragment);

    void inject(DvrPlayerCallback dvrPlayerCallback);

    void inject(CommonProgressHandler commonProgressHandler);

    void inject(CatchUpTvPlayerCallback catchUpTvPlayerCallback);

    void inject(CatchUpTvFragment catchUpTvFragment);

    void inject(TvPlayerCallback tvPlayerCallback);

    void inject(RestartTvPlayerCallback restartTvPlayerCallback);

    void inject(RestartTvFragment restartTvFragment);

    void inject(DialogPlayerOptions dialogPlayerOptions);

    void inject(VodDetailsActivity vodDetailsActivity);

    void inject(BrowseVodFolderActivity browseVodFolderActivity);

    void inject(BrowseVodSeriesActivity browseVodSeriesActivity);

    void inject(BrowseVodFragment browseVodFragment);

    void inject(HomeFragment homeFragment);

    void inject(TVGuideFragment tVGuideFragment);

    void inject(EpgEventDetailsFragment epgEventDetailsFragment);

    /**
     * Holds the component for the process; App creates it first thing in onCreate.
     */
    final class Injector {

        /**
         * Static and unsynchronised: it is null until init runs, and getComponent returns whatever
         * was last assigned.
         */
        private static AppComponent sComponent;

        private Injector() {
        }

        /**
         * WebModule is the only module given an instance, built around the App. Dagger's builder
         * creates the other two itself, which works only if they can be constructed without
         * arguments. Calling init again replaces the whole graph, so singletons from the old
         * component are not shared with the new one.
         */
        public static void init(App app) {
            sComponent = DaggerAppComponent.builder().webModule(new WebModule(app)).build();
        }

        /**
         * Returns null before init, so an inject call made through it at that point throws a
         * NullPointerException.
         */
        public static AppComponent getComponent() {
            return sComponent;
        }
    }
}
