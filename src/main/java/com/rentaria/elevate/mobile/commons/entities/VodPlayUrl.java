package com.rentaria.elevate.mobile.commons.entities;

import java.io.Serializable;

/**
 * A play or trailer URL of a VOD title. container is the stream format (DASH, ...), protocol the
 * transport (http, https, ...), encKeyId the content key id of an encrypted stream. Serializable
 * because a trailer URL travels in Intents and fragment arguments.
 */
public class VodPlayUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String container;
    public String protocol;
    public String encKeyId;
}
