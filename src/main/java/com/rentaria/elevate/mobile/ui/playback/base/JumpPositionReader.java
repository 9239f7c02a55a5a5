package com.rentaria.elevate.mobile.ui.playback.base;

import com.caldelio.player.player.base.JumpButtonClickListener;

/**
 * Reads the position for a jump from the player's bars: the pause-live bar (the multiple colour
 * seek bar) gives it in percent of its width, which is what the progress handlers' skip back
 * takes; the timeshift seeker gives it in milliseconds.
 */
public class JumpPositionReader implements JumpButtonClickListener.PositionReader {

    private final BaseViewHolder mViewHolder;

    public JumpPositionReader(BaseViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    @Override
    public int getCurrentPosition() {
        return mViewHolder.getSeekBarMultipleColor().getProgress();
    }

    @Override
    public long getCurrentPositionInMills() {
        return mViewHolder.getSeekerTSTVPL().getThumbValue();
    }

    @Override
    public int getMaxPosition() {
        return mViewHolder.getSeekBarMultipleColor().getMax();
    }

    @Override
    public int getMinPosition() {
        return 0;
    }
}
