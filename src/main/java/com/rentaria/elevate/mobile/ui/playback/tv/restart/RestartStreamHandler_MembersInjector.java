/*
 * Fills RestartStreamHandler's four @Inject fields from Dagger providers. create wraps the
 * providers in an injector. injectMembers fetches one value from each provider and assigns it
 * through a static setter, in this order: backdoor config, channel interactor, device interactor,
 * stream statistics. The static setters can also be called on their own to assign a single field.
 */
package com.rentaria.elevate.mobile.ui.playback.tv.restart;

import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RestartStreamHandler_MembersInjector implements dagger.MembersInjector<RestartStreamHandler> {
    /**
     * Each provider is queried anew on every injectMembers call. Whether that yields a shared or a
     * fresh object depends on how the provider is bound.
     */
    private final Provider<BackdoorConfig> mBackdoorConfigProvider;

    private final Provider<ChannelManagementInteractor> mInteractorProvider;

    private final Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider;

    private final Provider<StreamStatistics> mStreamStatisticsProvider;

    public RestartStreamHandler_MembersInjector(Provider<BackdoorConfig> mBackdoorConfigProvider, Provider<ChannelManagementInteractor> mInteractorProvider, Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider, Provider<StreamStatistics> mStreamStatisticsProvider) {
        this.mBackdoorConfigProvider = mBackdoorConfigProvider;
        this.mInteractorProvider = mInteractorProvider;
        this.mDeviceManagementInteractorProvider = mDeviceManagementInteractorProvider;
        this.mStreamStatisticsProvider = mStreamStatisticsProvider;
    }

    /**
     * Equivalent to calling the constructor. It returns the injector typed as MembersInjector.
     */
    public static MembersInjector<RestartStreamHandler> create(Provider<BackdoorConfig> mBackdoorConfigProvider, Provider<ChannelManagementInteractor> mInteractorProvider, Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider, Provider<StreamStatistics> mStreamStatisticsProvider) {
        return new RestartStreamHandler_MembersInjector(mBackdoorConfigProvider, mInteractorProvider, mDeviceManagementInteractorProvider, mStreamStatisticsProvider);
    }

    @Override
    public void injectMembers(RestartStreamHandler instance) {
        // The instance must already exist. The RestartStreamHandler constructor triggers this
        // injection through the app component before it stores its asset.
        injectMBackdoorConfig(instance, mBackdoorConfigProvider.get());
        injectMInteractor(instance, mInteractorProvider.get());
        injectMDeviceManagementInteractor(instance, mDeviceManagementInteractorProvider.get());
        injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
    }

    /**
     * Assigns the package-private field directly, which is why this class lives in the same
     * package as RestartStreamHandler.
     */
    public static void injectMBackdoorConfig(RestartStreamHandler instance, BackdoorConfig mBackdoorConfig) {
        instance.mBackdoorConfig = mBackdoorConfig;
    }

    public static void injectMInteractor(RestartStreamHandler instance, ChannelManagementInteractor mInteractor) {
        instance.mInteractor = mInteractor;
    }

    public static void injectMDeviceManagementInteractor(RestartStreamHandler instance, DeviceManagementInteractor mDeviceManagementInteractor) {
        instance.mDeviceManagementInteractor = mDeviceManagementInteractor;
    }

    public static void injectMStreamStatistics(RestartStreamHandler instance, StreamStatistics mStreamStatistics) {
        instance.mStreamStatistics = mStreamStatistics;
    }
}
