/*
 * Checks one three-hour guide window against a StandInServer, using a Dagger component built on
 * the app's modules. The test registers a phone and logs in, then stores the channel line-up and
 * reads it back. It then runs GetLiveTvEvents for the first channels of that line-up. Each
 * returned row is walked as a timeline from the guide's start to its end, and its real programmes
 * are compared with what the use case left in the EpgCache. The server is started on the portal
 * URL's port before each test and stopped after it.
 */
package com.rentaria.elevate.mobile.ui.live_tv.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentaria.elevate.mobile.BuildConfig;
import com.rentaria.elevate.mobile.api.portal.MsoService;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.di.AppModule;
import com.rentaria.elevate.mobile.di.WebModule;
import com.rentaria.elevate.mobile.di.WebServicesModule;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserAuthInteractor;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.settings.actions.GetChannels;
import com.rentaria.elevate.mobile.ui.playback.PlaybackStandIn;
import com.rentaria.elevate.mobile.ui.startup.actions.RequestAndStoreTvChannels;
import com.rentaria.elevate.stub.StandInServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A window of the guide, as the guide loads it, from the stand-in backend: after registering and
 * logging in, the stored line-up gives the channels and GetLiveTvEvents their programmes.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideWindowStandInTest {

    /**
     * Dagger generates DaggerGuideWindowStandInTest_GuideComponent from this interface, and the
     * test reaches the operator list and the interactors only through these accessors.
     */
    @Singleton
    @Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
    interface GuideComponent {
        MsoService operators();

        DeviceManagementInteractor devices();

        UserAuthInteractor auth();

        ChannelManagementInteractor channels();

        MiscInteractor misc();
    }

    private final StandInServer mServer = new StandInServer();
    private GuideComponent mApp;

    @Before
    public void setUp() throws Exception {
        // The port comes from BuildConfig.PORTAL_URL so that the portal requests sent by the app's
        // modules reach this server, which must already be listening before any interactor is
        // used.
        mServer.start(URI.create(BuildConfig.PORTAL_URL).getPort());
        // WebModule is given the application from App.get(); the two other modules are not passed,
        // so Dagger builds them itself.
        mApp = DaggerGuideWindowStandInTest_GuideComponent.builder().webModule(new WebModule(App.get())).build();
    }

    @After
    public void tearDown() {
        // Paired with the start in setUp, so each test runs against a freshly started server.
        mServer.stop();
    }

    @Test
    public void guideWindowComesFromTheStandIn() throws InterruptedException {
        // Registration comes before the login, and toBlocking().first() makes each call wait for
        // its single answer, so the steps run strictly in order.
        mApp.devices().registerCoam(DeviceType.PHONE, operator("rentaria"), "demo", "demo1234").toBlocking().first();
        // The session is kept because GetLiveTvEvents takes it as an argument below.
        UserSessionData session = mApp.auth().login("demo", "demo1234").toBlocking().first();
        // RequestAndStoreTvChannels stores the line-up that GetChannels then reads back;
        // PlaybackStandIn.run idles the main looper until each use case delivers a result or an
        // error.
        PlaybackStandIn.run(new RequestAndStoreTvChannels(mApp.channels()));
        List<UserChannelInfo> channels = PlaybackStandIn.run(new GetChannels(new GetChannels.RequestParams()));
        assertFalse(channels.isEmpty());

        TvEventRequestData request = new TvEventRequestData();
        request.channelData = new LinkedHashMap<>();
        // Takes at most the first four channels, or fewer if the line-up is shorter. LinkedHashMap
        // keeps them in insertion order, and the row check below relies on that order.
        for (UserChannelInfo channel : channels.subList(0, Math.min(4, channels.size()))) {
            request.channelData.put(channel.channelId, channel);
        }
        request.startTime = System.currentTimeMillis();
        // The window ends three hours after startTime, that is 3 × 3,600,000 = 10,800,000 ms
        // later.
        request.endTime = request.startTime + TimeUnit.HOURS.toMillis(3);
        EpgCache cache = new EpgCache();
        GetLiveTvEvents useCase = new GetLiveTvEvents(request, mApp.channels(), mApp.misc(), session, cache);
        useCase.setParameter(request);
        List<List<AdvTvProgramModel>> rows = PlaybackStandIn.run(useCase);

        // Row i must belong to the i-th key of the map, so the use case has to return one row per
        // requested channel, in request order.
        List<String> channelIds = new ArrayList<>(request.channelData.keySet());
        assertEquals(channelIds.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String channelId = channelIds.get(i);
            List<AdvTvProgramModel> programmes = new ArrayList<>();
            // Each row must tile the guide's whole timeline with no gap or overlap: the cursor
            // starts at the timeline start, and every cell must begin exactly where the previous
            // one ended.
            long cursor = EpgDateUtils.getTimelineStartTime();
            for (AdvTvProgramModel cell : rows.get(i)) {
                assertEquals(cursor, cell.getStartTime());
                cursor = cell.getEndTime();
                assertEquals(channelId, cell.getChannelInfo().channelId);
                // The stand-in's schedule has no holes: the window is all programmes.
                if (cell.getStartTime() < request.endTime && cell.getEndTime() > request.startTime) {
                    assertFalse(channelId + " has a hole in the window", cell.isDummy());
                    assertTrue(cell.getTitle().length() > 0);
                }
                // Dummy cells may pad the timeline outside the window; only real programmes are
                // collected for the cache check.
                if (!cell.isDummy()) {
                    programmes.add(cell);
                }
            }
            // After the last cell the cursor must have reached the timeline end, so the row covers
            // the whole timeline.
            assertEquals(EpgDateUtils.getTimelineEndTime(), cursor);
            assertFalse(programmes.isEmpty());
            // List equality means the cache must hold exactly this row's non-dummy programmes
            // under the channel id, in the same order.
            assertEquals(programmes, cache.getData().get(channelId));
        }
    }


    /**
     * Searches the server's whole operator list for an exact name match; an unknown name fails the
     * test with an AssertionError instead of passing null on.
     */
    private Mso operator(String name) {
        for (Mso mso : mApp.operators().getMsoList().toBlocking().first()) {
            if (name.equals(mso.getName())) {
                return mso;
            }
        }
        throw new AssertionError("no operator " + name);
    }
}
