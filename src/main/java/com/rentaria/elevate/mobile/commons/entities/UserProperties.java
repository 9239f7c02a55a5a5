/*
 * A plain mutable holder for the signed-in user's operator settings: one private field per setting
 * with a getter and a setter, and no logic, parsing or validation of its own. The JSON adapter
 * fills it through the setters and the rest of the app reads it through the getters. Any setting
 * whose setter is never called keeps the field's initial value. The class does no synchronisation,
 * so filling it and reading it happen without locks.
 */
package com.rentaria.elevate.mobile.commons.entities;

import com.rentaria.elevate.mobile.commons.AerEndPoint;

import java.util.List;

/**
 * The operator's settings for the user, read from the MSP's user properties by
 * UserPropertiesTypeAdapter (which names the property of each value). Offsets and buffers are in
 * seconds, intervals as the server sends them. The PLTV offsets and the entitlement read intervals
 * are -1 when the server did not send them, which SharedPreferencesUtil treats as not valid; the
 * URLs are then null and the operator contact numbers empty.
 */
public class UserProperties {
    /**
     * The branding values stay the server's raw strings, and no colour or URL parsing happens
     * here. Each one is null until its setter runs.
     */
    private String mCompanyLogoURL;
    private String mBackgroundPosterURL;
    private String mBackgroundColor;
    private String mHeaderColor;
    private String mHighlightColor;
    /**
     * Null until set; no default version object is built here.
     */
    private AppVersion mAppVersion;

    /**
     * None of the service URLs or the endpoint object has an initial value. A reader has to handle
     * null for any of them that was never set.
     */
    private String mSkaletorUrl;
    private String mLicenseUrl;
    private String mNdvrUrl;
    private String mMussUrl;
    private AerEndPoint mAerEndPoint;

    /**
     * Null until set, unlike the int settings below, which always hold some number.
     */
    private PauseLiveTVBuffer mPauseLiveTVBuffer;
    /**
     * Starting at -1 instead of Java's default 0 lets a reader tell an interval that was never set
     * from one set to 0.
     */
    private int mReadInterval = -1;
    private int mMaxReadInterval = -1;
    /**
     * Unlike the two PLTV offsets, this offset has no sentinel. A missing value reads as 0,
     * exactly like an offset of 0 that was really sent.
     */
    private int mLiveOffset;
    private int mPlTvLiveOffset = -1;
    private int mPlTvHarmonicLiveOffset = -1;
    /**
     * Reads as false when the property was never set.
     */
    private boolean mEnableServerSideTSTVPlayURL;
    /**
     * Both EPG windows read as 0 minutes when never set, and nothing here checks that they are
     * positive.
     */
    private int mMaxEPGHistoryMinutes;
    private int mMaxEPGFutureMinutes;
    private HarmonicUrlMatching mHarmonicUrlMatchingPattern;
    private RestartPauseTime mRestartPauseTime;
    /**
     * Both lists are null, not empty, until set. The setters keep the caller's list object itself
     * and the getters hand that same object back, so a change made through any reference shows
     * through all of them.
     */
    private List<HomescreenLtvFolder> mHomescreenLtvFolders;
    private List<RatingGrouping> mParconGroups;

    /**
     * Has no initial value, so it is null when never set. The four strings after it start as empty
     * strings, but a setter called with null still replaces that with null.
     */
    private String mCplNetworkRestrictionMsg;
    private String mProviderName = "";
    private String mAccountSupport = "";
    private String mPhoneNumberChannelSubscribe = "";
    private String mPhoneNumberTechSupport = "";

    public String getCompanyLogoURL() {
        return mCompanyLogoURL;
    }

    public void setCompanyLogoURL(String companyLogoURL) {
        mCompanyLogoURL = companyLogoURL;
    }

    public String getBackgroundPosterURL() {
        return mBackgroundPosterURL;
    }

    public void setBackgroundPosterURL(String backgroundPosterURL) {
        mBackgroundPosterURL = backgroundPosterURL;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public String getHeaderColor() {
        return mHeaderColor;
    }

    public void setHeaderColor(String headerColor) {
        mHeaderColor = headerColor;
    }

    public String getHighlightColor() {
        return mHighlightColor;
    }

    public void setHighlightColor(String highlightColor) {
        mHighlightColor = highlightColor;
    }

    public AppVersion getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        mAppVersion = appVersion;
    }

    public String getSkaletorUrl() {
        return mSkaletorUrl;
    }

    public void setSkaletorUrl(String skaletorUrl) {
        mSkaletorUrl = skaletorUrl;
    }

    public String getLicenseUrl() {
        return mLicenseUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        mLicenseUrl = licenseUrl;
    }

    public String getNdvrUrl() {
        return mNdvrUrl;
    }

    public void setNdvrUrl(String ndvrUrl) {
        mNdvrUrl = ndvrUrl;
    }

    public String getMussUrl() {
        return mMussUrl;
    }

    public void setMussUrl(String mussUrl) {
        mMussUrl = mussUrl;
    }

    public AerEndPoint getAerEndPoint() {
        return mAerEndPoint;
    }

    public void setAerEndPoint(AerEndPoint aerEndPoint) {
        mAerEndPoint = aerEndPoint;
    }

    public PauseLiveTVBuffer getPauseLiveTVBuffer() {
        return mPauseLiveTVBuffer;
    }

    public void setPauseLiveTVBuffer(PauseLiveTVBuffer pauseLiveTVBuffer) {
        mPauseLiveTVBuffer = pauseLiveTVBuffer;
    }

    public int getReadInterval() {
        return mReadInterval;
    }

    public void setReadInterval(int readInterval) {
        mReadInterval = readInterval;
    }

    public int getMaxReadInterval() {
        return mMaxReadInterval;
    }

    public void setMaxReadInterval(int maxReadInterval) {
        mMaxReadInterval = maxReadInterval;
    }

    public int getLiveOffset() {
        return mLiveOffset;
    }

    public void setLiveOffset(int liveOffset) {
        mLiveOffset = liveOffset;
    }

    /**
     * Returns the stored number as is: -1 when never set, and no clamping, so any other negative
     * value set here comes back unchanged.
     */
    public int getPlTvLiveOffset() {
        return mPlTvLiveOffset;
    }

    public void setPlTvLiveOffset(int plTvLiveOffset) {
        mPlTvLiveOffset = plTvLiveOffset;
    }

    public int getPlTvHarmonicLiveOffset() {
        return mPlTvHarmonicLiveOffset;
    }

    public void setPlTvHarmonicLiveOffset(int plTvHarmonicLiveOffset) {
        mPlTvHarmonicLiveOffset = plTvHarmonicLiveOffset;
    }

    public boolean isEnableServerSideTSTVPlayURL() {
        return mEnableServerSideTSTVPlayURL;
    }

    public void setEnableServerSideTSTVPlayURL(boolean enableServerSideTSTVPlayURL) {
        mEnableServerSideTSTVPlayURL = enableServerSideTSTVPlayURL;
    }

    public int getMaxEPGHistoryMinutes() {
        return mMaxEPGHistoryMinutes;
    }

    public void setMaxEPGHistoryMinutes(int maxEPGHistoryMinutes) {
        mMaxEPGHistoryMinutes = maxEPGHistoryMinutes;
    }

    public int getMaxEPGFutureMinutes() {
        return mMaxEPGFutureMinutes;
    }

    public void setMaxEPGFutureMinutes(int maxEPGFutureMinutes) {
        mMaxEPGFutureMinutes = maxEPGFutureMinutes;
    }

    public HarmonicUrlMatching getHarmonicUrlMatchingPattern() {
        return mHarmonicUrlMatchingPattern;
    }

    public void setHarmonicUrlMatchingPattern(HarmonicUrlMatching harmonicUrlMatchingPattern) {
        mHarmonicUrlMatchingPattern = harmonicUrlMatchingPattern;
    }

    public RestartPauseTime getRestartPauseTime() {
        return mRestartPauseTime;
    }

    public void setRestartPauseTime(RestartPauseTime restartPauseTime) {
        mRestartPauseTime = restartPauseTime;
    }

    public List<HomescreenLtvFolder> getHomescreenLtvFolders() {
        return mHomescreenLtvFolders;
    }

    public void setHomescreenLtvFolders(List<HomescreenLtvFolder> homescreenLtvFolders) {
        mHomescreenLtvFolders = homescreenLtvFolders;
    }

    public List<RatingGrouping> getParconGroups() {
        return mParconGroups;
    }

    /**
     * Stores the reference; passing null returns the groups to their initial null state.
     */
    public void setParconGroups(List<RatingGrouping> parconGroups) {
        mParconGroups = parconGroups;
    }

    /**
     * The message shown when playback is refused outside the home network.
     */
    public String getCplNetworkRestrictionMsg() {
        return mCplNetworkRestrictionMsg;
    }

    public void setCplNetworkRestrictionMsg(String cplNetworkRestrictionMsg) {
        mCplNetworkRestrictionMsg = cplNetworkRestrictionMsg;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public void setProviderName(String providerName) {
        mProviderName = providerName;
    }

    public String getAccountSupport() {
        return mAccountSupport;
    }

    public void setAccountSupport(String accountSupport) {
        mAccountSupport = accountSupport;
    }

    public String getPhoneNumberChannelSubscribe() {
        return mPhoneNumberChannelSubscribe;
    }

    public void setPhoneNumberChannelSubscribe(String phoneNumberChannelSubscribe) {
        mPhoneNumberChannelSubscribe = phoneNumberChannelSubscribe;
    }

    public String getPhoneNumberTechSupport() {
        return mPhoneNumberTechSupport;
    }

    /**
     * As with the other contact strings, a null argument replaces the empty-string default.
     */
    public void setPhoneNumberTechSupport(String phoneNumberTechSupport) {
        mPhoneNumberTechSupport = phoneNumberTechSupport;
    }
}
