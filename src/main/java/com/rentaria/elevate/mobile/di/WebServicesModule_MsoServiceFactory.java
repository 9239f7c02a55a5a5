/*
 * Provides MsoService to Dagger by forwarding a provider-supplied Retrofit to
 * WebServicesModule.msoService on every get(). The factory itself holds no service instance, and
 * it rejects null.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.portal.MsoService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_MsoServiceFactory implements Factory<MsoService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_MsoServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MsoService get() {
    // The Retrofit is taken from the provider on each call, never stored.
    return msoService(module, retrofitProvider.get());
  }

  public static WebServicesModule_MsoServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_MsoServiceFactory(module, retrofitProvider);
  }

  public static MsoService msoService(WebServicesModule instance, Retrofit retrofit) {
    // A null return from the module throws NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(instance.msoService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
