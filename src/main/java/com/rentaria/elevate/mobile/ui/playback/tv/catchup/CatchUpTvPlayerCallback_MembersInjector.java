/*
 * Assigns the two @Inject fields of CatchUpTvPlayerCallback from Dagger providers. It writes the
 * fields directly, which Java allows only because they are package-private and this class sits in
 * the same package. injectMembers asks each provider for a value on every call and assigns the
 * analytics manager first, then the statistics.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CatchUpTvPlayerCallback_MembersInjector implements MembersInjector<CatchUpTvPlayerCallback> {
  /**
   * get() is called on this provider on each injection; whether that returns a shared instance
   * depends on the binding's scope.
   */
  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public CatchUpTvPlayerCallback_MembersInjector(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<CatchUpTvPlayerCallback> create(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new CatchUpTvPlayerCallback_MembersInjector(mAnalyticsDataManagerProvider, mStreamStatisticsProvider);
  }

  @Override
  public void injectMembers(CatchUpTvPlayerCallback instance) {
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  /**
   * This static setter lets one field be assigned with an explicit value, without going through a
   * provider.
   */
  public static void injectMAnalyticsDataManager(CatchUpTvPlayerCallback instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }

  public static void injectMStreamStatistics(CatchUpTvPlayerCallback instance,
      StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
