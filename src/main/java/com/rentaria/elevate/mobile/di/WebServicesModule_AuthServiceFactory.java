/*
 * Supplies AuthService to Dagger by calling WebServicesModule.authService with a Retrofit taken
 * from the injected provider on each get(). Nothing is cached here, and a null result from the
 * module throws.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.AuthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WebServicesModule_AuthServiceFactory implements Factory<AuthService> {
  private final WebServicesModule module;

  private final Provider<Retrofit> retrofitProvider;

  public WebServicesModule_AuthServiceFactory(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthService get() {
    // Which Retrofit arrives depends on the provider passed in; the factory does not check the
    // qualifier itself.
    return authService(module, retrofitProvider.get());
  }

  public static WebServicesModule_AuthServiceFactory create(WebServicesModule module,
      Provider<Retrofit> retrofitProvider) {
    return new WebServicesModule_AuthServiceFactory(module, retrofitProvider);
  }

  public static AuthService authService(WebServicesModule instance, Retrofit retrofit) {
    // A null return surfaces here as a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.authService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
