package com.rentaria.elevate.mobile.ui.playback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.analytics.AnalyticsDataManager;
import com.rentaria.elevate.mobile.analytics.MetricDvrEvent;
import com.rentaria.elevate.mobile.analytics.MetricLiveTvEvent;
import com.rentaria.elevate.mobile.analytics.MetricVodEvent;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.logging.report.Log;
import com.rentaria.elevate.mobile.ui.CommonBaseActivity;
import com.rentaria.elevate.mobile.ui.dialogs.Dialogs;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.playback.tv.ChannelOptionsCallBack;
import com.rentaria.elevate.mobile.ui.playback.tv.FragmentTvPlayer;
import com.rentaria.elevate.mobile.ui.playback.tv.ProgramTransfer;
import com.rentaria.elevate.mobile.ui.playback.tv.catchup.CatchUpTvFragment;
import com.rentaria.elevate.mobile.ui.playback.tv.dvr.DvrFragment;
import com.rentaria.elevate.mobile.ui.playback.tv.restart.RestartTvFragment;
import com.rentaria.elevate.mobile.ui.playback.vod.VodFragment;
import com.caldelio.player.player.base.FragmentBasePlayer;

import javax.inject.Inject;

/**
 * Hosts a single player fragment in R.id.root under the tag "BaseTvPlayerFragment", chosen from
 * the product sub type and swapped when the user changes channel or restarts a programme.
 */
public class PlayerActivity extends CommonBaseActivity implements ChannelOptionsCallBack, ProgramTransfer {

    public static String METRIC_ADINSERT_WATCHED = "ADW";

    @Inject
    AnalyticsDataManager mAnalyticsDataManager;

    FragmentBasePlayer mFragmentBasePlayer;

    /**
     * Set when the activity leaves picture-in-picture mode. finish() then clears the task and
     * relaunches MainActivity instead of returning to the caller.
     */
    boolean mBackstackLost = false;

    /**
     * Captured on entering picture-in-picture and posted once as an ad-watched metric on leaving
     * it. Both values are then cleared, so each ad is reported only once.
     */
    private String adID = null;
    private String contentType = null;

    /**
     * Refuses playback while more than one display is attached and shows the mirroring dialog.
     * Otherwise it starts for result with request code 12341.
     */
    public static void startActivity(final Activity callingActivity, UserMediaInfo asset, ProductSubType productSubType, long offset) {
        if (moreDisplaysAttached(callingActivity)) {
            Dialogs.showMirroringNotAllowed(callingActivity);
        } else {
            Intent intent = new Intent(callingActivity, PlayerActivity.class);
            intent.putExtra("asset", asset);
            intent.putExtra("product_sub_type", productSubType);
            intent.putExtra("offset", offset);
            callingActivity.startActivityForResult(intent, 12341);
        }
    }

    /**
     * Trailers always play as VOD from offset 0. They carry the extra trailer_url extra.
     */
    public static void startActivityForTrailer(final Activity callingActivity, UserMediaInfo asset, VodPlayUrl vodPlayUrl) {
        if (moreDisplaysAttached(callingActivity)) {
            Dialogs.showMirroringNotAllowed(callingActivity);
        } else {
            Intent intent = new Intent(callingActivity, PlayerActivity.class);
            intent.putExtra("asset", asset);
            intent.putExtra("product_sub_type", ProductSubType.VOD);
            intent.putExtra("offset", (long) 0);
            intent.putExtra("trailer_url", vodPlayUrl);
            callingActivity.startActivityForResult(intent, 12341);
        }
    }

    /**
     * A missing DisplayManager counts as "more displays", so playback is refused rather than
     * allowed. For example, a phone screen alone gives 1 display and returns false; adding a
     * mirrored screen gives 2 and returns true.
     */
    private static boolean moreDisplaysAttached(Activity callingActivity) {
        boolean moreDisplays;
        DisplayManager dm = (DisplayManager) callingActivity.getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) {
            moreDisplays = true;
        } else {
            moreDisplays = dm.getDisplays().length > 1;
        }
        return moreDisplays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAG", "Player activity");
        setContentView(R.layout.activity_player);
        // Injection must come before the switch, because every branch posts through
        // mAnalyticsDataManager.
        App.get().getAppComponent().inject(this);
        // The intent must carry product_sub_type. A null value makes the switch throw.
        final ProductSubType productSubType = (ProductSubType) getIntent().getExtras().getSerializable("product_sub_type");

        final UserMediaInfo userMediaInfo = getIntent().getExtras().getParcelable("asset");

        switch (productSubType) {
            case NDVR:
                mFragmentBasePlayer = new DvrFragment();
                mAnalyticsDataManager.postDvrMetric(MetricDvrEvent.METRIC_DVR_PLAYBACK, userMediaInfo, 0, null, 0);
                break;
            case PLTV:
                mFragmentBasePlayer = new FragmentTvPlayer();
                mAnalyticsDataManager.postLiveTVMetric(MetricLiveTvEvent.METRIC_TV_TUNE, userMediaInfo, 0, null, 0);
                break;
            case CUTV:
                mFragmentBasePlayer = new CatchUpTvFragment();
                mAnalyticsDataManager.postCatchUpTVMetric(MetricLiveTvEvent.METRIC_TV_TUNE, userMediaInfo, 0, null, 0);
                break;
            case VOD:
                mFragmentBasePlayer = new VodFragment();
                mAnalyticsDataManager.postVodMetric(MetricVodEvent.METRIC_VOD_PLAYBACK, userMediaInfo, 0, null, 0);
                break;
            case RESTART_TV:
                mFragmentBasePlayer = new RestartTvFragment();
                mAnalyticsDataManager.postRestartTVMetric(MetricLiveTvEvent.METRIC_TV_TUNE, userMediaInfo, 0, null, 0);
                break;
        }
        // After recreation, the arguments come from the state saved in onSaveInstanceState. That
        // state holds only asset and product_sub_type, not offset or trailer_url.
        if (savedInstanceState == null) {
            mFragmentBasePlayer.setArguments(getIntent().getExtras());
        } else mFragmentBasePlayer.setArguments(savedInstanceState);
        // commitNow attaches the fragment synchronously. Later callbacks can then rely on
        // mFragmentBasePlayer being in place. Replacing under the same tag keeps one player in
        // R.id.root.
        getSupportFragmentManager().beginTransaction().replace(R.id.root, mFragmentBasePlayer, "BaseTvPlayerFragment").commitNow();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back, so a restored bundle looks like the launch
        // extras.
        outState.putParcelable("asset", getIntent().getParcelableExtra("asset"));
        outState.putSerializable("product_sub_type", getIntent().getSerializableExtra("product_sub_type"));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWatchChannelClicked(UserMediaInfo userMediaInfo) {
        // The new live player receives only the asset, with no sub type or offset.
        mFragmentBasePlayer = new FragmentTvPlayer();
        Bundle bundle = new Bundle();
        bundle.putParcelable("asset", userMediaInfo);
        mFragmentBasePlayer.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.root, mFragmentBasePlayer, "BaseTvPlayerFragment").commitNow();
    }

    @Override
    public void onRestartTvClicked(UserMediaInfo userMediaInfo) {
        mFragmentBasePlayer = new RestartTvFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("asset", userMediaInfo);
        mFragmentBasePlayer.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.root, mFragmentBasePlayer, "BaseTvPlayerFragment").commitNow();
    }

    @Override
    public void goNextProgram(UserMediaInfo userMediaInfo) {
        // Unlike goPreviousProgram, this keeps the current fragment and switches the stream in
        // place.
        mFragmentBasePlayer.updateStream(userMediaInfo);
        mFragmentBasePlayer.updateOSD(userMediaInfo);
        mFragmentBasePlayer.getUiHelper().getOsdHandler().toggleOsdVisibility();
        mAnalyticsDataManager.postLiveTVMetric(MetricLiveTvEvent.METRIC_MEDIA_AUTO_START, userMediaInfo, 0, null, 0);
    }

    @Override
    public void goPreviousProgram(UserMediaInfo userMediaInfo) {
        mFragmentBasePlayer = new FragmentTvPlayer();
        Bundle bundle = new Bundle();
        bundle.putParcelable("asset", userMediaInfo);
        mFragmentBasePlayer.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.root, mFragmentBasePlayer, "BaseTvPlayerFragment").commitNow();
        mAnalyticsDataManager.postLiveTVMetric(MetricLiveTvEvent.METRIC_MEDIA_AUTO_START, userMediaInfo, 0, null, 0);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            // While in picture-in-picture, the OSD and ad are hidden. The ad id and content type
            // are kept for reporting on exit.
            mFragmentBasePlayer.getUiHelper().getOsdHandler().hideOSD(true);
            mFragmentBasePlayer.getUiHelper().getAdHandler().hideAD();
            adID = mFragmentBasePlayer.getUiHelper().getAdHandler().getAdId();
            contentType = mFragmentBasePlayer.getContentType();
        } else {
            mBackstackLost = true;
            if (adID != null && contentType != null) {
                mAnalyticsDataManager.postAdInsertMetric(contentType, METRIC_ADINSERT_WATCHED, adID);
                contentType = null;
                adID = null;
            }
        }
    }

    @Override
    public void finish() {
        if (mBackstackLost) {
            // finishAndRemoveTask exists only from Lollipop on. On older versions only the restart
            // below runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            startActivity(Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class)));
        } else {
            super.finish();
        }

    }

}
