package com.rentaria.elevate.mobile.ui.playback.options.model;

/**
 * One row of an options list: its title, the object it stands for (e.g. a track) and whether it
 * carries the check mark of the current choice.
 */
public class OptionWithCheckMark<T> {

    /**
     * Identifies the option among the others of its list, e.g. a track's internal id.
     */
    private final String mId;
    private final String mTitle;
    private final T mRefObject;
    private boolean mChecked;

    public OptionWithCheckMark(String id, String title, T refObject, boolean checked) {
        mId = id;
        mTitle = title;
        mRefObject = refObject;
        mChecked = checked;
    }

    public String getTitle() {
        return mTitle;
    }

    public T getRefObject() {
        return mRefObject;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
