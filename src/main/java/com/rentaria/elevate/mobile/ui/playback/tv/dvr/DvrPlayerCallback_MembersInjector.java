/*
 * Fills DvrPlayerCallback's two @Inject fields for Dagger. The constructor, or create(), stores
 * one Provider per field, and injectMembers asks each provider for a value and writes it through
 * the matching static setter.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DvrPlayerCallback_MembersInjector implements MembersInjector<DvrPlayerCallback> {
  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public DvrPlayerCallback_MembersInjector(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<DvrPlayerCallback> create(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new DvrPlayerCallback_MembersInjector(mAnalyticsDataManagerProvider, mStreamStatisticsProvider);
  }

  @Override
  public void injectMembers(DvrPlayerCallback instance) {
    // The analytics manager is set before the statistics. Every injectMembers call invokes get()
    // again, so whether instances are shared depends on how the providers are scoped.
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  public static void injectMAnalyticsDataManager(DvrPlayerCallback instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    // The setter writes the package-private field directly, which requires this class to live in
    // DvrPlayerCallback's package.
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }

  public static void injectMStreamStatistics(DvrPlayerCallback instance,
      StreamStatistics mStreamStatistics) {
    // The statistics object set here is the same instance the callback later resets in onStop.
    instance.mStreamStatistics = mStreamStatistics;
  }
}
