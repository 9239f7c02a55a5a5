package com.rentaria.elevate.mobile.utils.web;

import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.rentaria.elevate.mobile.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Missing art: an image view shows the plain placeholder while its image loads, and when there is none. */
@RunWith(RobolectricTestRunner.class)
public class PicassoImageLoaderTest {

    @Test
    public void imageViewsShowThePlaceholderUntilTheirImageArrives() {
        ImageView pending = new ImageView(App.get());
        App.get().getImageLoader().fetchImageFromURL("http://127.0.0.1:1/images/poster.png").into(pending);
        assertNotNull(pending.getDrawable());
        // No MSP known yet: the request has no image at all.
        ImageView missing = new ImageView(App.get());
        App.get().getImageLoader().fetchChannelIcon("ch-101").into(missing);
        assertNotNull(missing.getDrawable());
    }
}
