/*
 * Parameter keys that the report classes pass to getParameterValue to read a token request
 * report's completed-on period, security domain and identity source.
 */
package com.rsa.ucm.internal.report;

/**
 * UCM Report Constants
 */
public final class UCMReportConstants {
    
    // //////////////////////////////////////////////////////////////////////////////////
    // Token Request Report Constants. //
    // //////////////////////////////////////////////////////////////////////////////////
    public final static String REQUEST_ID = "REQUEST_ID";
    public final static String COMPLETED_ON = "COMPLETED_ON";
    public final static String DOMAIN_ID = "DOMAIN_ID";
    /**
     * The key's value differs from the constant's name, so look the parameter up through this
     * constant.
     */
    public final static String IDSRC_ID = "IDENTITY_SOURCE";
    
}
