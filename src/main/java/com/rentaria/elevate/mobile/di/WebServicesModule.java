/*
 * Turns each Retrofit instance from WebModule into a typed API client with Retrofit.create,
 * choosing the backend by qualifier. Analytics goes through AER; device management and MSO go
 * through the portal; DVR goes through NDVR; MUSS has its own instance; the other six services go
 * through MSP. Every binding is a singleton, so each proxy is created once and shared. A service's
 * interceptors, cookies and base URL all come from the Retrofit it is built on, so switching a
 * qualifier changes all of them.
 */
package com.rentaria.elevate.mobile.di;

import com.rentaria.elevate.mobile.api.AnalyticsService;
import com.rentaria.elevate.mobile.api.AuthService;
import com.rentaria.elevate.mobile.api.DvrService;
import com.rentaria.elevate.mobile.api.LiveTVService;
import com.rentaria.elevate.mobile.api.MiscOCPService;
import com.rentaria.elevate.mobile.api.MussService;
import com.rentaria.elevate.mobile.api.TimeShiftTVService;
import com.rentaria.elevate.mobile.api.UserManagementService;
import com.rentaria.elevate.mobile.api.VodService;
import com.rentaria.elevate.mobile.api.portal.DeviceManagementService;
import com.rentaria.elevate.mobile.api.portal.MsoService;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import retrofit2.Retrofit;

@dagger.Module
public class WebServicesModule {

    @Provides
    @Singleton
    public AnalyticsService analyticsService(@Named(WebModule.ID_RETROFIT_AER) Retrofit retrofit) {
        // create() only builds a proxy; no network call happens until a service method runs.
        return retrofit.create(AnalyticsService.class);
    }

    @Provides
    @Singleton
    public AuthService authService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        // Shares the MSP stack, so its requests pass through the config and session-expiry
        // interceptors like the other MSP services.
        return retrofit.create(AuthService.class);
    }

    @Provides
    @Singleton
    public DeviceManagementService deviceManagementService(@Named(WebModule.ID_RETROFIT_PORTAL) Retrofit retrofit) {
        return retrofit.create(DeviceManagementService.class);
    }

    @Provides
    @Singleton
    public VodService vodService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        return retrofit.create(VodService.class);
    }

    @Provides
    @Singleton
    public LiveTVService liveTVService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        return retrofit.create(LiveTVService.class);
    }

    @Provides
    @Singleton
    public MiscOCPService miscOCPService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        return retrofit.create(MiscOCPService.class);
    }

    @Provides
    @Singleton
    public DvrService ndvrService(@Named(WebModule.ID_RETROFIT_NDVR) Retrofit retrofit) {
        return retrofit.create(DvrService.class);
    }

    @Provides
    @Singleton
    public MsoService msoService(@Named(WebModule.ID_RETROFIT_PORTAL) Retrofit retrofit) {
        // Built on the portal stack, whose client adds the Basic Authorization header to every
        // request.
        return retrofit.create(MsoService.class);
    }

    @Provides
    @Singleton
    public MussService mussService(@Named(WebModule.ID_RETROFIT_MUSS) Retrofit retrofit) {
        return retrofit.create(MussService.class);
    }    
    
    @Provides
    @Singleton
    public TimeShiftTVService timeShiftTVService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        return retrofit.create(TimeShiftTVService.class);
    }

    @Provides
    @Singleton
    public UserManagementService userManagementService(@Named(WebModule.ID_RETROFIT_MSP) Retrofit retrofit) {
        return retrofit.create(UserManagementService.class);
    }

}
