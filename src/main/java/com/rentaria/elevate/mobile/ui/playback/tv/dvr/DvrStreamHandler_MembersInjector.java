/*
 * Implements Dagger's MembersInjector for DvrStreamHandler by holding one Provider for each of its
 * five @Inject fields. injectMembers asks every provider for a value and hands it to a static
 * setter, which writes that field directly on the handler. The static setters can also fill a
 * single field without an injector instance, and create is a factory that does the same as the
 * constructor. Fields are filled in a fixed order: config, channel interactor, device interactor,
 * DVR data manager, then statistics. Nothing is checked or copied, so whatever a provider returns
 * lands in the field as is.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.dvr;

import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DvrStreamHandler_MembersInjector implements MembersInjector<DvrStreamHandler> {
  // Providers are kept rather than values, and get is called again on every injectMembers. Whether
  // two handlers share an instance therefore depends on how each provider is scoped.
  private final Provider<BackdoorConfig> mBackdoorConfigProvider;

  private final Provider<ChannelManagementInteractor> mInteractorProvider;

  private final Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider;

  private final Provider<DvrDataManager> mDvrDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  public DvrStreamHandler_MembersInjector(
      Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<ChannelManagementInteractor> mInteractorProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mBackdoorConfigProvider = mBackdoorConfigProvider;
    this.mInteractorProvider = mInteractorProvider;
    this.mDeviceManagementInteractorProvider = mDeviceManagementInteractorProvider;
    this.mDvrDataManagerProvider = mDvrDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  public static MembersInjector<DvrStreamHandler> create(
      Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<ChannelManagementInteractor> mInteractorProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<DvrDataManager> mDvrDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new DvrStreamHandler_MembersInjector(
        mBackdoorConfigProvider,
        mInteractorProvider,
        mDeviceManagementInteractorProvider,
        mDvrDataManagerProvider,
        mStreamStatisticsProvider);
  }

  // Each call fetches fresh values from the providers and overwrites all five fields of the given
  // handler.
  @Override
  public void injectMembers(DvrStreamHandler instance) {
    injectMBackdoorConfig(instance, mBackdoorConfigProvider.get());
    injectMInteractor(instance, mInteractorProvider.get());
    injectMDeviceManagementInteractor(instance, mDeviceManagementInteractorProvider.get());
    injectMDvrDataManager(instance, mDvrDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  // The handler's injected fields are package-private, so these setters can assign them only
  // because this class sits in the same package.
  public static void injectMBackdoorConfig(
      DvrStreamHandler instance, BackdoorConfig mBackdoorConfig) {
    instance.mBackdoorConfig = mBackdoorConfig;
  }

  public static void injectMInteractor(
      DvrStreamHandler instance, ChannelManagementInteractor mInteractor) {
    instance.mInteractor = mInteractor;
  }

  public static void injectMDeviceManagementInteractor(
      DvrStreamHandler instance,
      DeviceManagementInteractor mDeviceManagementInteractor) {
    instance.mDeviceManagementInteractor = mDeviceManagementInteractor;
  }

  public static void injectMDvrDataManager(
      DvrStreamHandler instance, DvrDataManager mDvrDataManager) {
    instance.mDvrDataManager = mDvrDataManager;
  }

  public static void injectMStreamStatistics(
      DvrStreamHandler instance, StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
