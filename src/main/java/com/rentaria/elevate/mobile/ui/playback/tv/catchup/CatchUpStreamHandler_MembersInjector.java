/*
 * Implements dagger's MembersInjector for CatchUpStreamHandler. It holds one Provider for each
 * @Inject field, and injectMembers takes a value from each provider and assigns it through a
 * static setter. The setters write the handler's package-visible fields directly, so they need the
 * same package and fields that are not private. create() is a static factory that does the same as
 * the constructor.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.catchup;

import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CatchUpStreamHandler_MembersInjector implements MembersInjector<CatchUpStreamHandler> {
  private final Provider<BackdoorConfig> mBackdoorConfigProvider;

  private final Provider<ChannelManagementInteractor> mInteractorProvider;

  private final Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public CatchUpStreamHandler_MembersInjector(
      Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<ChannelManagementInteractor> mInteractorProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mBackdoorConfigProvider = mBackdoorConfigProvider;
    this.mInteractorProvider = mInteractorProvider;
    this.mDeviceManagementInteractorProvider = mDeviceManagementInteractorProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<CatchUpStreamHandler> create(
      Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<ChannelManagementInteractor> mInteractorProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new CatchUpStreamHandler_MembersInjector(mBackdoorConfigProvider, mInteractorProvider, mDeviceManagementInteractorProvider, mStreamStatisticsProvider);
  }

  @Override
  public void injectMembers(CatchUpStreamHandler instance) {
    injectMBackdoorConfig(instance, mBackdoorConfigProvider.get());
    injectMInteractor(instance, mInteractorProvider.get());
    injectMDeviceManagementInteractor(instance, mDeviceManagementInteractorProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  public static void injectMBackdoorConfig(CatchUpStreamHandler instance,
      BackdoorConfig mBackdoorConfig) {
    // These static setters can also be called alone to fill a single field, and they store
    // whatever value they are given without checks.
    instance.mBackdoorConfig = mBackdoorConfig;
  }

  public static void injectMInteractor(CatchUpStreamHandler instance,
      ChannelManagementInteractor mInteractor) {
    instance.mInteractor = mInteractor;
  }

  public static void injectMDeviceManagementInteractor(CatchUpStreamHandler instance,
      DeviceManagementInteractor mDeviceManagementInteractor) {
    instance.mDeviceManagementInteractor = mDeviceManagementInteractor;
  }

  public static void injectMStreamStatistics(CatchUpStreamHandler instance,
      StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
