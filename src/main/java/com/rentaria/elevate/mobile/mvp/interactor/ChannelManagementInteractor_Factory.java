/*
 * Dagger factory for ChannelManagementInteractor: it holds providers for the live TV and
 * time-shift TV services and passes one value from each to the constructor on every get().
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.LiveTVService;
import com.rentaria.elevate.mobile.api.TimeShiftTVService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChannelManagementInteractor_Factory implements Factory<ChannelManagementInteractor> {
  private final Provider<LiveTVService> liveTvServiceProvider;

  private final Provider<TimeShiftTVService> timeShiftTVServiceProvider;

  public ChannelManagementInteractor_Factory(
      Provider<LiveTVService> liveTvServiceProvider,
      Provider<TimeShiftTVService> timeShiftTVServiceProvider) {
    this.liveTvServiceProvider = liveTvServiceProvider;
    this.timeShiftTVServiceProvider = timeShiftTVServiceProvider;
  }

  @Override
  public ChannelManagementInteractor get() {
    // No members injection follows, since the interactor receives everything through its
    // constructor.
    return newInstance(liveTvServiceProvider.get(), timeShiftTVServiceProvider.get());
  }

  public static ChannelManagementInteractor_Factory create(
      Provider<LiveTVService> liveTvServiceProvider,
      Provider<TimeShiftTVService> timeShiftTVServiceProvider) {
    return new ChannelManagementInteractor_Factory(
        liveTvServiceProvider, timeShiftTVServiceProvider);
  }

  /**
   * Static helper that skips providers entirely, for callers that already hold both service
   * instances.
   */
  public static ChannelManagementInteractor newInstance(
      LiveTVService liveTvService, TimeShiftTVService timeShiftTVService) {
    return new ChannelManagementInteractor(liveTvService, timeShiftTVService);
  }
}
