/*
 * Wraps WebServicesModule.miscOCPService in Dagger's Factory. On each get() it takes a Retrofit
 * from the provider, passes it to the module method and checks the result for null. It stores only
 * the module and the provider, and caches no service instance.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.MiscOCPService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_MiscOCPServiceFactory implements Factory<MiscOCPService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_MiscOCPServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MiscOCPService get() {
    // The work is delegated to the static helper, so the same null check applies whether the call
    // comes through get() or the helper directly.
    return miscOCPService(module, retrofitProvider.get());
  }

  public static WebServicesModule_MiscOCPServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_MiscOCPServiceFactory(module, retrofitProvider);
  }

  public static MiscOCPService miscOCPService(WebServicesModule instance, Retrofit retrofit) {
    // NullPointerException with this message if the module hands back null.
    return Preconditions.checkNotNull(instance.miscOCPService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
