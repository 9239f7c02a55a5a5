/*
 * Builds DeviceManagementService for Dagger. get() asks the provider for a Retrofit and forwards
 * it, with the stored module, to the static helper, which calls
 * WebServicesModule.deviceManagementService and rejects null. Each get() repeats the whole call.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.portal.DeviceManagementService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_DeviceManagementServiceFactory implements Factory<DeviceManagementService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * Both references are kept as given. The provider must yield the Retrofit the module method
   * expects, because this class does no qualifier check of its own.
   */
  public WebServicesModule_DeviceManagementServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeviceManagementService get() {
    return deviceManagementService(module, retrofitProvider.get());
  }

  public static WebServicesModule_DeviceManagementServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_DeviceManagementServiceFactory(module, retrofitProvider);
  }

  public static DeviceManagementService deviceManagementService(WebServicesModule instance,
      Retrofit retrofit) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.deviceManagementService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
