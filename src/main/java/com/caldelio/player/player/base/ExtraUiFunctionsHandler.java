package com.caldelio.player.player.base;

/**
 * Marks a handler of screen-specific extra controls that a player fragment may build through
 * {@link FragmentBasePlayer#buildExtraUiFunctionsHandler()}; a fragment without any returns null.
 */
public interface ExtraUiFunctionsHandler {
}
