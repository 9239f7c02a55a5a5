/*
 * Builds a Dagger component from the app's own web, web-services and app modules and runs their
 * interactors against a StandInServer listening on the port of BuildConfig.PORTAL_URL. One test
 * goes through registration, login, the channel list and three hours of events; the other checks a
 * refused password and an account at its device limit. Each call is made blocking with
 * toBlocking().first(), so every step has its answer before the next starts.
 */
package com.rentaria.elevate.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rentaria.elevate.mobile.api.portal.MsoService;
import com.rentaria.elevate.mobile.commons.DeviceType;
import com.rentaria.elevate.mobile.commons.RegisterCoamResponse;
import com.rentaria.elevate.mobile.commons.TVChannelsResponse;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Mso;
import com.rentaria.elevate.mobile.commons.entities.TVChannel;
import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.di.AppModule;
import com.rentaria.elevate.mobile.di.WebModule;
import com.rentaria.elevate.mobile.di.WebServicesModule;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserAuthInteractor;
import com.rentaria.elevate.stub.StandInServer;

import java.net.URI;
import java.util.ArrayList;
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
 * The app's Retrofit services, as WebModule builds them and pointed at the stand-in backend by the
 * portal setting, through the app's interactors: registration, login, channels and events.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInJourneyTest {

    /** The app's own modules, handing out the interactors the screens use. */
    @Singleton
    @Component(modules = {WebModule.class, WebServicesModule.class, AppModule.class})
    interface JourneyComponent {
        // Dagger generates each of these methods from the listed modules, and the @Singleton
        // component keeps the modules' singletons for its lifetime.
        MsoService operators();

        DeviceManagementInteractor devices();

        UserAuthInteractor auth();

        ChannelManagementInteractor channels();
    }

    /**
     * JUnit creates a new test object for each test, so each test gets its own server, which it
     * starts in setUp and stops in tearDown.
     */
    private final StandInServer mServer = new StandInServer();
    private JourneyComponent mApp;

    @Before
    public void setUp() throws Exception {
        // Only the port is taken from the portal URL, so the services, which are built with that
        // URL, reach this server.
        mServer.start(URI.create(BuildConfig.PORTAL_URL).getPort());
        // This is the class Dagger generates for the nested interface; WebModule has to be given
        // because it needs the App, while Dagger creates the other modules itself.
        mApp = DaggerStandInJourneyTest_JourneyComponent.builder().webModule(new WebModule(App.get())).build();
    }

    @After
    public void tearDown() {
        // Stopping after each test frees the fixed port for the next test's server.
        mServer.stop();
    }

    @Test
    public void registrationLoginChannelsAndEventsComeFromTheStandIn() {
        Mso operator = operator("rentaria");
        RegisterCoamResponse registration = mApp.devices().registerCoam(DeviceType.PHONE, operator, "demo", "demo1234")
                .toBlocking().first();
        // A successful registration reports 0, against 1 at the device limit in the other test.
        assertEquals(0, registration.getStatus());
        assertEquals(BuildConfig.PORTAL_URL, registration.getUrl());

        UserSessionData session = mApp.auth().login("demo", "demo1234").toBlocking().first();
        // The user's ndvr URL is the portal URL with "ndvr/" appended.
        assertEquals(BuildConfig.PORTAL_URL + "ndvr/", session.getUserProperties().getNdvrUrl());

        // Events are requested by external id, so those ids are collected from the channel list.
        TVChannelsResponse channels = mApp.channels().getChannelsList(null, null).toBlocking().first();
        List<String> channelIds = new ArrayList<>();
        for (TVChannel channel : channels.getChannels()) {
            channelIds.add(channel.getExternalId());
        }
        // Without this check, an empty channel list would let the event loop below pass without
        // asserting anything.
        assertFalse(channelIds.isEmpty());

        long start = System.currentTimeMillis();
        // The window runs from now to now + 10,800,000 ms.
        long end = start + TimeUnit.HOURS.toMillis(3);
        TVEventsResponse events = mApp.channels().getChannelsEvents(channelIds, start, end).toBlocking().first();
        for (String channelId : channelIds) {
            List<TVEventDetails> channelEvents = events.getChannelEventsMap().get(channelId);
            // If a channel had no entry in the map, isEmpty() on null would throw and fail the
            // test as an error.
            assertFalse(channelId, channelEvents.isEmpty());
            for (TVEventDetails event : channelEvents) {
                assertEquals(channelId, event.getChannelID());
                // An event counts when it overlaps the window: for example, one from an hour
                // before start to 30 minutes after start passes both tests.
                assertTrue(event.getStartDateTime() < end && event.getEndDateTime() > start);
            }
        }
    }

    @Test
    public void registrationIsRefusedForAWrongPasswordAndReportsTheDevicesAtTheLimit() {
        try {
            mApp.devices().registerCoam(DeviceType.PHONE, operator("rentaria"), "demo", "wrong").toBlocking().first();
            // fail() throws an AssertionError, which the APIException catch does not take, so a
            // wrong password that succeeds makes the test fail.
            fail("a wrong password registered the device");
        } catch (APIException e) {
            assertEquals(2001, e.getResponse().getStatus());
        }
        // This account has used its device limit: the answer lists the devices to remove one of.
        RegisterCoamResponse full = mApp.devices().registerCoam(DeviceType.PHONE, operator("rentaria"), "full", "full1234")
                .toBlocking().first();
        // Status 1 comes with the two devices already registered to the account.
        assertEquals(1, full.getStatus());
        assertEquals(2, full.getDevices().size());
    }

    /**
     * Searches the operator list by name and throws an AssertionError naming the operator when
     * none matches, so a missing operator fails the test with a clear message.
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
