package com.rentaria.elevate.mobile.commons;

/**
 * MSP answer to a session login: the account and service domain ids and the session settings.
 */
public class LoginResponse extends BaseResponse {
    private String account_extid;
    private String service_domain_extid;
    private Config config;

    public String getAccount_extid() {
        return account_extid;
    }

    public String getService_domain_extid() {
        return service_domain_extid;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Session settings; the idle time is given in seconds, as text.
     */
    public static class Config {
        private String timeToIdleSeconds;

        public String getTimeToIdleSeconds() {
            return timeToIdleSeconds;
        }
    }
}
