package com.rentaria.elevate.mobile.ui.media.search.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.activity.LiveDetailsActivity;
import com.rentaria.elevate.mobile.utils.PageId;

/**
 * The details page of a live or past programme found by a search: the live details page, logged
 * under the search page.
 */
public class SearchDetailsActivity extends LiveDetailsActivity {

    /**
     * Same extras and request code as LiveDetailsActivity, which reads them.
     */
    public static void startActivity(Activity activity, String mediaId, ProductSubType productSubType) {
        Intent intent = new Intent(activity, SearchDetailsActivity.class);
        intent.putExtra("MEDIA_DATA", mediaId);
        intent.putExtra("PRODUCT_SUB_TYPE", productSubType);
        activity.startActivityForResult(intent, 12341);
    }

    @Override
    public PageId getPage() {
        return PageId.Search;
    }
}
