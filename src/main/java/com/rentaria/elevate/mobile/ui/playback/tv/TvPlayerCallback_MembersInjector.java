/*
 * Dagger members injector for TvPlayerCallback: it holds one provider per injected field and, in
 * injectMembers, takes a value from each and assigns it to the callback's package-visible field.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TvPlayerCallback_MembersInjector implements MembersInjector<TvPlayerCallback> {
    private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

    private final Provider<StreamStatistics> mStreamStatisticsProvider;

    public TvPlayerCallback_MembersInjector(
            Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
            Provider<StreamStatistics> mStreamStatisticsProvider) {
        this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
        this.mStreamStatisticsProvider = mStreamStatisticsProvider;
    }

    /**
     * Static factory, so component code can build the injector from the two providers.
     */
    public static MembersInjector<TvPlayerCallback> create(
            Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
            Provider<StreamStatistics> mStreamStatisticsProvider) {
        return new TvPlayerCallback_MembersInjector(
                mAnalyticsDataManagerProvider, mStreamStatisticsProvider);
    }

    @Override
    public void injectMembers(TvPlayerCallback instance) {
        injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
        injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
    }

    public static void injectMAnalyticsDataManager(
            TvPlayerCallback instance, AnalyticsDataManager mAnalyticsDataManager) {
        // Direct assignment works only because the field is non-private and in the same package.
        instance.mAnalyticsDataManager = mAnalyticsDataManager;
    }

    public static void injectMStreamStatistics(
            TvPlayerCallback instance, StreamStatistics mStreamStatistics) {
        instance.mStreamStatistics = mStreamStatistics;
    }
}
