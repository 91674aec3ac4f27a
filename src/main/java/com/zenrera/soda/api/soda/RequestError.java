package com.zenrera.soda.api.soda;

/**
 * Data class holding information about an error that occurred during an API request.
 */

public class RequestError {
    /**
     * Separates failures reported by the API from network, throttling and unclassified failures.
     */
    public enum Type
    {
        APIERROR,       ///< The API responded with an error
        NETWORKERROR,   ///< A network error occurred
        THROTTLEERROR,  ///< The app was throttled by the server
        UNKNOWNERROR    ///< An unknown error occurred
    }

    private Type mType;
    private String mMessage;
    private String mErrorCode;
    private int mHttpStatusCode;

    public Type getType() { return mType; }
    public String getMessage() { return mMessage; }
    public String getErrorCode() { return mErrorCode; }
    public int getHttpStatusCode() { return mHttpStatusCode; }

    /**
     * The HTTP status is left at 0 here, so 0 means no status was recorded, not a real HTTP code.
     */
    public RequestError(Type type, String message, String errorCode)
    {
        mType = type;
        mMessage = message;
        mErrorCode = errorCode;
        mHttpStatusCode = 0;
    }

    /**
     * Use this form when a response arrived and its HTTP status is known.
     */
    public RequestError(Type type, String message, String errorCode, int httpStatusCode)
    {
        mType = type;
        mMessage = message;
        mErrorCode = errorCode;
        mHttpStatusCode = httpStatusCode;
    }
}
