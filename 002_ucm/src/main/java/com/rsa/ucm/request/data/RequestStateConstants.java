package com.rsa.ucm.request.data;

/**
 * This class is used to hold the status of each Request
 */
public final class RequestStateConstants {
    /**
     * public static final int OPEN denoting the state of request
     */
    public static final int  OPEN                  = 1;
    /**
     * public static final int COMPLETE denoting the state of request
     */
    public static final int  COMPLETE              = 2;
    /**
     * public static final int CANCELLED denoting the state of request
     */
    public static final int  CANCELLED             = 3;
    /**
     * public static final int HISTORY denoting the state of request
     */
    public static final int  HISTORY               = 4;
    /**
     * public static final int ERROR denoting the state of request
     */
    public static final int  ERROR                 = 5;
    /**
     * public static final int REJECTED denoting the state of request
     */
    public static final int  REJECTED              = 6;
    /**
     * public static final int APPROVED denoting the state of request
     */
    public static final int  APPROVED              = 7;
    /**
     * public static final int DISTRIBUTED denoting the state of request
     */
    public static final int  DISTRIBUTED           = 8;
}
