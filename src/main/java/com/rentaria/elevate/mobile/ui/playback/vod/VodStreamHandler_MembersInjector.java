/*
 * Sets four fields on an already constructed VodStreamHandler, using Dagger's MembersInjector
 * contract. Each field has its own Provider. injectMembers asks each provider for a value once per
 * call and writes the values in a fixed order: backdoor config, device management interactor, VOD
 * data manager, then stream statistics. Whether two injected handlers share the same objects
 * depends only on how the providers are scoped. The static injectX methods each write one field,
 * so callers can also set single fields without going through a provider.
 */
package com.rentaria.elevate.mobile.ui.playback.vod;

import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VodStreamHandler_MembersInjector implements MembersInjector<VodStreamHandler> {
  private final Provider<BackdoorConfig> mBackdoorConfigProvider;

  private final Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider;

  private final Provider<VodDataManager> mVodDataManagerProvider;

  private final Provider<StreamStatistics> mStreamStatisticsProvider;

  /**
   * Only stores the providers; nothing is resolved until injectMembers runs, so building the
   * injector has no side effects on the dependencies.
   */
  public VodStreamHandler_MembersInjector(Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    this.mBackdoorConfigProvider = mBackdoorConfigProvider;
    this.mDeviceManagementInteractorProvider = mDeviceManagementInteractorProvider;
    this.mVodDataManagerProvider = mVodDataManagerProvider;
    this.mStreamStatisticsProvider = mStreamStatisticsProvider;
  }

  /**
   * Static factory that does the same as the constructor, letting callers obtain the injector
   * through its interface type.
   */
  public static MembersInjector<VodStreamHandler> create(
      Provider<BackdoorConfig> mBackdoorConfigProvider,
      Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
      Provider<VodDataManager> mVodDataManagerProvider,
      Provider<StreamStatistics> mStreamStatisticsProvider) {
    return new VodStreamHandler_MembersInjector(mBackdoorConfigProvider, mDeviceManagementInteractorProvider, mVodDataManagerProvider, mStreamStatisticsProvider);
  }

  @Override
  public void injectMembers(VodStreamHandler instance) {
    injectMBackdoorConfig(instance, mBackdoorConfigProvider.get());
    injectMDeviceManagementInteractor(instance, mDeviceManagementInteractorProvider.get());
    injectMVodDataManager(instance, mVodDataManagerProvider.get());
    injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
  }

  /**
   * Writes the field directly with no null check, so a null value from a provider is stored as is;
   * the field must be visible to this package.
   */
  public static void injectMBackdoorConfig(VodStreamHandler instance,
      BackdoorConfig mBackdoorConfig) {
    instance.mBackdoorConfig = mBackdoorConfig;
  }

  public static void injectMDeviceManagementInteractor(VodStreamHandler instance,
      DeviceManagementInteractor mDeviceManagementInteractor) {
    instance.mDeviceManagementInteractor = mDeviceManagementInteractor;
  }

  public static void injectMVodDataManager(VodStreamHandler instance,
      VodDataManager mVodDataManager) {
    instance.mVodDataManager = mVodDataManager;
  }

  public static void injectMStreamStatistics(VodStreamHandler instance,
      StreamStatistics mStreamStatistics) {
    instance.mStreamStatistics = mStreamStatistics;
  }
}
