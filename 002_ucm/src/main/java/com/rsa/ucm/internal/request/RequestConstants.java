package com.rsa.ucm.internal.request;

/**
 * This interface target the constants for request
 * 
 */
public interface RequestConstants {

    // ------- Request states.
    public static final int AVAILABLE = 0;
    /**
     * Request states are plain int codes from 0 to 4. Keep each value unique and unchanged.
     */
    public static final int OPEN = 1;
    public static final int COMPLETE = 2;
    public static final int CANCELLED = 3;
    public static final int HISTORY = 4;         
  
}
