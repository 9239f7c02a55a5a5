/*
 * Two callbacks that each receive the program to switch to: next or previous.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

public interface ProgramTransfer {
     void goNextProgram(UserMediaInfo asset);
     void goPreviousProgram(UserMediaInfo asset);
}
