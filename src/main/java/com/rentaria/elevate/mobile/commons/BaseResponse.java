package com.rentaria.elevate.mobile.commons;

/**
 * Common part of every portal and MSP answer: a status code (0 and 1 mean success), a message and
 * the server time in milliseconds. JSON keys: status, message, sysTime.
 */
public class BaseResponse {
    /**
     * Status given to an answer that could not be read.
     */
    private static final int STATUS_BAD_RESPONSE = -1;

    private int status;
    private String message;
    private long sysTime;

    /**
     * Marks the given response as unreadable and returns that same instance. Its other fields are
     * left as they are.
     */
    public static <T extends BaseResponse> T badResponse(T response) {
        response.setStatus(STATUS_BAD_RESPONSE);
        return response;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    /**
     * The same success statuses, 0 and 1, that the interactors accept by default.
     */
    public boolean isSuccess() {
        return status == 0 || status == 1;
    }
}
