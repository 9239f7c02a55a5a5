/*
 * Opens a DASH manifest served by a local StandInServer through ExoPlayerAdapter, then polls until
 * the player reports PLAYING, the callback records an error, or 20 seconds pass. The finally block
 * destroys the player and stops the server even when an assertion fails.
 */
package com.caldelio.player.player.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caldelio.player.player.AspectRatioSurfaceView;
import com.caldelio.player.player.State;
import com.caldelio.player.player.base.DefaultPlayerCallback;
import com.caldelio.player.player.base.PlayerAdapter;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.rentaria.elevate.stub.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player opens the stand-in's clear DASH stream and gets ready to play it. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerAdapterTest {

    @Test
    public void opensTheClearDashStreamAndPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer();
        String url = server.start(0) + "media/600s/vod/vod-1001/manifest.mpd";
        // A one-element array lets the anonymous callback store the error in a local that must
        // stay effectively final.
        final ExoPlayerError[] error = new ExoPlayerError[1];
        PlayerAdapter adapter = ExoPlayerAdapter.build(context, new AspectRatioSurfaceView(context),
                new SubtitleView(context), new DefaultPlayerCallback(null, null) {
                    @Override
                    public void onError(ExoPlayerError exoPlayerError) {
                        error[0] = exoPlayerError;
                    }
                });
        try {
            // -1: no seek, the stream's default position; no licence URL for a clear stream.
            adapter.open(url, "vod-1001", null, -1, 0, false, 0, false);
            long deadline = System.currentTimeMillis() + 20_000;
            // Stopping at the first recorded error keeps the test from waiting out the whole
            // deadline when it has already failed.
            while (adapter.getState() != State.PLAYING && error[0] == null && System.currentTimeMillis() < deadline) {
                // The player's thread waits on the (paused) Android clock, so time is moved on too.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // The real sleep gives the player's own threads time to run, because idleFor only
                // moves the main looper on.
                Thread.sleep(20);
            }
            assertNull(error[0]);
            assertEquals(State.PLAYING, adapter.getState());
            // 600,000 ms is the 600 s named in the stream's path.
            assertEquals(600_000L, adapter.getDuration());
        } finally {
            adapter.destroy();
            server.stop();
        }
    }
}
