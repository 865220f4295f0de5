/*
 * Result codes: zero is success and each failure has its own negative value. READTIMEOUT equals
 * Constant.READTIMEOUT.
 */
package com.cytalio.blekey.bean;

public class ErrorCode {

    public final static int SUCCESS = 0;

    public final static int CONNECTFAIL = -0x1005;
    public final static int NOCONNECTED = -0x1007;
    public final static int READTIMEOUT = -0x1011;
    public final static int PARAMERR = -0x1012;
    public final static int SECRETERR = -0x1013;
    public final static int DELFINGER = -0x1014;
}
