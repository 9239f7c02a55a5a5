/*
 * Dagger MembersInjector for RestartTvPlayerCallback. It holds one provider for each of the
 * callback's two @Inject fields. injectMembers takes a value from each provider and assigns it
 * through the static inject methods. These write the fields directly, which needs access to them,
 * so the class sits in the callback's package.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestartTvPlayerCallback_MembersInjector implements MembersInjector<RestartTvPlayerCallback> {
  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public RestartTvPlayerCallback_MembersInjector(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<RestartTvPlayerCallback> create(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new RestartTvPlayerCallback_MembersInjector(mAnalyticsDataManagerProvider, mStreamStatisticsProvider);
  }

  @Override
  public void injectMembers(RestartTvPlayerCallback instance) {
    // Each call asks the providers again. Whether the same instances come back depends on how the
    // component scopes them.
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  public static void injectMAnalyticsDataManager(RestartTvPlayerCallback instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }

  public static void injectMStreamStatistics(RestartTvPlayerCallback instance,
      StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
