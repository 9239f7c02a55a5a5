/*
 * Exercises GetLiveTvEvents with fake interactors: a ChannelManagementInteractor answering every
 * events request with one fixed JSON reply parsed by the app's Gson type adapters, and a
 * MiscInteractor giving no ratings. Cached models and JSON events are both placed at whole-hour
 * offsets from mT0, so they share one time base. The test seeds an EpgCache, runs the use case
 * twice on the same request, then checks the cache, the real events of each row, and that each row
 * runs without gaps from the timeline's start to its end.
 */
package com.rentaria.elevate.mobile.ui.live_tv.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.TVEventsResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.commons.parse.TypeAdapters;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.MiscInteractor;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.CatchUpTvData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * A loaded time window of events is merged into the EpgCache (also where it holds one event), and
 * every guide row covers the whole timeline without overlaps, gaps filled with dummies that never
 * cross the window's edges.
 */
@RunWith(RobolectricTestRunner.class)
public class GetLiveTvEventsTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /** A whole hour inside the timeline. */
    private final long mT0 = System.currentTimeMillis() / HOUR * HOUR;

    @Test
    public void windowIsMergedIntoTheCacheAndRowsCoverTheTimeline() {
        // A fresh cache that the use case receives and writes the merged window into.
        EpgCache cache = new EpgCache();
        // Cached from an earlier window: two events of channel A.
        cache.getData().put("A", new ArrayList<>(Arrays.asList(model("a1", 0, 1), model("a2", 1, 2))));
        // Channel C has one cached event.
        cache.getData().put("C", new ArrayList<>(Collections.singletonList(model("c1", 0, 2))));
        // The new window brings a2 again and a3, and c2; channel B has nothing.
        String answer = "{\"status\":0,\"channelEventsMap\":{\"A\":[" + event("a2", 1, 2) + "," + event("a3", 3, 4)
                + "],\"C\":[" + event("c2", 2, 3) + "]}}";

        TvEventRequestData request = new TvEventRequestData();
        // A LinkedHashMap keeps the channels in order A, B, C, the order the rows are expected in.
        request.channelData = new LinkedHashMap<>();
        request.channelData.put("A", channel("A"));
        request.channelData.put("B", channel("B"));
        request.channelData.put("C", channel("C"));
        // The window runs from mT0-1h to mT0+5h, so every event lies inside it; a3, for example,
        // spans mT0+3h to mT0+4h.
        request.startTime = mT0 - HOUR;
        request.endTime = mT0 + 5 * HOUR;
        // The request is handed both to the constructor and through setParameter before the
        // observable is built.
        GetLiveTvEvents useCase = new GetLiveTvEvents(request, events(answer), ratings(), new UserSessionData(), cache);
        useCase.setParameter(request);

        // Run twice: the second run must not add the dummies or the repeated event to the cache.
        useCase.buildUseCaseObservable(request).toBlocking().single();
        // single() fails unless exactly one value is emitted; only this second run's rows are
        // checked.
        List<List<AdvTvProgramModel>> rows = useCase.buildUseCaseObservable(request).toBlocking().single();

        // a2 appears once though it is both cached and in the reply; ids() maps a missing list to
        // empty, so B may be absent or empty.
        assertEquals(Arrays.asList("a1", "a2", "a3"), ids(cache.getData().get("A")));
        assertEquals(Collections.emptyList(), ids(cache.getData().get("B")));
        assertEquals(Arrays.asList("c1", "c2"), ids(cache.getData().get("C")));
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("a1", "a2", "a3"), ids(rows.get(0)));
        assertEquals(Collections.emptyList(), ids(rows.get(1)));
        assertEquals(Arrays.asList("c1", "c2"), ids(rows.get(2)));

        // Dummy cells carry the app's no-info string as title.
        String noInfo = App.get().getString(R.string.epg_no_info);
        for (List<AdvTvProgramModel> row : rows) {
            // Each row is walked from the timeline start, and every cell must begin where the
            // previous one ended: a1 ends at mT0+1h, so the next cell starts at mT0+1h.
            long cursor = EpgDateUtils.getTimelineStartTime();
            for (AdvTvProgramModel cell : row) {
                assertEquals("cells follow each other", cursor, cell.getStartTime());
                cursor = cell.getEndTime();
                if (cell.isDummy()) {
                    assertEquals(noInfo, cell.getTitle());
                    // A dummy may touch a window edge but not straddle it: one from mT0-2h to mT0
                    // crosses the start edge at mT0-1h and fails, while mT0-2h to mT0-1h passes.
                    for (long edge : new long[]{request.startTime, request.endTime}) {
                        assertFalse("a dummy crosses the window's edge",
                                cell.getStartTime() < edge && edge < cell.getEndTime());
                    }
                }
            }
            // The last cell must end exactly at the timeline end.
            assertEquals(EpgDateUtils.getTimelineEndTime(), cursor);
        }
        // The gap between a2 and a3 is one dummy.
        List<AdvTvProgramModel> rowA = rows.get(0);
        AdvTvProgramModel gap = null;
        // Picks the cell right after a2; gap stays null if a2 were last or absent.
        for (int i = 0; i < rowA.size() - 1; i++) {
            if ("a2".equals(rowA.get(i).getProgramID())) {
                gap = rowA.get(i + 1);
            }
        }
        assertTrue(gap.isDummy());
        // a2 ends at mT0+2h and a3 starts at mT0+3h, so the dummy spans exactly that hour.
        assertEquals(mT0 + 2 * HOUR, gap.getStartTime());
        assertEquals(mT0 + 3 * HOUR, gap.getEndTime());
    }

    /**
     * A cache entry built directly as a model, with the id also used as title, times in hours from
     * mT0.
     */
    private AdvTvProgramModel model(String id, int startHour, int endHour) {
        AdvTvProgramModel model = new AdvTvProgramModel();
        model.setProgramID(id);
        model.setTitle(id);
        model.setStartTime(mT0 + startHour * HOUR);
        model.setEndTime(mT0 + endHour * HOUR);
        return model;
    }

    /**
     * The JSON form of one event on the same hour base as model, as the fake reply carries it.
     */
    private String event(String id, int startHour, int endHour) {
        return "{\"id\":\"" + id + "\",\"channelID\":\"A\",\"eventName\":\"" + id + "\",\"startDateTime\":"
                + (mT0 + startHour * HOUR) + ",\"endDateTime\":" + (mT0 + endHour * HOUR) + "}";
    }

    /**
     * A minimal channel: only its id and catch-up data are set.
     */
    private static UserChannelInfo channel(String id) {
        UserChannelInfo channel = new UserChannelInfo();
        channel.channelId = id;
        channel.catchUpTvData = new CatchUpTvData("no");
        return channel;
    }

    /** Real events only, by id. */
    private static List<String> ids(List<AdvTvProgramModel> cells) {
        List<String> ids = new ArrayList<>();
        // Dummies are dropped so comparisons see real events only, and null counts as empty.
        if (cells != null) {
            for (AdvTvProgramModel cell : cells) {
                if (!cell.isDummy()) {
                    ids.add(cell.getProgramID());
                }
            }
        }
        return ids;
    }

    private static ChannelManagementInteractor events(final String json) {
        final Gson gson = TypeAdapters.registerTypeAdapters(new GsonBuilder()).create();
        // Null dependencies suffice because only getChannelsEvents is overridden; it returns the
        // same parsed reply whatever channels or times are asked.
        return new ChannelManagementInteractor(null, null) {
            @Override
            public Observable<TVEventsResponse> getChannelsEvents(List<String> channelsIds, long startTime, long endTime) {
                return Observable.just(gson.fromJson(json, TVEventsResponse.class));
            }
        };
    }

    private static MiscInteractor ratings() {
        // Supplies an empty ratings list; the other MiscInteractor methods are left as they are.
        return new MiscInteractor(null) {
            @Override
            public Observable<List<Rating>> getRatingsList() {
                return Observable.just(Collections.<Rating>emptyList());
            }
        };
    }
}
