package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.MiscOCPService;
import com.rentaria.elevate.mobile.commons.RatingsListResponse;
import com.rentaria.elevate.mobile.commons.entities.Rating;
import com.rentaria.elevate.mobile.utils.RatingUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Func1;

@Singleton
public class MiscInteractor extends BaseInteractor {

    private final MiscOCPService mService;
    /**
     * Static, so every instance shares one cached list and it outlives any single instance. Once
     * it is set, the service is not called again for the life of the process.
     */
    private static List<Rating> sRatings;

    @Inject
    public MiscInteractor(MiscOCPService service) {
        mService = service;
    }

    public Observable<List<Rating>> getRatingsList() {
        // A cache hit emits at once and skips both the request and transformRequestAndMapError.
        if (sRatings != null) {
            return Observable.just(sRatings);
        }
        return mService.getRatingsList()
                .compose(transformRequestAndMapError())
                .map(new Func1<RatingsListResponse, List<Rating>>() {
                    @Override
                    public List<Rating> call(RatingsListResponse response) {
                        // The cache is filled only when a response arrives. After an error it
                        // stays null, so the next call tries again. RatingUtils keeps a copy of
                        // the list.
                        sRatings = response.getRatings();
                        RatingUtils.setRatingList(sRatings);
                        return response.getRatings();
                    }
                });
    }
}
