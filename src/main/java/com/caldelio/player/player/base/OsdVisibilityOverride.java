package com.caldelio.player.player.base;

/**
 * Base for the OSD visibility rules of a screen: by default nothing blocks showing or hiding the
 * OSD; subclasses override the check they need and read their views through the view holder.
 */
public abstract class OsdVisibilityOverride<VH extends BasePlayerViewHolder> implements OsdHandler.VisibilityOverride {

    private final VH mViewHolder;

    public OsdVisibilityOverride(VH viewHolder) {
        mViewHolder = viewHolder;
    }

    public VH getViewHolder() {
        return mViewHolder;
    }

    @Override
    public boolean preventHideOsd() {
        return false;
    }

    @Override
    public boolean preventShowOsd() {
        return false;
    }
}
