/*
 * Fetches the live TV product list and turns it into a map that flags which product kinds the
 * subscriber can use. Each product is filtered to valid subscriptions, given a ProductSubType from
 * its subtype string, and then marks its kind in the map. As a side effect, NDVR products are
 * handed to DvrDataManager and media access products to VodDataManager. After the whole list has
 * been processed, the stream emits that single map instead of the products.
 */
package com.rentaria.elevate.mobile.mvp.interactor;

import com.rentaria.elevate.mobile.api.LiveTVService;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.ProductsResponse;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class AvailableProductInteractor extends BaseInteractor {

    private static String TAG = "AvailableProductInteractor";

    private final LiveTVService mService;

    /**
     * Field-injected after construction, so both managers are still null inside the constructor.
     */
    @Inject
    VodDataManager mVodDataManager;
    @Inject
    DvrDataManager mDvrDataManager;

    @Inject
    public AvailableProductInteractor(LiveTVService service) {
        mService = service;
    }


    public Observable<Map<ProductSubType, Boolean>> getAvailableProducts() {
        // One map per call, filled in as products stream past; its starting contents come from
        // ProductSubType.getProductsMap().
        Map<ProductSubType, Boolean> availableProducts = ProductSubType.getProductsMap();
        // Products pass only if they carry a subtype string or are of type MEDIA_ACCESS_PRODUCT,
        // and also have a subscription whose validity check succeeds; anything else leaves no mark
        // in the map.
        return mService.getAvailableProducts()
                .map(ProductsResponse::getProductList)
                .flatMapIterable(items -> items)
                .filter(product -> (product.getSubType() != null || product.getType().equals("MEDIA_ACCESS_PRODUCT")) && (product.getProductSubscribed() != null && product.getProductSubscribed().isProductSubscriptionValid()))
                .map(product -> {
                    product.setProductSubType(getProductSubType(product.getSubType()));
                    return product;
                })
                .map(product -> {
                    // Unknown subtypes arrive as UNDEFINED, which matches no case. Example: a
                    // MEDIA_ACCESS_PRODUCT without a subtype skips this switch and is recorded
                    // only as VOD below.
                    switch (product.getProductSubType()) {
                        case PLTV:
                            Log.d(TAG, "PLTV");
                            availableProducts.put(ProductSubType.PLTV, true);
                            break;
                        case CUTV:
                            Log.d(TAG, "CUTV");
                            availableProducts.put(ProductSubType.CUTV, true);
                            break;
                        case RESTART_TV:
                            Log.d(TAG, "RESTART");
                            availableProducts.put(ProductSubType.RESTART_TV, true);
                            break;
                        case NDVR:
                            Log.d(TAG, "NDVR");
                            availableProducts.put(ProductSubType.NDVR, true);
                            mDvrDataManager.setDvrProduct(product);
                            break;
                    }

                    // Checked independently of the subtype, so one product can flag both its
                    // subtype and VOD.
                    if (product.getType().equals("MEDIA_ACCESS_PRODUCT")) {
                        Log.d(TAG, "VOD");
                        availableProducts.put(ProductSubType.VOD, true);
                        mVodDataManager.addVodProduct(product);
                    }
                    // toList() below waits for the last product, so the map is emitted only after
                    // every put has run; the collected list itself is discarded.
                    return product;
                })
                .toList()
                .map(productSubTypeBooleanMap -> availableProducts);
    }

    /**
     * Maps the backend subtype string to the enum by exact, case-sensitive match; null or any
     * other string yields UNDEFINED, e.g. "ndvr" gives NDVR but "NDVR" gives UNDEFINED.
     */
    private ProductSubType getProductSubType(String subType) {
        ProductSubType productSubType = ProductSubType.UNDEFINED;
        if (subType != null) {
            switch (subType) {
                case "Elevate_PLTV":
                    productSubType = ProductSubType.PLTV;
                    break;
                case "Elevate_Catchup":
                    productSubType = ProductSubType.CUTV;
                    break;
                case "Elevate_Restart":
                    productSubType = ProductSubType.RESTART_TV;
                    break;
                case "ndvr":
                    productSubType = ProductSubType.NDVR;
                    break;
            }
        }
        return productSubType;
    }
}
