/*
 * Exposes WebServicesModule.liveTVService as a Dagger Factory. Every get() pulls a fresh Retrofit
 * from the provider and calls the module method again; any reuse has to come from outside this
 * class. A null service is refused.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.LiveTVService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_LiveTVServiceFactory implements Factory<LiveTVService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_LiveTVServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LiveTVService get() {
    return liveTVService(module, retrofitProvider.get());
  }

  /**
   * Static entry point equal to calling the constructor with the same two arguments.
   */
  public static WebServicesModule_LiveTVServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_LiveTVServiceFactory(module, retrofitProvider);
  }

  public static LiveTVService liveTVService(WebServicesModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.liveTVService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
