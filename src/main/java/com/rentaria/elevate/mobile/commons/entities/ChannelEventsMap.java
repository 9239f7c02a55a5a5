package com.rentaria.elevate.mobile.commons.entities;

import java.util.HashMap;
import java.util.List;

/**
 * Events keyed by channel id, read and written by ChannelEventsMapTypeAdapter.
 */
public class ChannelEventsMap extends HashMap<String, List<TVEventDetails>> {
}
