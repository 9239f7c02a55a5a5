/*
 * Splits a jump-button action into two phases on a shared progress handler. The preselect methods
 * switch off the handler's automatic progress and limit updates, then push the chosen position
 * through its skip-back update, either as an int or in milliseconds. executeJump(int) switches
 * both updates back on, so a preselect with no executeJump after it leaves automatic updates off.
 */
package com.rentaria.elevate.mobile.ui.playback.base;

import com.caldelio.player.player.base.BasePlayerViewHolder;
import com.caldelio.player.player.base.BaseProgressHandler;
import com.caldelio.player.player.base.FragmentBasePlayer;
import com.caldelio.player.player.base.JumpButtonClickListener;
import com.caldelio.player.player.base.OsdHandler;

public class JumpExecutor implements JumpButtonClickListener.JumpExecutor{

    private final FragmentBasePlayer basePlayer;
    private final BasePlayerViewHolder viewHolder;
    private final OsdHandler osdHandler;
    private final BaseProgressHandler progressHandler;

    public JumpExecutor(
            FragmentBasePlayer basePlayer,
            BasePlayerViewHolder viewHolder,
            OsdHandler osdHandler,
            BaseProgressHandler progressHandler) {
        this.basePlayer = basePlayer;
        this.viewHolder = viewHolder;
        this.osdHandler = osdHandler;
        this.progressHandler = progressHandler;
    }

    /**
     * Updates are switched off first, so the handler's periodic refresh cannot overwrite the
     * preselected position while the user is still choosing it.
     */
    public void preselectValue(int progress, int fromUser){
        progressHandler.setProgressUpdateEnabled(false);
        progressHandler.setLimitsUpdateEnabled(false);
        progressHandler.skipBackUpdateProgress(progress, fromUser);
    }

    /**
     * Millisecond variant, using the same freeze-then-update order with a long position.
     */
    public void preselectValueInMills(long progress, int fromUser){
        progressHandler.setProgressUpdateEnabled(false);
        progressHandler.setLimitsUpdateEnabled(false);
        progressHandler.skipBackUpdateProgressInMills(progress, fromUser);
    }

    @Override
    public void executeJump(int progress) {
        // Turns automatic progress and limit updates back on, undoing what either preselect method
        // switched off.
        progressHandler.setProgressUpdateEnabled(true);
        progressHandler.setLimitsUpdateEnabled(true);

    }

    @Override
    public void executeJumpInMills(long progress) {
    }
}
