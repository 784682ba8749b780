/*
 * Shared constants; textNoInternet is the failure message LoadData reports when no connection is
 * found.
 */
package com.dorlator.untils;

public class AdConstant {

    public static final String textNoInternet = "textNoInternet";
    public static final String textTimeOut = "time_out";

    /*  debug ads */
    public static final TestAd testAd = TestAd.NORMAL;
    public static final int time_out = 8000;
}
