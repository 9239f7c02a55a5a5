package com.rentaria.elevate.mobile.epg.misc;

import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * In-memory programme cache: the guide's events per channel id. GetLiveTvEvents merges what it
 * loads into it, and the guide shows what it holds before new events arrive.
 */
@Singleton
public class EpgCache {

    private final Map<String, List<AdvTvProgramModel>> mData = new ConcurrentHashMap<>();

    @Inject
    public EpgCache() {
    }

    public Map<String, List<AdvTvProgramModel>> getData() {
        return mData;
    }
}
