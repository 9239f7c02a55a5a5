/*
 * Supplies DvrService to Dagger through WebServicesModule.ndvrService. The service type and the
 * method name differ, and the factory is named after the method. Each get() pulls a Retrofit from
 * the provider and refuses a null result.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.DvrService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_NdvrServiceFactory implements Factory<DvrService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_NdvrServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DvrService get() {
    // The provider is queried on every get(), so no Retrofit is held between calls.
    return ndvrService(module, retrofitProvider.get());
  }

  public static WebServicesModule_NdvrServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_NdvrServiceFactory(module, retrofitProvider);
  }

  public static DvrService ndvrService(WebServicesModule instance, Retrofit retrofit) {
    // A null from ndvrService throws NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.ndvrService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
