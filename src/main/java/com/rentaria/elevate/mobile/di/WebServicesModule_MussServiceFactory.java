/*
 * Hands Dagger the MussService built by WebServicesModule.mussService. Each get() fetches a
 * Retrofit from the provider, calls the module method and checks that the result is not null.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.MussService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_MussServiceFactory implements Factory<MussService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_MussServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MussService get() {
    // Nothing is cached, so repeated get() calls create a new proxy each time unless something
    // outside this class scopes them.
    return mussService(module, retrofitProvider.get());
  }

  public static WebServicesModule_MussServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_MussServiceFactory(module, retrofitProvider);
  }

  public static MussService mussService(WebServicesModule instance, Retrofit retrofit) {
    // If the module returns null, this throws NullPointerException with the message.
    return Preconditions.checkNotNull(instance.mussService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
