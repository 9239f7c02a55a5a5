/*
 * Dagger factory that builds a DeviceManagementInteractor from five providers. create stores the
 * providers, get reads one value from each and passes them to newInstance, and newInstance calls
 * the interactor's constructor directly. No provider is read until get runs. Every get call reads
 * all five again and builds a new interactor, and nothing here caches the result, so any sharing
 * of instances depends on how the component wraps this factory.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.portal.DeviceManagementService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.ui.login.model.BackdoorConfig;

import dagger.internal.Factory;

import java.util.UUID;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DeviceManagementInteractor_Factory
    implements Factory<DeviceManagementInteractor> {
  private final Provider<DeviceManagementService> deviceManagementServiceProvider;

  private final Provider<AccountAuthenticator> authenticatorProvider;

  /**
   * Supplies a Retrofit.Builder rather than a built Retrofit, so the interactor receives a builder
   * it can still configure.
   */
  private final Provider<Retrofit.Builder> samlRetrofitBuilderProvider;

  private final Provider<BackdoorConfig> backdoorConfigProvider;

  private final Provider<UUID> deviceIDProvider;

  public DeviceManagementInteractor_Factory(
      Provider<DeviceManagementService> deviceManagementServiceProvider,
      Provider<AccountAuthenticator> authenticatorProvider,
      Provider<Retrofit.Builder> samlRetrofitBuilderProvider,
      Provider<BackdoorConfig> backdoorConfigProvider,
      Provider<UUID> deviceIDProvider) {
    // The constructor only stores the providers and reads none of them, so building the factory
    // creates no dependencies.
    this.deviceManagementServiceProvider = deviceManagementServiceProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.samlRetrofitBuilderProvider = samlRetrofitBuilderProvider;
    this.backdoorConfigProvider = backdoorConfigProvider;
    this.deviceIDProvider = deviceIDProvider;
  }

  /**
   * Reads each provider on every call, so a provider that is not scoped gives fresh dependencies
   * to each interactor built.
   */
  @Override
  public DeviceManagementInteractor get() {
    return newInstance(
        deviceManagementServiceProvider.get(),
        authenticatorProvider.get(),
        samlRetrofitBuilderProvider.get(),
        backdoorConfigProvider.get(),
        deviceIDProvider.get());
  }

  /**
   * Static entry point for the component; it wraps the providers without reading them.
   */
  public static DeviceManagementInteractor_Factory create(
      Provider<DeviceManagementService> deviceManagementServiceProvider,
      Provider<AccountAuthenticator> authenticatorProvider,
      Provider<Retrofit.Builder> samlRetrofitBuilderProvider,
      Provider<BackdoorConfig> backdoorConfigProvider,
      Provider<UUID> deviceIDProvider) {
    return new DeviceManagementInteractor_Factory(
        deviceManagementServiceProvider,
        authenticatorProvider,
        samlRetrofitBuilderProvider,
        backdoorConfigProvider,
        deviceIDProvider);
  }

  /**
   * Builds the interactor from values already in hand, without going through the providers.
   */
  public static DeviceManagementInteractor newInstance(
      DeviceManagementService deviceManagementService,
      AccountAuthenticator authenticator,
      Retrofit.Builder samlRetrofitBuilder,
      BackdoorConfig backdoorConfig,
      UUID deviceID) {
    return new DeviceManagementInteractor(
        deviceManagementService,
        authenticator,
        samlRetrofitBuilder,
        backdoorConfig,
        deviceID);
  }
}
