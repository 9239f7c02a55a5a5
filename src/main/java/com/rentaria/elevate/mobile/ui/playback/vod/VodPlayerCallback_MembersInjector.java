/*
 * Fills the two injected fields of a VodPlayerCallback. The constructor, or create, stores a
 * provider for the analytics manager and one for stream statistics, and injectMembers calls get on
 * each and writes the result straight into the callback's fields through the static setters,
 * analytics first.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.StreamStatistics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VodPlayerCallback_MembersInjector implements MembersInjector<VodPlayerCallback> {
  private final Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public VodPlayerCallback_MembersInjector(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mAnalyticsDataManagerProvider = mAnalyticsDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<VodPlayerCallback> create(
      Provider<AnalyticsDataManager> mAnalyticsDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new VodPlayerCallback_MembersInjector(mAnalyticsDataManagerProvider, mStreamStatisticsProvider);
  }

  /**
   * Each call asks the providers again, so a second call replaces both fields with whatever the
   * providers return then.
   */
  @Override
  public void injectMembers(VodPlayerCallback instance) {
    injectMAnalyticsDataManager(instance, mAnalyticsDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  public static void injectMAnalyticsDataManager(VodPlayerCallback instance,
      AnalyticsDataManager mAnalyticsDataManager) {
    // Writes the field directly, replacing any earlier value; a null is stored as given.
    instance.mAnalyticsDataManager = mAnalyticsDataManager;
  }

  public static void injectMStreamStatistics(VodPlayerCallback instance,
      StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
