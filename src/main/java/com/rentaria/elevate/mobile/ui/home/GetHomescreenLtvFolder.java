package com.rentaria.elevate.mobile.ui.home;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.commons.entities.HomescreenLtvFolder;
import com.rentaria.elevate.mobile.commons.entities.UserProperties;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Reloads the home screen's live TV rows (the homescreenLTVFolder user property) into the
 * session's user properties, where the home screen reads its channels and title. It emits true
 * once the session holds the new rows, false when there is no session to hold them, then
 * completes.
 */
public class GetHomescreenLtvFolder extends BaseUseCase<UserSessionData, Boolean> {

    private final UserManagementInteractor mInteractor;

    public GetHomescreenLtvFolder(UserSessionData userSessionData, UserManagementInteractor interactor) {
        super(userSessionData);
        mInteractor = interactor;
    }

    @Override
    protected Observable<Boolean> buildUseCaseObservable(final UserSessionData userSessionData) {
        return mInteractor.getHomescreenLtvFolders().map(new Func1<List<HomescreenLtvFolder>, Boolean>() {
            @Override
            public Boolean call(List<HomescreenLtvFolder> folders) {
                UserProperties properties = userSessionData.getUserProperties();
                if (properties == null) {
                    return false;
                }
                // An account without rows gets an empty list.
                properties.setHomescreenLtvFolders(folders != null ? folders : new ArrayList<HomescreenLtvFolder>());
                return true;
            }
        });
    }
}
