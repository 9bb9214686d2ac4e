// Stand-in for the Chartboost SDK (lives in stubs/, not the real SDK): error kinds passed to
// ChartboostDelegate. Only what the stand-in reports; it never reports click errors.
package com.chartboost.sdk.Model;

public class CBError {

    /**
     * Empty here, unlike the SDK's.
     */
    public enum CBClickError { }

    public enum CBImpressionError { SESSION_NOT_STARTED }
}
