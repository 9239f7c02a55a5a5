/*
 * Produces VodService objects for injection by passing WebServicesModule.vodService a Retrofit
 * that is requested from its provider on each get().
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.VodService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_VodServiceFactory implements Factory<VodService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * Both arguments are only stored; the Retrofit provider is not consulted until get() runs.
   */
  public WebServicesModule_VodServiceFactory(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VodService get() {
    return vodService(module, retrofitProvider.get());
  }

  public static WebServicesModule_VodServiceFactory create(WebServicesModule module, Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_VodServiceFactory(module, retrofitProvider);
  }

  public static VodService vodService(WebServicesModule instance, Retrofit retrofit) {
    // Rejects a null result from the module with a NullPointerException carrying this message, so
    // get() never yields null.
    return Preconditions.checkNotNull(instance.vodService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
