/*
 * Assigns the four @Inject fields of TvStreamHandler from Dagger Providers. injectMembers calls
 * get() on each Provider once per handler instance and writes each result through a static inject
 * method. Those methods can set the fields directly because the fields are package-private and
 * this class is in the same package. create builds the same injector as the constructor does.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.analytics.StreamStatistics;
import com.rentaria.elevate.mobile.mvp.interactor.ChannelManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TvStreamHandler_MembersInjector implements MembersInjector<TvStreamHandler> {
    /**
     * The Providers are kept for the injector's lifetime; no value is fetched until injectMembers
     * runs.
     */
    private final Provider<BackdoorConfig> mBackdoorConfigProvider;

    private final Provider<ChannelManagementInteractor> mInteractorProvider;

    private final Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider;

    private final Provider<StreamStatistics> mStreamStatisticsProvider;

    public TvStreamHandler_MembersInjector(
            Provider<BackdoorConfig> mBackdoorConfigProvider,
            Provider<ChannelManagementInteractor> mInteractorProvider,
            Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
            Provider<StreamStatistics> mStreamStatisticsProvider) {
        this.mBackdoorConfigProvider = mBackdoorConfigProvider;
        this.mInteractorProvider = mInteractorProvider;
        this.mDeviceManagementInteractorProvider = mDeviceManagementInteractorProvider;
        this.mStreamStatisticsProvider = mStreamStatisticsProvider;
    }

    public static MembersInjector<TvStreamHandler> create(
            Provider<BackdoorConfig> mBackdoorConfigProvider,
            Provider<ChannelManagementInteractor> mInteractorProvider,
            Provider<DeviceManagementInteractor> mDeviceManagementInteractorProvider,
            Provider<StreamStatistics> mStreamStatisticsProvider) {
        return new TvStreamHandler_MembersInjector(
                mBackdoorConfigProvider,
                mInteractorProvider,
                mDeviceManagementInteractorProvider,
                mStreamStatisticsProvider);
    }

    @Override
    public void injectMembers(TvStreamHandler instance) {
        // Each field is assigned independently, so this order matters only if a Provider's get()
        // has side effects.
        injectMBackdoorConfig(instance, mBackdoorConfigProvider.get());
        injectMInteractor(instance, mInteractorProvider.get());
        injectMDeviceManagementInteractor(instance, mDeviceManagementInteractorProvider.get());
        injectMStreamStatistics(instance, mStreamStatisticsProvider.get());
    }

    /**
     * These static setters let a caller assign one field without the others, for example from a
     * value it already holds.
     */
    public static void injectMBackdoorConfig(TvStreamHandler instance, BackdoorConfig mBackdoorConfig) {
        instance.mBackdoorConfig = mBackdoorConfig;
    }

    public static void injectMInteractor(TvStreamHandler instance, ChannelManagementInteractor mInteractor) {
        instance.mInteractor = mInteractor;
    }

    public static void injectMDeviceManagementInteractor(
            TvStreamHandler instance, DeviceManagementInteractor mDeviceManagementInteractor) {
        instance.mDeviceManagementInteractor = mDeviceManagementInteractor;
    }

    public static void injectMStreamStatistics(TvStreamHandler instance, StreamStatistics mStreamStatistics) {
        instance.mStreamStatistics = mStreamStatistics;
    }
}
