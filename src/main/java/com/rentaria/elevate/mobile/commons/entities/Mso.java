package com.rentaria.elevate.mobile.commons.entities;

/**
 * An operator (multiple system operator) the user can sign in with, as the portal lists it.
 * authType SSO_SAML with an authUrl means the credentials go to that identity provider first.
 */
public class Mso {
    private String name;
    private String logoUrl;
    private String authType;
    private String authUrl;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthUrl() {
        return authUrl;
    }
}
