/*
 * Marks or unmarks a channel as a favourite. It reads the stored favourite channel ids, adds or
 * removes this channel, and sends the whole list to the server as JSON custom user data. Only
 * after the server call emits does it update the local favourite flag. It then emits the channel's
 * refreshed information. The server call and the database steps after it are subscribed on the io
 * scheduler and delivered on the Android main thread.
 */
package com.rentaria.elevate.mobile.ui.settings.actions;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.core.interactor.BaseUseCase;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SetChannelFavoriteUseCase extends
        BaseUseCase<SetChannelFavoriteUseCase.RequestData, UserChannelInfo> {

    private final UserManagementInteractor mInteractor;

    public SetChannelFavoriteUseCase(UserManagementInteractor interactor, RequestData data) {
        super(data);
        this.mInteractor = interactor;
    }

    @Override
    protected Observable<UserChannelInfo> buildUseCaseObservable(RequestData data) {
        // Runs once for each id list the database emits. The list is changed in place, so it must
        // be mutable.
        return App.get().getDbHelper().getFavoriteChannelIds().flatMap(new Func1<List<String>,
                Observable<UserChannelInfo>>() {
            @Override
            public Observable<UserChannelInfo> call(List<String> ids) {
                if (data.isFavorite) {
                    // Adding does not check for duplicates, so an id that is already present ends
                    // up listed twice. remove drops only the first match and leaves the list as it
                    // was if the id is absent.
                    ids.add(data.mChannelId);
                } else {
                    ids.remove(data.mChannelId);
                }
                // The server response itself is discarded; the map only passes the updated id list
                // down the chain.
                return mInteractor.putCustomUserData(createJSONString(ids))
                        .map(new Func1<BaseResponse, List<String>>() {
                            @Override
                            public List<String> call(BaseResponse baseResponse) {
                                return ids;
                            }
                        })
                        .flatMap(new Func1<List<String>, Observable<UserChannelInfo>>() {
                            @Override
                            public Observable<UserChannelInfo> call(List<String> ids) {
                                // The Boolean result of the local update is ignored; the channel
                                // info is read again whatever it returns.
                                return App.get().getDbHelper()
                                        .updateFavoriteState(data.mChannelId, data.isFavorite)
                                        .flatMap(new Func1<Boolean, Observable<UserChannelInfo>>() {
                                            @Override
                                            public Observable<UserChannelInfo> call
                                                    (Boolean aBoolean) {
                                                return App.get().getDbHelper()
                                                        .getChannelInformationByChannelId(data
                                                                .mChannelId);
                                            }
                                        });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        });

    }

    /**
     * Builds {"channel_favorite":[{"id":"12"},{"id":"7"}]} for the ids "12" and "7", and
     * {"channel_favorite":[]} for an empty list. On Android, putting a null id removes the key,
     * which leaves an empty object in the array.
     */
    private String createJSONString(List<String> ids) {
        JSONArray jsonArray = new JSONArray();
        for (String id : ids) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            jsonArray.put(json);
        }
        JSONObject finalJson = new JSONObject();
        try {
            finalJson.put("channel_favorite", jsonArray);
        } catch (JSONException e) {
            //do nothing
        }
        return finalJson.toString();
    }


    /**
     * An immutable pair of channel id and desired favourite state; the outer class reads its
     * private fields directly.
     */
    public static class RequestData {
        private final String mChannelId;
        private final boolean isFavorite;

        public RequestData(String channelId, boolean isFavorite) {
            mChannelId = channelId;
            this.isFavorite = isFavorite;
        }


    }
}
