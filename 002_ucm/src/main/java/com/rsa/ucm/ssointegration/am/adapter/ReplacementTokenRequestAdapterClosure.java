/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.rsa.ucm.ssointegration.am.adapter;

class ReplacementTokenRequestAdapterClosure {}
