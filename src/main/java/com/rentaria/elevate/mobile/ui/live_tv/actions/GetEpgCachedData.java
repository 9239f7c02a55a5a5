package com.rentaria.elevate.mobile.ui.live_tv.actions;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.epg.misc.EpgCache;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The guide rows of some channels from what the EpgCache already holds, without a request: one
 * row per channel, in the map's key order, gaps (and channels with nothing cached) filled with
 * dummies over the whole timeline, as GetLiveTvEvents builds them.
 */
public class GetEpgCachedData extends BaseUseCase<GetEpgCachedData.RequestData, List<List<AdvTvProgramModel>>> {

    private final EpgCache mEpgCache;
    private final String mTextNoInfo;

    public GetEpgCachedData(RequestData requestData, EpgCache epgCache) {
        super(requestData);
        mEpgCache = epgCache;
        mTextNoInfo = App.get().getString(R.string.epg_no_info);
    }

    @Override
    protected Observable<List<List<AdvTvProgramModel>>> buildUseCaseObservable(final RequestData requestData) {
        return Observable.fromCallable(new Callable<List<List<AdvTvProgramModel>>>() {
            @Override
            public List<List<AdvTvProgramModel>> call() {
                long timelineStart = EpgDateUtils.getTimelineStartTime();
                long timelineEnd = EpgDateUtils.getTimelineEndTime();
                List<List<AdvTvProgramModel>> rows = new ArrayList<>();
                for (Map.Entry<String, UserChannelInfo> channel : requestData.mChannelData.entrySet()) {
                    List<AdvTvProgramModel> cached = mEpgCache.getData().get(channel.getKey());
                    // A copy, as GetLiveTvEvents may replace the cached list meanwhile.
                    List<AdvTvProgramModel> events = cached != null
                            ? new ArrayList<>(cached) : new ArrayList<AdvTvProgramModel>();
                    List<AdvTvProgramModel> row = ProgramUtils.fillGaps(channel.getValue(), events,
                            timelineStart, timelineEnd, timelineStart, timelineEnd, mTextNoInfo);
                    ProgramUtils.fillRestartTvAvailability(channel.getValue(), row);
                    rows.add(row);
                }
                return rows;
            }
        });
    }

    /**
     * The channels by id, in row order.
     */
    public static class RequestData {

        private final LinkedHashMap<String, UserChannelInfo> mChannelData;

        public RequestData(LinkedHashMap<String, UserChannelInfo> channelData) {
            mChannelData = channelData;
        }
    }
}
