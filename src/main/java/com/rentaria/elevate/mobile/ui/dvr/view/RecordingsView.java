/*
 * View contract for recordings that adds no methods to View.
 */
package com.rentaria.elevate.mobile.ui.dvr.view;

import com.rentaria.elevate.mobile.core.view.View;

public interface RecordingsView extends View {
}
