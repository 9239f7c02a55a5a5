package com.rentaria.elevate.mobile.commons;

/**
 * Analytics (AER) endpoint from the user properties: the base URL that analytics requests go to
 * and the X-MagicID header value sent with them.
 */
public class AerEndPoint {
    public String url;
    public String magicID;
}
