/*
 * Wraps VOD REST service calls in Rx observables that do their work synchronously on subscribe,
 * blocking on each call, and turns returned VodMedia records into UserMediaInfo objects with
 * prices merged in. The shared instance caches favorites, active purchases, purchase records and
 * bookmarks. updateCacheIfNeeded refreshes them after five minutes, on a parental-control change,
 * or when a purchase forces it. getVodTabs fills the parental-hidden folder IDs that
 * getFolderContent and getTabContent filter by, so it must run first for that filtering to apply.
 * Methods without a vendor argument use a key of the product map that addVodProduct fills.
 */
package com.rentaria.elevate.mobile.vod;

import android.util.Log;

import com.rentaria.elevate.mobile.api.VodService;
import com.rentaria.elevate.mobile.authentication.AccountAuthenticator;
import com.rentaria.elevate.mobile.commons.BaseResponse;
import com.rentaria.elevate.mobile.commons.CustomUserDataResponse;
import com.rentaria.elevate.mobile.commons.MediaLeaseResponse;
import com.rentaria.elevate.mobile.commons.Purchased;
import com.rentaria.elevate.mobile.commons.ResultsInfo;
import com.rentaria.elevate.mobile.commons.VodBookmarkListResponse;
import com.rentaria.elevate.mobile.commons.VodFolderListResponse;
import com.rentaria.elevate.mobile.commons.VodFolderMediaListResponse;
import com.rentaria.elevate.mobile.commons.VodGetMediaResponse;
import com.rentaria.elevate.mobile.commons.VodMediaPriceListResponse;
import com.rentaria.elevate.mobile.commons.VodPurchaseMediaResponse;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoFolder;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoResponse;
import com.rentaria.elevate.mobile.commons.entities.AccountInfoTab;
import com.rentaria.elevate.mobile.commons.entities.MediaPrice;
import com.rentaria.elevate.mobile.commons.entities.Product;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.commons.entities.VodMedia;
import com.rentaria.elevate.mobile.commons.entities.VodPlayMedia;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.commons.entities.fieldmask.MediaFieldsBitmask;
import com.rentaria.elevate.mobile.exception.APIException;
import com.rentaria.elevate.mobile.mvp.interactor.DeviceManagementInteractor;
import com.rentaria.elevate.mobile.mvp.interactor.UserManagementInteractor;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaFolderInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.VodFolderContentResult;
import com.rentaria.elevate.mobile.ui.media.common.model.VodSeriesInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * VodDataManager exposes functions to retrieve any VOD related info including any media details,
 * which is fetched via a REST API client class {@link VodService}.
 * For videos, this class provides access to retrieve playback URL(s).
 * For the user specific data such as user favorite, this class cache all the related data.
 * The cache is updated every {@link #STALE_CACHE_DURATION_MS} milliseconds or
 * when any update is made via REST API call.
 */
@Singleton
public class VodDataManager {

    /**
     * Log tag used by every Log call in this class.
     */
    public  static final String TAG = VodDataManager.class.getCanonicalName();

    private VodService mService;
    private DeviceManagementInteractor mDeviceManagerInteractor;
    /**
     * Field-injected, unlike the two constructor arguments, so it is set only after construction.
     * updateCacheIfNeeded and getVodTabs read parental-control state through it, and
     * mAccountAuthenticator below supplies the credentials purchaseMedia sends.
     */
    @Inject UserManagementInteractor mUserManagementInteractor;
    @Inject AccountAuthenticator mAccountAuthenticator;

    /**
     * Threshold for getBookmarkMediaList: a purchased title stays in the bookmarked list only
     * while its integer watched percentage is below 97. With a one-hour title, a bookmark at 3 492
     * 000 ms (97%) drops it, while 3 420 000 ms (95%) keeps it.
     */
    public static final int MAX_PLAYBACK_PERCENTAGE_VIEWED = 97;

    /**
     * Products keyed by vendor ID. addVodProduct fills it and getVendorImagePath looks a vendor up
     * in it. getVendorID takes a key from it for the search and series calls, so those calls send
     * a null vendor until a product has been added.
     */
    private HashMap<String, Product> mVodProducts = new HashMap<>();

    /* cache related */
    private long mCacheUpdateTimestamp = 0;
    /**
     * 5 minutes, that is 300 000 ms. updateCacheIfNeeded refreshes only when strictly more than
     * this has passed since the last refresh, unless a refresh is forced.
     */
    private static final long STALE_CACHE_DURATION_MS = 1000 * 60 * 5;  /* cache stale after 5 mins */
    /**
     * Used as a set of favorite media IDs: only the value true is stored, and isFavorite tests the
     * key alone. updateCacheIfNeeded rebuilds it from mCacheFavoriteMedia, and setVodFavorite adds
     * or removes single IDs after a successful call.
     */
    private Map<String, Boolean> mCacheFavoriteMediaIds = new HashMap<>();
    /**
     * Copy-on-write list, so iteration on other threads works on a snapshot while
     * updateCacheIfNeeded or setVodFavorite change it. getTabContent hands this same list object
     * to subscribers as the FAVOURITES media list, so later cache changes show up in that result.
     */
    private List<UserMediaInfo> mCacheFavoriteMedia = new CopyOnWriteArrayList<>();
    /**
     * Purchased media from the last refresh, in service order. getBookmarkMediaList and
     * getPurchasedMediaList build their lists from it without any network call, so they reflect
     * only what the latest refresh loaded.
     */
    private List<UserMediaInfo> mCachePurchaseMedia = new CopyOnWriteArrayList<>();
    /**
     * Filled from the bookmark service in seconds and converted with TimeUnit, so 90 s is stored
     * as 90 000. setBookmark writes milliseconds straight in. A purchase refresh clears the map,
     * which drops entries that exist only locally.
     */
    private Map<String, Long> mCacheBookmarks = new HashMap<>();  // bookmark time in millis
    /**
     * Purchase record per media ID from the last refresh. setBookmark needs the record's
     * purchaseID and sends nothing for media missing here.
     */
    private Map<String, Purchased> mCachePurchases = new HashMap<>();  // cache of purchase info
    /**
     * Folder IDs flagged for parental hiding, rebuilt on each getVodTabs call. getFolderContent
     * and getTabContent drop subfolders whose ID is present. Only the key's presence matters,
     * since the stored value is always true.
     */
    private Map<String, Boolean> mParconHideFolders = new HashMap<>();

    /**
     * Count passed to getVodFolderMediaList for the first media page of a folder and of each
     * subfolder in getFolderContent. Later pages there pass null instead.
     */
    private static final int MEDIA_NMAX_DEFAULT = 30;
    /**
     * OR-ed with SEASON_INFO_FLDS into 8 | 256 = 264, which is passed as the last getEpisodeList
     * argument when getSeriesInfo is asked for summary data rather than all episodes.
     */
    private static final int RELEASE_YEAR_FLDS = 8;
    /**
     * Its bit does not overlap RELEASE_YEAR_FLDS, so the OR in getSeriesInfo equals the sum of the
     * two.
     */
    private static final int SEASON_INFO_FLDS = 256;

    /* assets */
    private static String POSTER_PREFIX_KEY="rentaria.elevate.ott.ux.vod.poster.prefix";

    /* Playback Url priorities from high to low */
    private static final String[] PLAYBACK_TYPE_PRIORITY = {"DASH", "UNKNOWN"};

    /* parental lock cache */
    private String mCacheParentalRatingLevel = null;
    /**
     * Boxed Boolean compared against a primitive in updateCacheIfNeeded, so the comparison unboxes
     * and checks values. Because it starts false, a first refresh with parental control off is not
     * forced by this flag.
     */
    private Boolean mCacheParconEnabled = false;

    /* sort folders by name */
    public static final Comparator<Object> FOLDER_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            // Casts both arguments to VodFolder, so it throws ClassCastException for any other
            // type. String.compareTo orders by UTF-16 code units and is case-sensitive, so "Zoo"
            // sorts before "art".
            return ((VodFolder)o1).name.compareTo(((VodFolder)o2).name);
        }
    };

    /**
     * Constructor which is used by the DI
     *
     * @param service retrofit VOD service client proxy
     * @param interactor DeviceManagementInteractor interactor
     */
    @Inject
    public VodDataManager(VodService service, DeviceManagementInteractor interactor) {

        // Only these two collaborators arrive through the constructor; the injector fills the
        // @Inject fields afterwards.
        this.mService = service;
        this.mDeviceManagerInteractor = interactor;
    }

    /**
     * API to add a valid VOD product
     *
     * @param product vod product container info
     */
    public void addVodProduct(Product product) {

        // A second product with the same vendor replaces the first. With several vendors, the one
        // getVendorID picks depends on HashMap key order, not on the order of these calls.
        mVodProducts.put(product.getVendor(), product);
    }

    /**
     * API to get promoted media list, which build based on the home page folders defined via
     * SMS based account info API.
     * The media of each home screen folder gets fetched along with the prices.
     * @return recommended folder list result observable
     */
    public Observable<UserMediaFolderInfo> getPromotedVodMediaList() {

        // Nothing runs until subscription. Then the whole body runs on the subscribing thread, and
        // every toBlocking().first() waits for its service call, so a subscription on the UI
        // thread blocks it until every request has returned. The same pattern holds for each
        // RxJava 1 method below.
        return Observable.create(new Observable.OnSubscribe<UserMediaFolderInfo>() {
            @Override
            public void call(Subscriber<? super UserMediaFolderInfo> subscriber) {
                UserMediaFolderInfo recommendedFolder = new UserMediaFolderInfo();
                String vendor = null;

                List<UserMediaInfo> folderMedia = new ArrayList<>();
                // The result holds this list by reference, so the addAll calls in the loop fill
                // the object that is emitted later.
                recommendedFolder.mediaInfoList = folderMedia;
                try {
                    /* create user media recommended folders */
                    AccountInfoResponse accountInfoResponse =
                            (AccountInfoResponse) mDeviceManagerInteractor
                                    .getAccountInfo("VOD")
                                    .toBlocking().first();

                    // The home-screen folders come from the account info for "VOD". An
                    // unsuccessful account response still emits the empty folder below rather than
                    // an error.
                    if (accountInfoResponse.isSuccess()) {
                        /* for each of the home screen defined folder, get the corresponding media */
                        for (AccountInfoTab accountInfoTab : accountInfoResponse.getTabs()) {
                            for (AccountInfoFolder folder : accountInfoTab.getFolders()) {
                                VodFolderMediaListResponse folderMediaListResponse = null;
                                // Only folders marked for the home screen have their media
                                // fetched, but the cache refresh after this block runs for every
                                // folder. Once the first refresh has set the timestamp, later
                                // calls skip the fetch unless the cache is stale or a refresh is
                                // forced.
                                if (folder.getDisplayOnHomescreen()) {
                                    // Spaces in the folder ID are replaced with *, so "New
                                    // Releases" is sent as "New*Releases". getFolderMediaList,
                                    // getFolderContent and getTabContent do the same before each
                                    // media-list request, but not before folder-list requests.
                                    folderMediaListResponse = (VodFolderMediaListResponse)
                                            mService.getVodFolderMediaList(
                                                    folder.getMvid(),
                                                    folder.getFolderID().replaceAll(" ", "*"),
                                                    "series",
                                                    null, null, null)
                                                    .toBlocking().first();
                                    // Remembers the vendor of the first home-screen folder; the
                                    // refresh after onNext uses it.
                                    if ( vendor == null) {
                                        vendor = folder.getMvid();
                                    }
                                    if (folderMediaListResponse.isSuccess()) {
                                        List<String> mediaIdList = new ArrayList<>();
                                        for (VodMedia vodMedia: folderMediaListResponse.getVodMedia()) {
                                            // Set per media item, so a folder with no media leaves
                                            // the title unchanged. After the loop, the title is
                                            // that of the last home-screen folder that returned at
                                            // least one media: folders A (3 items) then B (0
                                            // items) leave A's title.
                                            recommendedFolder.title = folder.getTitle();
                                            mediaIdList.add(vodMedia.getId());
                                        }

                                        /* Get prices */
                                        VodMediaPriceListResponse mediaPriceListResponse = (VodMediaPriceListResponse)
                                                mService.getMediaPrices(folder.getMvid(), mediaIdList)
                                                        .toBlocking().first();
                                        Map<String, MediaPrice> vodMediaPrices = null;
                                        // A failed price lookup still adds the folder's media.
                                        // They are mapped with no price, so their price fields
                                        // keep UserMediaInfo's defaults.
                                        if (mediaPriceListResponse.isSuccess()) {
                                            vodMediaPrices = mediaPriceListResponse.vodMediaPrices;
                                            folderMedia.addAll(
                                                    mapVodMediaList(folder.getMvid(), folder.getFolderID(),
                                                              folderMediaListResponse.getVodMedia(),
                                                              vodMediaPrices));
                                        } else {
                                            folderMedia.addAll(
                                                    mapVodMediaList(folder.getMvid(), folder.getFolderID(),
                                                              folderMediaListResponse.getVodMedia(),
                                                              null));
                                        }
                                    }
                                }
                                /* update the media cache, purchased/favorite/bookmark info */
                                updateCacheIfNeeded(folder.getMvid(), false);
                            }
                        }
                    }
                    // One item carries all home-screen media combined. The cache refresh for the
                    // first vendor comes after it, so the refresh does not delay delivery.
                    subscriber.onNext(recommendedFolder);

                    if (vendor != null) {
                        updateCacheIfNeeded(vendor, false);
                    }
                } catch (Exception ex) {
                    // An exception in the loop means no folder is emitted: the subscriber gets
                    // onError, and the finally block then calls onCompleted.
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * API to get the details of a specific media, which return a list of result media details.
     *
     * @param mediaDetails UserMediaDetails
     * @return results observable
     */
    public Observable<List<UserMediaInfo>> getVodMediaDetails(final UserMediaInfo mediaDetails) {

        return Observable.create(new Observable.OnSubscribe<List<UserMediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<UserMediaInfo>> subscriber) {

                try {
                    String vendorID = mediaDetails.mediaVendor;
                    List<VodMedia> vodMedia = new ArrayList<>();
                    List<UserMediaInfo> userMedia = new ArrayList<>();

                    // A missing vendor emits null in place of a list and returns early, so
                    // subscribers of this method must accept a null item.
                    if (vendorID == null) {
                        Log.i(TAG, "getVodMediaDetails - mediaVendorID is null");
                        subscriber.onNext(null);
                        return;
                    }

                    if (vendorID != null) {
                        /* update the media cache, purchased/favorite/bookmark info */
                        updateCacheIfNeeded(vendorID, false);
                        VodFolderMediaListResponse folderMediaListResponse = null;
                        folderMediaListResponse = (VodFolderMediaListResponse) mService.getVodMediaDetails(vendorID, mediaDetails.mediaID)
                                .toBlocking().first();
                        // A failed details response leaves vodMedia empty and skips the price
                        // step, so an empty list is emitted rather than an error.
                        if (folderMediaListResponse.isSuccess()) {
                            vodMedia = folderMediaListResponse.getVodMedia();
                        }
                        if (folderMediaListResponse.isSuccess())  {
                            /* now get the price details for the media list returned */
                            List<String> mediaIdList = new ArrayList<>();
                            // Prices are requested for the asked-for media ID only.
                            // mapVodMediaList looks prices up by each returned record's own ID, so
                            // any returned record with another ID is mapped without a price.
                            mediaIdList.add(mediaDetails.getMediaID());
                            VodMediaPriceListResponse mediaPriceListResponse = (VodMediaPriceListResponse)
                                mService.getMediaPrices(mediaDetails.mediaVendor, mediaIdList)
                                    .toBlocking().first();

                           if (mediaPriceListResponse.isSuccess()) {
                                Map<String, MediaPrice> vodMediaPrices = mediaPriceListResponse.vodMediaPrices;
                                userMedia.addAll(mapVodMediaList(vendorID, null, vodMedia, vodMediaPrices));
                           } else {
                               // Without prices, the records are mapped straight from the
                               // response, which holds the same list as vodMedia.
                               userMedia.addAll(mapVodMediaList(vendorID, null, folderMediaListResponse.getVodMedia(), null));
                           }
                        }
                    }

                    subscriber.onNext(userMedia);
                } catch (Exception ex) {
                    Log.d(TAG, " getVodMediaDetails error: " + ex.toString());

                    subscriber.onError(ex);
                }
            }
        });
    }

    /**
     * API to get the media list of a special folder
     * @param vendorId vendor id
     * @param specialFolder special folder name
     * @return UserMediaInfo list
     */
    public Observable<List<UserMediaInfo>> getVodSpecialList(String vendorId, String specialFolder) {

        return Observable.create(new Observable.OnSubscribe<List<UserMediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<UserMediaInfo>> subscriber) {
                try {
                    List<UserMediaInfo> folderMedia = new ArrayList<>();
                    VodFolderMediaListResponse folderMediaListResponse = null;

                    // The special folder name is sent as the folder and is also stored as each
                    // media's folder ID. No price lookup is made, so price and purchase fields
                    // keep their defaults.
                    folderMediaListResponse = (VodFolderMediaListResponse)
                            mService.getVodSpecialList(vendorId, specialFolder, null, null)
                            .toBlocking().first();
                    if (folderMediaListResponse.isSuccess()) {
                        folderMedia.addAll(
                                mapVodMediaList(vendorId, specialFolder,
                                        folderMediaListResponse.getVodMedia(),
                                        null));
                    }
                    // A failed response emits an empty list, not an error.
                    subscriber.onNext(folderMedia);
                } catch (Exception ex) {
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Mark the media as favorite (ON) or remover favorite (OFF)
     *
     * @param vendorID vendor ID
     * @param media UserMediaInfo
     * @param action "ON" - add to favorite; "OFF" - remove from favorite
     */
    public io.reactivex.Observable<Boolean> setVodFavorite(final String vendorID, final UserMediaInfo media, final String action) {
        // Built with RxJava 2, unlike the RxJava 1 observables elsewhere here, so callers
        // subscribe with RxJava 2 types. execute() runs the Retrofit call synchronously on the
        // subscribing thread.
        return io.reactivex.Observable.create(new ObservableOnSubscribe<Boolean>() {
             @Override
             public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                 try {
                     Response r;

                     r = mService.setVodFavorite(vendorID, media.getMediaID(), action).execute();
                     // Only HTTP 200 counts as success. Any other status, such as 204 or 500,
                     // emits false and leaves the cache untouched.
                     if (r.code() == 200) {
                         /* if response ok, update the cache */
                         if (action.equals("ON")) {
                             // The cache is changed locally instead of refetched. This keeps
                             // isFavorite and the FAVOURITES tab in step with the server until the
                             // next refresh replaces both.
                             mCacheFavoriteMedia.add(media);
                             mCacheFavoriteMediaIds.put(media.getMediaID(), true);
                         } else {
                             // This branch runs for any action other than exactly "ON", for
                             // example "on" or "OFF". The ID map entry is removed by key.
                             mCacheFavoriteMediaIds.remove(media.getMediaID());
                             // List.remove(Object) matches by equals, so whether the list entry
                             // goes depends on how UserMediaInfo defines equality.
                             mCacheFavoriteMedia.remove(media);
                         }
                         e.onNext(true);
                     } else {
                         Log.d(TAG, "getVodFavorites response error code: " + r.code());
                         e.onNext(false);
                     }
                 } catch (Exception ex) {
                     Log.d(TAG, "setVodFavorite error: " + ex.toString());
                     e.onError(ex);
                 } finally {
                     // RxJava 2's create emitter ignores this onComplete after onError, so
                     // subscribers see a single terminal event.
                     e.onComplete();
                 }
            }
        });
    }

    /**
     * API to provide a list of search results based on the search phrase
     *
     * @param searchPhrase media name search phrase
     * @param index index of the first media returned
     * @param mediaFields media fields bitmask
     *
     * @return list of media search results
     */
    public Observable<List<UserMediaInfo>> getVodSearchMediaList(final String searchPhrase, final int index, final MediaFieldsBitmask mediaFields) {

        return Observable.create(new Observable.OnSubscribe<List<UserMediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<UserMediaInfo>> subscriber) {
                List<UserMediaInfo> foundMedia = new ArrayList<>();
                try {
                    // The vendor comes from getVendorID, index is the offset of the first result,
                    // and mediaFields selects the returned fields. The same vendor is used again
                    // for the price lookup and the mapping.
                    VodFolderMediaListResponse searchResponse = (VodFolderMediaListResponse)
                            mService.search(getVendorID(), searchPhrase, index, mediaFields,
                                    null, null, "series") .toBlocking().first();
                    if (searchResponse.isSuccess()) {

                        List<String> mediaIdList = new ArrayList<>();
                        for (VodMedia vodMedia : searchResponse.getVodMedia()) {
                            mediaIdList.add(vodMedia.getId());
                        }
                        VodMediaPriceListResponse mediaPriceListResponse = (VodMediaPriceListResponse)
                                mService.getMediaPrices(getVendorID(), mediaIdList)
                                        .toBlocking().first();
                        Map<String, MediaPrice> vodMediaPrices = null;
                        // A failed price lookup still returns the found media, mapped with no
                        // price.
                        if (mediaPriceListResponse.isSuccess()) {
                            vodMediaPrices = mediaPriceListResponse.vodMediaPrices;
                            foundMedia.addAll(
                                    mapVodMediaList(getVendorID(), null,
                                            searchResponse.getVodMedia(),
                                            vodMediaPrices));
                        } else {
                            foundMedia.addAll(
                                    mapVodMediaList(getVendorID(), null,
                                            searchResponse.getVodMedia(),
                                            null));
                        }
                    }

                    else {
                        // A failed search is logged and emits an empty list rather than an error.
                        Log.d(TAG, "vod search failed: " + searchResponse.getStatus() + " message:" + searchResponse.getMessage());
                    }
                    subscriber.onNext(foundMedia);
                } catch (Exception ex) {
                    // The error goes out before the log call; the finally block then calls
                    // onCompleted.
                    subscriber.onError(ex);
                    Log.d(TAG, "getVodSearchMediaList error: " + ex.toString());
               } finally {
                     subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Get vendor ID.
     * @return vendor ID
     */
    private String getVendorID() {

        // Takes the first key of the HashMap's key set, which follows hash order, not insertion
        // order. With one product that is its vendor; with none the result is null.
        return mVodProducts.isEmpty() ? null : (String) mVodProducts.keySet().toArray()[0];
    }

    /**
     * Get vendor image path
     *
     * @param vendorID vendor id
     * @return image path string
     */
    public String getVendorImagePath(String vendorID) {

        // The empty string is returned only when there is no product for the vendor or it has no
        // properties. Otherwise the property lookup result is returned as it is.
        String imagePath = "";
        Product product = mVodProducts.get(vendorID);
        if (product != null && product.getProperties() != null) {
            imagePath = product.getProperties().get(POSTER_PREFIX_KEY);
        }

        return imagePath;
    }

    /**
     * Gets the VOD tab List based on the tab "DYNAMIC" & ParconHide properties
     *
     * @return List<AccountInfoTab>
     */
    public Observable<List<AccountInfoTab>> getVodTabs() {

        return Observable.create(new Observable.OnSubscribe<List<AccountInfoTab>>() {
            @Override
            public void call(Subscriber<? super List<AccountInfoTab>> subscriber) {
                List<AccountInfoTab> tabs = new ArrayList<>();
                try {
                    // Clearing first means folders no longer marked lose their hidden state. Until
                    // the loop refills the map, a getFolderContent or getTabContent call running
                    // at the same time filters nothing.
                    mParconHideFolders.clear();
                    CustomUserDataResponse parconSettingResponse = (CustomUserDataResponse)
                            mUserManagementInteractor.getParconStateAndRating()
                                    .toBlocking().first();
                    // Parental control counts as enabled only when the first parconDisabled value
                    // is false. A missing response, missing user data or empty list leaves it
                    // disabled. updateCacheIfNeeded derives its state the same way.
                    boolean parconEnable = false;
                    if (parconSettingResponse != null
                            && parconSettingResponse.getCustomUserData() != null
                            && parconSettingResponse.getCustomUserData().getParconDisabled() != null
                            && !parconSettingResponse.getCustomUserData().getParconDisabled().isEmpty()) {
                        // Unboxes the first element; a null there throws, which ends in onError.
                        parconEnable = parconSettingResponse.getCustomUserData().getParconDisabled().get(0) == false;
                    }
                    AccountInfoResponse accountInfoResponse = (AccountInfoResponse) mDeviceManagerInteractor
                            .getAccountInfo("VOD")
                            .toBlocking().first();
                    // An unsuccessful account response emits an empty tab list.
                    if (accountInfoResponse.isSuccess()) {
                        for (AccountInfoTab tab : accountInfoResponse.getTabs()) {
                            /* check each tab,
                             1. If tab is "DYNAMIC" process the folders names with API GetVODFolderList
                                to get the sub folders
                             2. Check folders in current tab for "parconhide" if true save the folderID
                             3. if tab has parconhide true and par con enable is true don't show the folder
                             4. return sub folders and other folders as tabs
                            */
                            if (tab.getTab().equals("DYNAMIC")) {
                                // A DYNAMIC tab is replaced by one new DYNAMIC tab per subfolder
                                // of each of its folders, in server order. A folder with
                                // subfolders Action and Drama yields two tabs titled Action and
                                // Drama, each holding a single folder with the parent's vendor.
                                // These tabs are neither parental-filtered nor added to the hidden
                                // map.
                                for (AccountInfoFolder folder: tab.getFolders()) {
                                    VodFolderListResponse folderListResponse = (VodFolderListResponse) mService
                                            .getVodFolderList(folder.getMvid(), folder.getFolderID())
                                            .toBlocking().first();
                                    // A failed subfolder request adds no tabs for that folder and
                                    // moves on to the next one.
                                    if (folderListResponse.isSuccess()) {
                                        for (VodFolder vodFolder: folderListResponse.folder_list){
                                            AccountInfoFolder aInfoFolder = new AccountInfoFolder();
                                            aInfoFolder.setMvid(folder.getMvid());
                                            aInfoFolder.setFolderID(vodFolder.id);
                                            aInfoFolder.setTitle(vodFolder.name);

                                            List<AccountInfoFolder> folders = new ArrayList<>();
                                            folders.add(aInfoFolder);
                                            AccountInfoTab aInfoTab = new AccountInfoTab();
                                            aInfoTab.setTitle(vodFolder.name);
                                            aInfoTab.setTab("DYNAMIC");
                                            aInfoTab.setFolders(folders);

                                            tabs.add(aInfoTab);
                                        }
                                    }
                                }
                            } else {
                                // Folder flags are read only inside tabs that carry the tab-level
                                // flag. The folder flag is a string matched case-insensitively, so
                                // "TRUE" counts.
                                if(tab.getParconHide()) {
                                    for (AccountInfoFolder folder: tab.getFolders()) {
                                        if(folder.getParconHide().equalsIgnoreCase("true")) {
                                            // Recorded whether or not parental control is on, so
                                            // getFolderContent filters these folders in both
                                            // cases. getTabContent skips its filter for tabs that
                                            // carry the flag.
                                            mParconHideFolders.put(folder.getFolderID(),true);
                                        }
                                    }
                                }
                                // With parental control enabled, the whole flagged tab is dropped.
                                // Its folders were already recorded above, which is why the
                                // recording comes first.
                                if (parconEnable && tab.getParconHide()) {
                                    /* get all the folder which has Par con hide set to true and discard the tab */
                                    /* Tab Par con hide will have always true if folder Par con hide is true */
                                    continue;
                                }
                                // Other tabs keep the order of the account response, with DYNAMIC
                                // expansions in their place.
                                tabs.add(tab);
                            }
                        }
                    }
                    subscriber.onNext(tabs);
                } catch (Exception ex) {
                    Log.d(TAG, " getVodTabs error: " + ex.toString());
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the Folder Content based on the Folder ID
     *
     * @param vendorID vendor ID
     * @param folder VodFolder
     * @param sort sort order of the request, e.g. "releaseDate"
     * @return VodFolderContentResult
     */
    public Observable<VodFolderContentResult> getFolderMediaList(final String vendorID, final VodFolder folder, final String sort) {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                boolean hasData = false;
                VodFolderContentResult result = new VodFolderContentResult();
                result.folder = folder;
                result.vendorId = vendorID;
                // Only this first result sets containsMediaOnly; the append results created in the
                // loop do not.
                result.containsMediaOnly = true;

                try {
                    /* got the folder media list */
                    VodFolderMediaListResponse folderMediaListResponse = (VodFolderMediaListResponse)
                            mService.getVodFolderMediaList(vendorID, folder.id.replaceAll(" ", "*"), "series",
                                    sort, null, null).toBlocking().first();
                    // Each page is emitted as its own result. The first has the default result
                    // type and later ones are TYPE_APPEND, so a subscriber appends pages in order.
                    // A page that fails ends the loop without an error.
                    while (folderMediaListResponse.isSuccess()) {

                        // Prices are fetched per page. An empty page makes no price request and is
                        // mapped with no price.
                        Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID,
                                                                                    folderMediaListResponse.getVodMedia());
                        result.mediaList = mapVodMediaList(vendorID, folder.id,
                                                    folderMediaListResponse.getVodMedia(),
                                                    vodMediaPrices);

                        ResultsInfo resultsInfo = folderMediaListResponse.getResultsInfo();
                        // Copied from the page so the subscriber knows whether another append will
                        // follow.
                        result.mediaListHasMore = resultsInfo.hasMore();
                        hasData = true;
                        subscriber.onNext(result);
                        // A new object after each emission keeps the emitted one from being
                        // changed by the next page.
                        result = new VodFolderContentResult();
                        result.resultType = VodFolderContentResult.TYPE_APPEND;
                        result.vendorId = vendorID;
                        result.folder = folder;

                        /* check to get more data for the given folder */
                        if (resultsInfo.hasMore()) {
                            // The next offset is index plus count, so a page at index 0 with count
                            // 30 asks for offset 30 next. Null is passed for the count on these
                            // follow-up requests.
                            folderMediaListResponse = (VodFolderMediaListResponse)
                                    mService.getVodFolderMediaList(vendorID, folder.id.replaceAll(" ", "*"), "series",
                                            sort,
                                            resultsInfo.getIndex() + resultsInfo.getCount(),
                                            null)
                                            .toBlocking().first();
                        } else {
                            break;
                        }
                    }

                    // When the first page fails, the result built before the loop is emitted with
                    // no media list set here, so the subscriber still gets one item.
                    if (!hasData) {
                        // nothing was emitted, emit the empty result
                        subscriber.onNext(result);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " getFolderMediaList error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the SubFolder list  if any based on the Folder ID
     *
     * @param vendorID vendor ID
     * @param folder VodFolder
     * @return VodFolderContentResult
     */
    public Observable<VodFolderContentResult> getSubFolderList(final String vendorID, final VodFolder folder) {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                VodFolderContentResult result = new VodFolderContentResult();
                result.folder = folder;
                result.vendorId = vendorID;
    
                try {
                    VodFolderListResponse folderListResponse = (VodFolderListResponse) mService
                            .getVodFolderList(vendorID, folder.id)
                            .toBlocking().first();
                    // Subfolders are copied and sorted by name but not filtered by the
                    // parental-hidden map, unlike in getFolderContent. Without subfolders or on
                    // failure, folderList is left unset and the result is still emitted.
                    if (folderListResponse.isSuccess() && folderListResponse.folder_list.size() > 0) {
                        result.folderList = new ArrayList<>();
                        for (VodFolder subfolder : folderListResponse.folder_list) {
                            result.folderList.add(subfolder);
                        }
                        Collections.sort(result.folderList, FOLDER_COMPARATOR);
                    }
                    subscriber.onNext(result);
                } catch (Exception ex) {
                    Log.d(TAG, " getFolderMediaList error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the Folder Content based on the Folder ID
     *
     * @param vendorID vendor ID
     * @param folder VodFolder
     * @return VodFolderContentResult
     */
    public Observable<VodFolderContentResult> getFolderContent(final String vendorID, final VodFolder folder) {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                boolean hasData = false;
                VodFolderContentResult result = new VodFolderContentResult();
                result.folder = folder;
                result.vendorId = vendorID;

                try {
                    /* got the subfolder list if any */
                    VodFolderListResponse folderListResponse = (VodFolderListResponse) mService
                            .getVodFolderList(vendorID, folder.id)
                            .toBlocking().first();

                    // Both requests are made before the layout is decided: first the subfolder
                    // list, then the first 30 media sorted by releaseDate.
                    VodFolderMediaListResponse folderMediaListResponse = (VodFolderMediaListResponse)
                            mService.getVodFolderMediaList(vendorID,
                                                           folder.id.replaceAll(" ", "*"),
                                                           "series",
                                                           "releaseDate",
                                                           null, MEDIA_NMAX_DEFAULT)
                                    .toBlocking().first();

                    // Stays true when the subfolder request fails or returns none; the media are
                    // then paged as in getFolderMediaList.
                    boolean containsMediaOnly = true;
                    if (folderListResponse.isSuccess() &&    /* If response is succesful and folder list size greter they 0 */
                            folderListResponse.folder_list.size() > 0) {
                        result.folderList = new ArrayList<>();
                        for (VodFolder subfolder : folderListResponse.folder_list) {
                            /* if parconhide then don't show the folder */
                            if(mParconHideFolders.get(subfolder.id) == null) {
                                // Subfolders present in mParconHideFolders from the last
                                // getVodTabs call are left out. If all are hidden, folderList is
                                // empty but the subfolder layout is still used.
                                result.folderList.add(subfolder);
                            }
                        }

                        Collections.sort(result.folderList, FOLDER_COMPARATOR);
                        containsMediaOnly = false;
                    }

                    if (containsMediaOnly) {
                        // containsMediaOnly = true
                        // For this case, other folders don't have any data or more data to load.
                        result.containsMediaOnly = true;
                        // Same paging as getFolderMediaList, except that the sort is fixed to
                        // releaseDate and only the first request caps the count at 30.
                        while (folderMediaListResponse.isSuccess()) {
                            Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID,
                                                        folderMediaListResponse.getVodMedia());
                            result.mediaList = mapVodMediaList(vendorID, folder.id,
                                                        folderMediaListResponse.getVodMedia(),
                                                        vodMediaPrices);
                            ResultsInfo resultsInfo = folderMediaListResponse.getResultsInfo();
                            result.mediaListHasMore = resultsInfo.hasMore();
                            hasData = true;
                            subscriber.onNext(result);

                            result = new VodFolderContentResult();
                            result.resultType = VodFolderContentResult.TYPE_APPEND;
                            result.vendorId = vendorID;
                            result.folder = folder;

                            /* check to get more data for the given folder */
                            if (resultsInfo.hasMore()) {
                                folderMediaListResponse = (VodFolderMediaListResponse)
                                        mService.getVodFolderMediaList(vendorID, folder.id.replaceAll(" ", "*"), "series",
                                                "releaseDate",
                                                resultsInfo.getIndex() + resultsInfo.getCount(),
                                                null)
                                                .toBlocking().first();
                            } else {
                                break;
                            }
                        }
                    } else {
                        // containsMediaOnly = false
                        // For this case, sub folder items are first displayed.
                        // Then the first group's media/details are loaded, then display the 2nd group's items, etc
                        if (folderMediaListResponse.isSuccess() &&
                                folderMediaListResponse.getVodMedia().size() > 0) {
                            // The parent's own media come first, flagged hideFolderList, and only
                            // when that first page has at least one item. Only this one page of
                            // parent media is loaded in this layout.
                            Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID,
                                                                                        folderMediaListResponse.getVodMedia());
                            result.mediaList = mapVodMediaList(vendorID, folder.id,
                                                                folderMediaListResponse.getVodMedia(),
                                                                vodMediaPrices);
                            result.hideFolderList = true;
                            result.mediaListHasMore = folderMediaListResponse.getResultsInfo().hasMore();
                            hasData = true;
                            subscriber.onNext(result);
                        }

                        // Loop thru sub folders
                        List<VodFolder> folderList = new ArrayList<>();
                        // The loop reassigns result, so the sorted subfolders are copied out
                        // before it starts.
                        folderList.addAll(result.folderList);
                        for (VodFolder subFolder : folderList) {
                            result = new VodFolderContentResult();
                            result.folder = subFolder;
                            result.vendorId = vendorID;
                            // The first subfolder result keeps the default type when the parent
                            // emitted no media; every later one is TYPE_APPEND.
                            if (hasData) {
                                result.resultType = VodFolderContentResult.TYPE_APPEND;
                            }

                            // Two requests per subfolder: its own subfolders and its first 30
                            // media sorted by releaseDate. A folder with n subfolders therefore
                            // costs 2n + 2 requests before price lookups.
                            folderListResponse = (VodFolderListResponse) mService
                                    .getVodFolderList(vendorID, subFolder.id)
                                    .toBlocking().first();
                            folderMediaListResponse = (VodFolderMediaListResponse)
                                    mService.getVodFolderMediaList(vendorID,
                                                                    subFolder.id.replaceAll(" ", "*"),
                                                                    "series",
                                                                    "releaseDate",
                                                                    null, MEDIA_NMAX_DEFAULT)
                                            .toBlocking().first();

                            // Nested subfolders are filtered by the hidden map and sorted by name;
                            // on failure, folderList is left unset.
                            if (folderListResponse.isSuccess()) {
                                result.folderList = new ArrayList<>();
                                for (VodFolder entry : folderListResponse.folder_list) {
                                    if (mParconHideFolders.get(entry.id) == null) {
                                        result.folderList.add(entry);
                                    }
                                }
                                Collections.sort(result.folderList, FOLDER_COMPARATOR);
                            }

                            if (folderMediaListResponse.isSuccess()) {
                                Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID,
                                                    folderMediaListResponse.getVodMedia());
                                result.mediaList = mapVodMediaList(vendorID, folder.id,
                                                    folderMediaListResponse.getVodMedia(),
                                                    vodMediaPrices);
                                // Only one media page is loaded per subfolder here;
                                // mediaListHasMore tells the subscriber more exist.
                                if (folderMediaListResponse.getResultsInfo().hasMore()) {
                                    result.mediaListHasMore = true;
                                }
                            }

                            // Each subfolder emits a result even when both of its requests failed.
                            hasData = true;

                            subscriber.onNext(result);
                        }
                    }

                    // Reached when no page or subfolder produced a result. This happens when the
                    // first media page failed, or when every subfolder was hidden and the parent
                    // had no media; the last built result then goes out.
                    if (!hasData) {
                        // nothing was emitted, emit the empty result
                        subscriber.onNext(result);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " getFolderContent error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the Folder Content based on the Tab and Folder ID
     *
     * @param tabFolder AccountInfoTab
     * @return VodFolderContentResult
     */
    public Observable<VodFolderContentResult> getTabContent(final AccountInfoTab tabFolder) {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                boolean hasData = false;
                // IDs of a DYNAMIC tab's own configured folders. Those entries are later emitted
                // without a folder list, because their subfolders appear as separate entries.
                Map<String,AccountInfoFolder> dynamicFolders = new HashMap<String,AccountInfoFolder>();

                // A null folder list skips all work and emits one result with nothing set.
                List<AccountInfoFolder> folders = tabFolder.getFolders();
                Iterator<AccountInfoFolder> itr;
                AccountInfoFolder folder;
                VodFolderContentResult result = new VodFolderContentResult();
                Log.d(TAG, "getTabContent " + tabFolder);

                try {
                    if (folders != null) {

                        // For a DYNAMIC tab, the folder list becomes each configured folder
                        // followed by its visible subfolders sorted by name. A configured Genres
                        // folder with subfolders Drama and Action becomes Genres, Action, Drama,
                        // and each subfolder carries its parent's vendor.
                        if (tabFolder.getTab().equals("DYNAMIC")) {
                            List<AccountInfoFolder> tabContentFolders = new ArrayList<AccountInfoFolder>();
                            for (AccountInfoFolder dFolder : folders) {
                                tabContentFolders.add(dFolder);
                                /* insert into dynamic folder map the folder */
                                dynamicFolders.put(dFolder.getFolderID(),dFolder);
                                VodFolderListResponse folderListResponse = (VodFolderListResponse) mService
                                        .getVodFolderList(dFolder.getMvid(), dFolder.getFolderID())
                                        .toBlocking().first();
                                if (folderListResponse.isSuccess()) {
                                    // Sorts the response's own list in place before filtering.
                                    Collections.sort(folderListResponse.folder_list, FOLDER_COMPARATOR);
                                    for (VodFolder vodFolder : folderListResponse.folder_list) {
                                        if(mParconHideFolders.get(vodFolder.id) == null) {
                                            AccountInfoFolder newFolder = new AccountInfoFolder();
                                            newFolder.setTitle(vodFolder.name);
                                            newFolder.setMvid(dFolder.getMvid());
                                            newFolder.setFolderID(vodFolder.id);
                                            tabContentFolders.add(newFolder);
                                        }
                                    }
                                }
                            }
                            folders = tabContentFolders;
                        }

                        itr = folders.iterator();
                        while (itr.hasNext()) {
                            folder = itr.next();
                            // A VodFolder is rebuilt from the account folder's title and ID, so
                            // the subscriber sees the same shape as in getFolderContent.
                            result.folder = new VodFolder();
                            result.folder.name = folder.getTitle();
                            result.folder.id = folder.getFolderID();
                            result.vendorId = folder.getMvid();
                            Integer numOfMedia = null;

                            try {
                                // The poster count is the number of media requested: "12" asks for
                                // 12. Null or non-numeric text leaves numOfMedia null, and the
                                // request then passes null for the count.
                                numOfMedia = new Integer(
                                        Integer.parseInt(folder.getEndPosterCount()));
                            } catch (Exception ignore) {
                            }

                            // Three folder IDs are served from the cache instead of a folder
                            // request. The tab ID is matched as FAVOURITES, while
                            // updateCacheIfNeeded fetches the service list named FAVORITES.
                            if (folder.getFolderID().equals("FAVOURITES")) {
                                updateCacheIfNeeded(folder.getMvid(), false);
                                result.folderList = null;
                                // The cached list object itself is handed out, so later cache
                                // changes appear in it.
                                result.mediaList = mCacheFavoriteMedia;
                            } else if (folder.getFolderID().equals("BOOKMARKED")) {
                                updateCacheIfNeeded(folder.getMvid(), false);
                                // Built from the cache just refreshed, so the nested blocking call
                                // makes no request.
                                VodFolderContentResult mediaList = getBookmarkMediaList().toBlocking().first();
                                result.folderList = null;
                                result.mediaList = mediaList.mediaList;
                            } else if (folder.getFolderID().equals("PURCHASED")) {
                                updateCacheIfNeeded(folder.getMvid(), false);
                                // Purchased titles, except those for which isSVOD() is true, also
                                // read from the cache without a request.
                                VodFolderContentResult mediaList = getPurchasedMediaList().toBlocking().first();
                                result.folderList = null;
                                result.mediaList = mediaList.mediaList;
                            } else {
                                /* update the media cache, purchased/favorite/bookmark info */
                                updateCacheIfNeeded(folder.getMvid(), false);

                                VodFolderListResponse folderListResponse = (VodFolderListResponse) mService
                                        .getVodFolderList(folder.getMvid(), folder.getFolderID())
                                        .toBlocking().first();

                                // Configured folders of a DYNAMIC tab get no folder list, because
                                // their subfolders were added as entries of their own above.
                                if (dynamicFolders.containsKey(folder.getFolderID())) {
                                    result.folderList = null;
                                } else if (folderListResponse.isSuccess()) {
                                    // Add folder only if response was success and no Parconlock
                                    if(tabFolder.getParconHide()) {
                                        // A flagged non-DYNAMIC tab from getVodTabs is present
                                        // only when parental control was off during that call, and
                                        // here its subfolder list is used unfiltered. Other tabs
                                        // drop hidden subfolders.
                                        result.folderList = folderListResponse.folder_list;
                                    } else {
                                        result.folderList = new ArrayList<VodFolder>();
                                        for (VodFolder entry : folderListResponse.folder_list) {
                                            if (mParconHideFolders.get(entry.id) == null) {
                                                result.folderList.add(entry);
                                            }
                                        }
                                    }
                                    // Sorts by name; for a flagged tab this reorders the
                                    // response's list in place.
                                    Collections.sort(result.folderList, FOLDER_COMPARATOR);
                                }

                                // Unlike in getFolderContent, the sort and count come from the
                                // account folder's configuration.
                                VodFolderMediaListResponse folderMediaListResponse = (VodFolderMediaListResponse)
                                        mService.getVodFolderMediaList(folder.getMvid(),
                                                                        folder.getFolderID()
                                                                              .replaceAll(" ", "*"),
                                                                        "series",
                                                                        folder.getSort(),
                                                                        null, numOfMedia)
                                                .toBlocking().first();
                                if (folderMediaListResponse.isSuccess()) {
                                    Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(folder.getMvid(),
                                                            folderMediaListResponse.getVodMedia());
                                    result.mediaList = mapVodMediaList(folder.getMvid(),
                                                            folder.getFolderID(),
                                                            folderMediaListResponse.getVodMedia(),
                                                            vodMediaPrices);
                                    if (folderMediaListResponse.getResultsInfo().hasMore()) {
                                        result.mediaListHasMore = true;
                                    }
                                }
                            }

                            /* skip empty results */
                            if (!result.isEmpty()) {
                                hasData = true;
                                subscriber.onNext(result);
                                // After an emission, a fresh TYPE_APPEND result is started. When
                                // isEmpty() holds, the same object is reused for the next folder
                                // instead.
                                result = new VodFolderContentResult();
                                result.resultType = VodFolderContentResult.TYPE_APPEND;
                            }
                        }
                    }

                    // If nothing was emitted, the last result goes out, so the subscriber still
                    // receives one item.
                    if (!hasData) {
                        // nothing was emitted, emit the empty result
                        subscriber.onNext(result);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " getTabContent error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * create user media list from vod media list
     *
     * @param vendorID media folder vendor id
     * @param folderID media folder id
     * @param mediaList list of VodMedia needs to be maped to UserMediaInfo
     * @param mediaPrices map of MediaPrice for the list of media, may be null
     * @return list of UserMediaInfo user media class instance
     */
    private List<UserMediaInfo> mapVodMediaList(
            String vendorID, String folderID,
            List<VodMedia> mediaList, Map<String, MediaPrice> mediaPrices) {

        // Keeps input order, with one output per input. With no price map every entry gets no
        // price; with a map, media whose ID has no entry also get none. An empty input returns an
        // empty list, and a null input throws in the for-each.
        List<UserMediaInfo> userMediaList = new ArrayList<>();
        for (VodMedia vodMedia : mediaList) {
            MediaPrice mediaPrice = (mediaPrices == null) ? null : mediaPrices.get(vodMedia.getId());
            userMediaList.add(mapVodMediaToUserMediaInfo(vendorID, folderID, vodMedia, mediaPrice));
        }

        return userMediaList;
    }

    /**
     * Method to create user media info from vod media info
     *
     * @param vendorID media folder vendor id
     * @param folderID media folder id
     * @param vodMedia single VodMedia needs to be maped to UserMediaInfo
     * @param mediaPrice media price for VodMedia
     * @return UserMediaInfo user media class instance
     */
    private UserMediaInfo mapVodMediaToUserMediaInfo(
            String vendorID, String folderID,
            VodMedia vodMedia, MediaPrice mediaPrice) {

        // An empty or null long description falls back to the short one, which may itself be null
        // or empty.
        String description = vodMedia.getLongDesc();
        if (description == null || description.isEmpty())
            description = vodMedia.getShortDesc();

        UserMediaInfo userMediaInfo = new UserMediaInfo();
        userMediaInfo.mediaID = vodMedia.getId();
        userMediaInfo.mediaType = UserMediaInfo.MediaType.VOD;
        userMediaInfo.title = vodMedia.getTitle();
        userMediaInfo.description = description;
        userMediaInfo.seriesID = vodMedia.getSeriesID();
        userMediaInfo.season = vodMedia.getSeason();
        userMediaInfo.episodeNum = vodMedia.getEpisodeNum();
        userMediaInfo.episodeName = vodMedia.getEpisodeName();
        userMediaInfo.posterID = vodMedia.getPosterID();
        userMediaInfo.actors = vodMedia.getActors();
        userMediaInfo.directors = vodMedia.getDirectors();
        userMediaInfo.rating = vodMedia.getRating();
        userMediaInfo.mediaFolder = folderID;
        userMediaInfo.mediaVendor = vendorID;
        // A missing year becomes -1, so null gives -1 and 2015 gives 2015.
        userMediaInfo.year = (vodMedia.getYear() == null) ? -1 : vodMedia.getYear().intValue();
        userMediaInfo.mediaDuration = vodMedia.getDuration();
        userMediaInfo.genres = vodMedia.getGenres();

        // With no price record, the purchase, price and subscription fields keep their defaults.
        if (mediaPrice != null) {
            userMediaInfo.isPurchased = mediaPrice.isPurchased;
            // Subscription-only media get no price, so mediaPrice keeps its default while
            // isSubscribed and the subscription name are still set.
            if (!mediaPrice.isSubscriptionOnly)
                userMediaInfo.mediaPrice = mediaPrice.price;
            userMediaInfo.isSubscribed = mediaPrice.isSubscribedToSvodProduct();
            userMediaInfo.mediaSubscriptionName = mediaPrice.getSubscriptionName();
        }

        return userMediaInfo;
    }

    /**
     * Update the local cache. The cache will be updated after a timeout period
     * is exceeded or upon an update by API call.
     *
     * @param vendorID vendor id
     * @param forceUpdate indicate a force update request
     */
    private void updateCacheIfNeeded(String vendorID, boolean forceUpdate) {

        // Every failure here is caught and logged, so callers go on with whatever the cache holds,
        // possibly only partly refreshed.
        try {
            /* check PARCON setting to see if it is changed. If so, the cache must be updated */
            CustomUserDataResponse parconSettingResponse = (CustomUserDataResponse)
                    mUserManagementInteractor.getParconStateAndRating()
                            .toBlocking().first();

            boolean newMParConState = false;
            if (parconSettingResponse != null
                    && parconSettingResponse.getCustomUserData() != null
                    && parconSettingResponse.getCustomUserData().getParconDisabled() != null
                    && !parconSettingResponse.getCustomUserData().getParconDisabled().isEmpty()) {
                newMParConState = parconSettingResponse.getCustomUserData().getParconDisabled().get(0) == false;
            }

            String newParconRatingLevel = null;
            if (parconSettingResponse != null
                    && parconSettingResponse.getCustomUserData() != null
                    && parconSettingResponse.getCustomUserData().getUserRating() != null
                    && !parconSettingResponse.getCustomUserData().getUserRating().isEmpty()) {
                // Only the first rating value counts.
                newParconRatingLevel = parconSettingResponse.getCustomUserData().getUserRating().get(0);
            }

            // A change in parental-control state since the last call forces a refresh, even inside
            // the five-minute window.
            if (mCacheParconEnabled != newMParConState) {
                mCacheParconEnabled = newMParConState;
                forceUpdate = true;
            }
            // A changed rating also forces a refresh. A null cached level always counts as
            // changed, so a response without any rating keeps the cached level null and forces a
            // refresh on every call.
            if (mCacheParentalRatingLevel == null
                    || !mCacheParentalRatingLevel.equals(newParconRatingLevel)) {
                mCacheParentalRatingLevel = newParconRatingLevel;
                forceUpdate = true;
            }

            List<String> mediaLst = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            // Stale means strictly more than 300 000 ms have passed: after a refresh at t = 0, a
            // call at t = 300 000 is skipped and one at t = 300 001 runs. The first call always
            // runs because the timestamp starts at 0.
            if (forceUpdate || (currentTime - mCacheUpdateTimestamp) > STALE_CACHE_DURATION_MS) {
                /* cache is stale */
                mCacheUpdateTimestamp = currentTime;

                /* update favorite cache */
                VodFolderMediaListResponse favoriteResponse = (VodFolderMediaListResponse)
                        mService.getVodSpecialList(
                                vendorID, "FAVORITES", null, null)
                                .toBlocking().first();
                // The timestamp is stamped before these requests, so a failure below is not
                // retried until the window passes or a refresh is forced. The first favorites page
                // replaces the cached list, later pages are appended, and the ID map is rebuilt
                // from the whole list. A failed first page keeps the old favorites.
                if (favoriteResponse.isSuccess()) {
                    Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID, favoriteResponse.getVodMedia());
                    List<UserMediaInfo> favoriteMedia = mapVodMediaList(vendorID, "FAVORITES", favoriteResponse.getVodMedia(), vodMediaPrices);
                    // clear and addAll are two separate steps, so a reader between them can see an
                    // empty list.
                    mCacheFavoriteMedia.clear();
                    mCacheFavoriteMedia.addAll(favoriteMedia);
                    while (favoriteResponse.isSuccess() && favoriteResponse.getResultsInfo().hasMore()) {
                        favoriteResponse = (VodFolderMediaListResponse)
                                mService.getVodSpecialList(
                                        vendorID, "FAVORITES", favoriteResponse.getResultsInfo().getIndex(), null)
                                        .toBlocking().first();
                        vodMediaPrices = getVodMediaPrices(vendorID, favoriteResponse.getVodMedia());
                        favoriteMedia = mapVodMediaList(vendorID, "FAVORITES", favoriteResponse.getVodMedia(), vodMediaPrices);
                        mCacheFavoriteMedia.addAll(favoriteMedia);
                    }
                    mCacheFavoriteMediaIds.clear();
                    for (UserMediaInfo userMedia : mCacheFavoriteMedia) {
                        mCacheFavoriteMediaIds.put(userMedia.getMediaID(), true);
                    }
                }

                /* update purchased cache */
                VodFolderMediaListResponse purchaseResponse = (VodFolderMediaListResponse)
                        mService.getVodPurchaseList(vendorID,
                                                    "ACTIVE",
                                                    true,
                                                    null,
                                                    null)
                                .toBlocking().first();
                // On success, the purchase list, bookmarks and purchase records are all replaced;
                // a failed first page keeps all three as they were.
                if (purchaseResponse.isSuccess()) {
                    Map<String, MediaPrice> vodMediaPrices = getVodMediaPrices(vendorID, purchaseResponse.getVodMedia());
                    List<UserMediaInfo> purchaseMedia = mapVodMediaList(vendorID, "PURCHASED", purchaseResponse.getVodMedia(), vodMediaPrices);
                    mCachePurchaseMedia.clear();
                    mCachePurchaseMedia.addAll(purchaseMedia);
                    mCacheBookmarks.clear();
                    mCachePurchases.clear();
                    // Collects this page's media IDs so bookmarks are requested for exactly the
                    // purchased titles on it.
                    for (VodMedia media : purchaseResponse.getVodMedia()) {
                        mediaLst.add(media.getId());
                        mCachePurchases.put(media.getId(), media.getPurchased());
                    }
                    VodBookmarkListResponse bookmarkResponse = (VodBookmarkListResponse)
                            mService.getBookmarks(vendorID, mediaLst)
                                .toBlocking().first();
                    if (bookmarkResponse.isSuccess()) {
                        for (VodMedia media : purchaseResponse.getVodMedia()) {
                            // The service value is treated as seconds, so 120 becomes 120 000 ms.
                            Long bookmarkMillis = (Long) bookmarkResponse.bookmarks.get(media.getId());
                            mCacheBookmarks.put(media.getId(), TimeUnit.SECONDS.toMillis(bookmarkMillis));
                        }
                    }

                    // Later pages append to the purchase list and records. mediaLst is cleared so
                    // each bookmark request covers only that page.
                    while (purchaseResponse.isSuccess() && purchaseResponse.getResultsInfo().hasMore()) {
                        purchaseResponse = (VodFolderMediaListResponse)
                                mService.getVodPurchaseList(vendorID, "ACTIVE", true,
                                        purchaseResponse.getResultsInfo().getIndex(), null)
                                        .toBlocking().first();
                        vodMediaPrices = getVodMediaPrices(vendorID, purchaseResponse.getVodMedia());
                        purchaseMedia = mapVodMediaList(vendorID, "PURCHASED", purchaseResponse.getVodMedia(), vodMediaPrices);
                        mCachePurchaseMedia.addAll(purchaseMedia);

                        mediaLst.clear();
                        for (VodMedia media : purchaseResponse.getVodMedia()) {
                            mediaLst.add(media.getId());
                            mCachePurchases.put(media.getId(), media.getPurchased());
                        }

                        bookmarkResponse = (VodBookmarkListResponse)
                                mService.getBookmarks(vendorID, mediaLst)
                                        .toBlocking().first();
                        if (bookmarkResponse.isSuccess()) {
                            for (VodMedia media : purchaseResponse.getVodMedia()) {
                                Long bookmarkSeconds = (Long) bookmarkResponse.bookmarks.get(media.getId());
                                mCacheBookmarks.put(media.getId(),
                                        (bookmarkSeconds == null) ? null : TimeUnit.SECONDS.toMillis(bookmarkSeconds));
                                mCachePurchases.put(media.getId(), media.getPurchased());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The log text names favorites, but failures in the purchase and bookmark steps land
            // here too.
            Log.d(TAG,"getVodFavorites exception: " + ex.toString());
        }
    }

    /**
     * Get the bookmarked media list
     *
     * @return list of bookmarked user media
     */
    public Observable<VodFolderContentResult> getBookmarkMediaList() {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                VodFolderContentResult result = new VodFolderContentResult();
                result.folderList = null;
                result.mediaList = new ArrayList<UserMediaInfo>();
                try {
                    // Reads only the cache; getTabContent refreshes it before calling this.
                    for (UserMediaInfo userMediaInfo : mCachePurchaseMedia) {
                        Long bookmarkMillis = mCacheBookmarks.get(userMediaInfo.getMediaID());
                        // Entries with no bookmark or a bookmark of 0 are skipped, so unstarted
                        // titles stay out.
                        if (bookmarkMillis != null && bookmarkMillis > 0) {
                            // Integer percentage of the bookmark over the duration in
                            // milliseconds: 2 700 000 ms into a 3 600 s title gives 75. A zero
                            // duration makes the long division throw, which ends in onError.
                            long playbackPercentage = 100 * bookmarkMillis
                                    / TimeUnit.SECONDS.toMillis(userMediaInfo.mediaDuration);
                            if (playbackPercentage < MAX_PLAYBACK_PERCENTAGE_VIEWED) {
                                result.mediaList.add(userMediaInfo);
                            }
                        }
                    }

                    subscriber.onNext(result);
                } catch (Exception ex) {
                    Log.d(TAG, " getBookmarkMediaList error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Get purchased, buy to own, media list
     *
     * @return list of purchased user media
     */
    public Observable<VodFolderContentResult> getPurchasedMediaList() {

        return Observable.create(new Observable.OnSubscribe<VodFolderContentResult>() {
            @Override
            public void call(Subscriber<? super VodFolderContentResult> subscriber) {

                VodFolderContentResult result = new VodFolderContentResult();
                result.folderList =  null;
                result.mediaList = new ArrayList<UserMediaInfo>();

                try {
                    // Purchased entries for which isSVOD() is true are left out. Like the bookmark
                    // list, this reads only the cache.
                    for (UserMediaInfo userMediaInfo : mCachePurchaseMedia) {
                        if (!userMediaInfo.isSVOD()) {
                            result.mediaList.add(userMediaInfo);
                        }
                    }

                    subscriber.onNext(result);
                } catch (Exception ex) {
                    Log.d(TAG, " getPurchasedMediaList error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * check if a media is favorite
     * @param mediaId vod media ID
     * @return true if a media is favorite, false otherwise.
     */
    public boolean isFavorite(String mediaId) {

        // This reads only the cache, so it returns false until a refresh has filled it (the browse,
        // details and home paths refresh it).
        return mCacheFavoriteMediaIds.containsKey(mediaId);
    }

    /**
     * Gets the media bookmark value
     * @param mediaId vod media ID
     * @return last playback position in milli seconds, otherwise 0
     */
    public long getBookmark(String mediaId) {

        Long bookmarkValue = mCacheBookmarks.get(mediaId);
        // A media with no entry, or with a null entry, yields 0.
        return  (bookmarkValue == null) ? 0 : bookmarkValue.longValue();
    }

    /**
     * Gets the watched % value
     * @return percent watched value
     */
    public int getWatchedPercentage(UserMediaInfo userMedia) {

        long watchedTime = getBookmark(userMedia.mediaID);
        // Truncating integer percentage: 1 800 000 ms of a 3 600 s title gives 50. Nothing caps
        // the result at 100, and a zero duration throws.
        int percentWatched = (int) (watchedTime * 100 / TimeUnit.SECONDS.toMillis(userMedia.mediaDuration));
        // Any started title shows at least 1%: 30 000 ms of a 7 200 s title computes as 0 and is
        // raised to 1.
        if (percentWatched == 0 && watchedTime != 0) {
            percentWatched = 1;
        }

        return percentWatched;
    }

    /**
     * Helper API to get the price information for a list of media IDs
     * @param vendorID vendor id
     * @param vodList set of VodMedia
     * @return Map<String,MediaPrice>
     */
    private Map<String, MediaPrice> getVodMediaPrices(String vendorID,
                                                      List<VodMedia> vodList) {

        // Returns null both for an empty list, which makes no request, and for a failed lookup.
        // mapVodMediaList then maps every media without a price.
        Map<String, MediaPrice> mediaPrices = null;

        List<String> mediaIdLst = new ArrayList<>();
        for (VodMedia vodMedia : vodList) {
            mediaIdLst.add(vodMedia.getId());
        }

        if (!mediaIdLst.isEmpty()) {
            VodMediaPriceListResponse response = (VodMediaPriceListResponse)
                    mService.getMediaPrices(vendorID, mediaIdLst)
                            .toBlocking().first();
            if (response.isSuccess()) {
                mediaPrices = response.vodMediaPrices;
            }
        }

        return mediaPrices;
    }

    /**
     * Gets the price information for the set of media list
     */
    public Observable<List<UserMediaInfo>> getPricesForMediaList(String vendorID,
                                                                  List<UserMediaInfo> mediaList) {

        return Observable.create(new Observable.OnSubscribe<List<UserMediaInfo>>() {
            @Override
            public void call(Subscriber<? super List<UserMediaInfo>> subscriber) {

                try {
                    List<UserMediaInfo> mediaInfoLst = new ArrayList<>();
                    // Starts as an empty map; a successful lookup replaces it with the response's
                    // map.
                    Map<String, MediaPrice> vodMediaPrices = new HashMap<>();

                    // A null input emits an empty list.
                    if (mediaList != null) {
                        List<String> mediaIdLst = new ArrayList<>();
                        for (UserMediaInfo userMedia : mediaList) {
                            mediaIdLst.add(userMedia.mediaID);
                        }

                        VodMediaPriceListResponse mediaPriceListResponse = (VodMediaPriceListResponse)
                                mService.getMediaPrices(vendorID, mediaIdLst)
                                        .toBlocking().first();
                        if (mediaPriceListResponse.isSuccess()) {
                            vodMediaPrices = mediaPriceListResponse.vodMediaPrices;

                            // Updates the caller's own UserMediaInfo objects in place and returns
                            // them in the same order in a new list, so the original list also sees
                            // the prices.
                            for (UserMediaInfo userMedia : mediaList) {
                                MediaPrice mediaPrice = vodMediaPrices.get(userMedia.mediaID);
                                if (mediaPrice != null) {
                                    userMedia.isPurchased = mediaPrice.isPurchased;
                                    // As in mapVodMediaToUserMediaInfo, subscription-only media
                                    // keep their existing price.
                                    if (!mediaPrice.isSubscriptionOnly)
                                        userMedia.mediaPrice = mediaPrice.price;
                                    userMedia.isSubscribed = mediaPrice.isSubscribedToSvodProduct();
                                    userMedia.mediaSubscriptionName = mediaPrice.getSubscriptionName();
                                }

                                mediaInfoLst.add(userMedia);
                            }
                        } else {
                            // On a failed lookup, the input objects are returned unchanged rather
                            // than as an error.
                            mediaInfoLst.addAll(mediaList);
                            Log.d(TAG, "getPricesForMediaList status: " + mediaPriceListResponse.getStatus());
                        }
                    }

                    /* at last return the result based to listener */
                    subscriber.onNext(mediaInfoLst);
                } catch (Exception ex) {
                    Log.d(TAG, " getPricesForMediaList error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Helper method to get the series info for the given series ID
     *
     * @param seriesId series id of the user media series
     * @param allEpisodes fetch all series episodes
     * @return VodSeriesInfo
     */
    public Observable<VodSeriesInfo> getSeriesInfo(String seriesId, boolean allEpisodes) {

        return Observable.create(new Observable.OnSubscribe<VodSeriesInfo>() {
            @Override
            public void call(Subscriber<? super VodSeriesInfo> subscriber) {

                try {
                    VodSeriesInfo seriesInfo = new VodSeriesInfo();
                    Map<Integer, Integer> seasonYears = new HashMap<Integer, Integer>();
                    HashMap<String, MediaPrice> vodMediaPriceMap = new HashMap<>();
                    List<VodMedia> vodMediaEpisodes = new ArrayList<>();
                    List<UserMediaInfo> mediaEpisodes = new ArrayList<>();
                    VodFolderMediaListResponse folderMediaListResponse = null;

                    // The vendor comes from getVendorID, so the series is looked up under the
                    // vendor of whichever product that picks.
                    String vendorID = getVendorID();
                    // Full-episode requests pass null as the last argument; summary requests pass
                    // 264, the two field constants OR-ed together.
                    if (allEpisodes) {
                        folderMediaListResponse = (VodFolderMediaListResponse)
                                mService.getEpisodeList(vendorID, seriesId, null, null, null)
                                        .toBlocking().first();
                    } else {
                        folderMediaListResponse = (VodFolderMediaListResponse)
                                mService.getEpisodeList(vendorID, seriesId, null, null, (RELEASE_YEAR_FLDS | SEASON_INFO_FLDS))
                                        .toBlocking().first();
                    }

                    // Each successful page updates the summary. A failed page ends the loop, and
                    // the info gathered so far is emitted.
                    while (folderMediaListResponse.isSuccess()) {
                        List<String> mediaIdLst = new ArrayList<>();
                        if (allEpisodes) {
                            // all episodes so, startSeason and endSeason have to be computed
                            for (VodMedia vodMedia : folderMediaListResponse.getVodMedia()) {
                                if (seriesInfo.name == null)
                                    seriesInfo.name = vodMedia.getTitle();
                                // -1 marks an unset season number, so seasons seen as 2, 1, 3 give
                                // start 1 and end 3.
                                if (seriesInfo.startSeasonNumber == -1 ||
                                        seriesInfo.startSeasonNumber > vodMedia.getSeason()) {
                                    seriesInfo.startSeasonNumber = vodMedia.getSeason();
                                }

                                if (seriesInfo.endSeasonNumber == -1 ||
                                        seriesInfo.endSeasonNumber < vodMedia.getSeason()) {
                                    seriesInfo.endSeasonNumber = vodMedia.getSeason();
                                }
                                // One year per season, with the last episode seen for that season
                                // winning: season 1 episodes from 2010 then 2011 store 2011.
                                seasonYears.put(vodMedia.getSeason(), vodMedia.getYear());
                                mediaIdLst.add(vodMedia.getId());
                            }
                            // Only the full-episode mode collects episodes, so in summary mode
                            // seasonEpisodeListMap stays empty.
                            vodMediaEpisodes.addAll(folderMediaListResponse.getVodMedia());
                        } else {
                            for (VodMedia vodMedia : folderMediaListResponse.getVodMedia()) {
                                if (seriesInfo.name == null)
                                    seriesInfo.name = vodMedia.getTitle();
                                seasonYears.put(vodMedia.getSeason(), vodMedia.getYear());

                                // start season number
                                if (seriesInfo.startSeasonNumber == -1 ||
                                        seriesInfo.startSeasonNumber > vodMedia.getSeason()) {
                                    seriesInfo.startSeasonNumber = vodMedia.getSeason();
                                }

                                // end season number
                                if (seriesInfo.endSeasonNumber == -1 ||
                                        seriesInfo.endSeasonNumber < vodMedia.getSeason()) {
                                    seriesInfo.endSeasonNumber = vodMedia.getSeason();
                                }
                            }
                        }
                        ResultsInfo resultsInfo = folderMediaListResponse.getResultsInfo();
                        // Stops when the page reports nothing more. Otherwise the next offset is
                        // index plus count, so index 0 and count 50 give 50.
                        if (!resultsInfo.hasMore())
                            break;

                        if (allEpisodes) {
                            folderMediaListResponse = (VodFolderMediaListResponse)
                                    mService.getEpisodeList(vendorID, seriesId,
                                                            resultsInfo.getIndex() + resultsInfo.getCount(),
                                                            null, null)
                                            .toBlocking().first();
                        } else {
                            folderMediaListResponse = (VodFolderMediaListResponse)
                                    mService.getEpisodeList(vendorID,seriesId,
                                                            resultsInfo.getIndex() + resultsInfo.getCount(),
                                                            null, (RELEASE_YEAR_FLDS | SEASON_INFO_FLDS))
                                            .toBlocking().first();
                        }
                    }

                    // The price map is empty, so episodes carry no price or purchase info: the
                    // series page reads them with getPricesForMediaList.
                    mediaEpisodes.addAll(mapVodMediaList(getVendorID(), null , vodMediaEpisodes, vodMediaPriceMap));
                    // create series mapping between season and episodes in that season
                    for (UserMediaInfo media: mediaEpisodes) {
                        // Episodes are grouped by season number in the order received; a season's
                        // list is created on first use.
                        List<UserMediaInfo> episodes = seriesInfo.seasonEpisodeListMap.get(media.season);
                        if (episodes==null) {
                            episodes = new ArrayList<>();
                            seriesInfo.seasonEpisodeListMap.put(media.season, episodes);
                        }
                        episodes.add(media);
                    }

                    // add summary info
                    seriesInfo.numOfSeason = seasonYears.size();
                    // The season count is the number of distinct seasons seen, so seasons 1, 1, 2
                    // give 2.
                    for (Map.Entry<Integer,Integer> entry : seasonYears.entrySet()) {
                        // 0 marks an unset year, so season years {1: 2010, 2: 2012} give start
                        // 2010 and end 2012.
                        if (seriesInfo.startYear == 0 || entry.getValue() < seriesInfo.startYear) {
                            seriesInfo.startYear = entry.getValue();
                        }
                        if (seriesInfo.endYear == 0 || entry.getValue() > seriesInfo.endYear) {
                            seriesInfo.endYear = entry.getValue();
                        }
                    }
                    subscriber.onNext(seriesInfo);
                } catch (Exception ex) {
                    Log.d(TAG, " getSeriesInfo error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the media trailer URL from the the media ID.
     *
     * @param vendorId vendor id
     * @param mediaId  vod media id
     *
     * @return asynch result observable
     */
    public Observable<VodPlayUrl> getVodTrailer(String vendorId, String mediaId) {

        return Observable.create(new Observable.OnSubscribe<VodPlayUrl>() {
            @Override
            public void call(Subscriber<? super VodPlayUrl> subscriber) {

                try {
                    VodPlayUrl vodPlayUrl = null;
                    try {
                        VodGetMediaResponse response = (VodGetMediaResponse)
                                mService.getTrailerUrl(vendorId, mediaId).toBlocking().first();
                        if (response.isSuccess()) {
                            VodPlayMedia vodMedia = response.getVodMedia();
                            /* protocol selection based on the priority list */
                            boolean foundTrailer = false;
                            // Priorities are tried in order, and for each one the URL list is
                            // scanned for a matching container whose protocol starts with http,
                            // which also covers https. With a DASH https URL listed after an
                            // UNKNOWN http URL, the DASH one wins because DASH is checked first.
                            for (int j = 0; j < PLAYBACK_TYPE_PRIORITY.length && !foundTrailer; j++) {
                                for (VodPlayUrl url : vodMedia.getVodTrailerUrlList()) {
                                    // Lowercased so HTTP or HTTPS in any case passes the prefix
                                    // test.
                                    String protocol = url.protocol.toLowerCase();
                                    if (PLAYBACK_TYPE_PRIORITY[j].equalsIgnoreCase(url.container)
                                            && protocol.startsWith("http")) {
                                        foundTrailer = true;
                                        vodPlayUrl = url;
                                        break;
                                    }
                                }
                            }
                        }
                        // Emits null when the response failed or no URL matched either priority.
                        subscriber.onNext(vodPlayUrl);
                    } catch (Exception ex) {
                        Log.d(TAG, " getVodPlayUrl error: " + ex.toString());

                        // Errors go to onError from the inner catch; the outer finally then calls
                        // onCompleted on every path.
                        subscriber.onError(ex);
                    }
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gets the media playback URL from the the media ID.
     *
     * @param vendorId vendor id
     * @param mediaId  vod media id
     *
     * @return asynch result observable
     */
    public Observable<VodPlayUrl> getVodPlayUrl(String vendorId, String mediaId) {

        return Observable.create(new Observable.OnSubscribe<VodPlayUrl>() {
            @Override
            public void call(Subscriber<? super VodPlayUrl> subscriber) {

                try {
                    VodPlayUrl vodPlayUrl = null;
                    try {
                        VodGetMediaResponse response = (VodGetMediaResponse)
                                mService.getPlayUrl(vendorId, mediaId).toBlocking().first();
                        if (response.isSuccess()) {
                            VodPlayMedia vodMedia = response.getVodMedia();
                            /* protocol selection based on the priority list */
                            boolean foundPlayUrl = false;
                            // Same selection as getVodTrailer, applied to the play URL list.
                            for (int j = 0; j < PLAYBACK_TYPE_PRIORITY.length && !foundPlayUrl; j++) {
                                for (VodPlayUrl url : vodMedia.getVodPlayUrlList()) {
                                    String protocol = url.protocol.toLowerCase();
                                    if (PLAYBACK_TYPE_PRIORITY[j].equalsIgnoreCase(url.container)
                                            && protocol.startsWith("http")) {
                                        foundPlayUrl = true;
                                        vodPlayUrl = url;
                                        break;
                                    }
                                }
                            }
                        }
                        // Null here means the response failed or no play URL matched.
                        subscriber.onNext(vodPlayUrl);
                    } catch (Exception ex) {
                        Log.d(TAG, " getVodPlayUrl error: " + ex.toString());

                        subscriber.onError(ex);
                    }
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Create a lease.
     *
     * @param vendorId vendor id
     * @param mediaId  vod media id
     * @param action   Play or trailer play
     * @param policy   Device policy
     *
     * @return MediaLeaseResponse media lease instance
     */
    public Observable<MediaLeaseResponse> createMediaLease(String vendorId, String mediaId,
                                                           String action, String policy) {

        return Observable.create(new Observable.OnSubscribe<MediaLeaseResponse>() {
            @Override
            public void call(Subscriber<? super MediaLeaseResponse> subscriber) {

                try {
                    MediaLeaseResponse response = (MediaLeaseResponse)
                            mService.createLease(vendorId, mediaId, action, policy)
                                    .toBlocking().first();
                    // An unsuccessful lease response is turned into an APIException on onError, so
                    // onNext only ever carries successful leases.
                    if (response.isSuccess()) {
                        subscriber.onNext(response);
                    } else {
                        subscriber.onError(new APIException(response));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " getVodTrailer error: " + ex.toString());

                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Renew an existing lease.
     *
     * @param leaseId Lease id
     *
     * @return MediaLeaseResponse
     */
    public Observable<MediaLeaseResponse> renewMediaLease(String leaseId) {

        return Observable.create(new Observable.OnSubscribe<MediaLeaseResponse>() {
            @Override
            public void call(Subscriber<? super MediaLeaseResponse> subscriber) {

                try {
                    MediaLeaseResponse response = (MediaLeaseResponse)
                            mService.renewLease(leaseId).toBlocking().first();
                    // Same rule as createMediaLease: only a successful renewal reaches onNext.
                    if (response.isSuccess()) {
                        subscriber.onNext(response);
                    } else {
                        subscriber.onError(new APIException(response));
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " getVodTrailer error: " + ex.toString());

                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Cancel an existing lease.
     *
     * @param leaseId Lease id
     *
     * @return Observable<BaseResponse>
     */
    public Observable<BaseResponse> cancelMediaLease(String leaseId) {

        return Observable.create(new Observable.OnSubscribe<BaseResponse>() {
            @Override
            public void call(Subscriber<? super BaseResponse> subscriber) {

                try {
                    BaseResponse response = (BaseResponse)
                            mService.cancelLease(leaseId)
                                    .toBlocking().first();
                    // Unlike create and renew, the response is emitted whether or not it
                    // succeeded, so the subscriber has to check it.
                    subscriber.onNext(response);
                } catch (Exception ex) {
                    Log.d(TAG, " getVodTrailer error: " + ex.toString());

                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Method to set bookmark for a specific vod purchase.
     *
     * @param vendorId vendor id
     * @param mediaId vod media id
     * @param bookmarkMillis bookmark at which playback action stopped
     *
     * @return Observable<Boolean>
     */
    public Observable<Boolean> setBookmark(String vendorId, String mediaId, long bookmarkMillis) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {

                try {
                    // The local bookmark is written first, so getBookmark and the bookmarked list
                    // reflect it even when no request is sent or the request fails.
                    mCacheBookmarks.put(mediaId, bookmarkMillis);

                    // The purchase record from the last refresh supplies the purchaseID. Media
                    // missing from it emit false with no request.
                    Purchased purchaseInfo = mCachePurchases.get(mediaId);
                    if (purchaseInfo != null) {
                        // Milliseconds are truncated to whole seconds for the service, so 90 500
                        // ms is sent as 90.
                        mService.setBookmark(vendorId, mediaId,
                                purchaseInfo.purchaseID,
                                TimeUnit.MILLISECONDS.toSeconds(bookmarkMillis))
                                .execute();
                        // true is emitted once execute returns, whatever its HTTP status.
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, " setBookmark error: " + ex.toString());

                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Purchase a media.
     *
     * @param vendorId vendor id
     * @param mediaId vod media id
     *
     * @return Observable<VodPurchaseMediaResponse>
     */
    public Observable<VodPurchaseMediaResponse> purchaseMedia(String vendorId, String mediaId) {

        return Observable.create(new Observable.OnSubscribe<VodPurchaseMediaResponse>() {
            @Override
            public void call(Subscriber<? super VodPurchaseMediaResponse> subscriber) {

                try {
                    // The stored account username and password are sent with the purchase request.
                    VodPurchaseMediaResponse purchaseMediaResponse = (VodPurchaseMediaResponse) mService
                            .purchaseMedia(vendorId,
                                    mediaId,
                                    mAccountAuthenticator.getUsername(),
                                    mAccountAuthenticator.getPassword())
                            .toBlocking().first();

                    // A forced refresh follows, whatever the response says. A new purchase then
                    // shows up in the purchased and bookmark lists and gains the purchase record
                    // that setBookmark needs.
                    updateCacheIfNeeded(vendorId, true);

                    // The response is emitted whether or not the purchase succeeded; subscribers
                    // check it.
                    subscriber.onNext(purchaseMediaResponse);
                } catch (Exception ex) {
                    Log.d(TAG, " purchaseMedia error: " + ex.toString());
                    ex.printStackTrace();
                    subscriber.onError(ex);
                } finally {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
