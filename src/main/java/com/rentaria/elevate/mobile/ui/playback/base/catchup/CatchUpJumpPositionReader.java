package com.rentaria.elevate.mobile.ui.playback.base.catchup;

import com.caldelio.player.player.base.JumpButtonClickListener;
import com.caldelio.player.player.base.PlayerAdapter;

/**
 * Reads the position for a jump in a catch-up programme from the player: milliseconds from the
 * start of the stream, which starts with the programme. A duration the player does not know yet
 * gives a maximum of 0.
 */
public class CatchUpJumpPositionReader implements JumpButtonClickListener.PositionReader {

    private final PlayerAdapter mPlayerAdapter;

    public CatchUpJumpPositionReader(PlayerAdapter playerAdapter) {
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
