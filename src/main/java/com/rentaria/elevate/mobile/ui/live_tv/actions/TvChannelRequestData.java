package com.rentaria.elevate.mobile.ui.live_tv.actions;

/**
 * Parameter of the use case that loads and stores the channel line-up. The line-up request takes
 * no arguments, so it carries none.
 */
public class TvChannelRequestData {
}
