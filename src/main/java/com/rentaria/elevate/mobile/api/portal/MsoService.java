package com.rentaria.elevate.mobile.api.portal;

import com.rentaria.elevate.mobile.commons.entities.Mso;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

/**
 * The operators (MSOs) the portal serves, which the login screen offers to choose from.
 */
public interface MsoService {

    @GET("listMSO/1")
    Observable<List<Mso>> getMsoList();
}
