package com.rentaria.elevate.mobile.ui.playback.base.restart;

import com.caldelio.player.player.base.JumpButtonClickListener;
import com.caldelio.player.player.base.PlayerAdapter;

/**
 * Reads the position for a jump in a restarted programme from the player: milliseconds from the
 * start of the programme. The stream is still live, so the maximum is the part of it the player
 * holds so far (0 while the player does not know it).
 */
public class RestartTvJumpPositionReader implements JumpButtonClickListener.PositionReader {

    private final PlayerAdapter mPlayerAdapter;

    public RestartTvJumpPositionReader(PlayerAdapter playerAdapter) {
        mPlayerAdapter = playerAdapter;
    }

    @Override
    public int getCurrentPosition() {
        return (int) getCurrentPositionInMills();
    }

    @Override
    public long getCurrentPositionInMills() {
        return mPlayerAdapter.getRealPosition();
    }

    @Override
    public int getMaxPosition() {
        return (int) Math.max(0, mPlayerAdapter.getDuration());
    }

    @Override
    public int getMinPosition() {
        return 0;
    }
}
