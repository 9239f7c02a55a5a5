package com.caldelio.player.player.base;

/**
 * Toggles playback of a player fragment: pauses a playing stream and resumes a held one, through
 * the fragment so that its progress updates follow.
 */
public class PlayPauseClickListener {

    private final FragmentBasePlayer mPlayer;

    public PlayPauseClickListener(FragmentBasePlayer player) {
        mPlayer = player;
    }

    public void onClick() {
        if (mPlayer.getPlayerAdapter().isPlaying()) {
            mPlayer.pauseStream();
        } else {
            mPlayer.resumeStream();
        }
    }
}
