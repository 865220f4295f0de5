/*
 * Integer command codes for the key protocol, grouped as connection control, record reads,
 * fingerprint handling, and key-mode and maintenance commands. KeyMode.valueOf switches on these
 * same constants, so changing one changes which KeyMode a reported code maps to.
 */
package com.cytalio.blekey.bean;

/**
 * Command codes for the key protocol; KeyMode takes its codes from the commands that make each kind
 * of key.
 */
public class Constant {

    public final static int CONNECT_COMMAND = 0x01;
    public final static int DISCONNECT_COMMAND = 0x21;
    public final static int ONLINE_COMMAND = 0x25;
    public final static int REPORT_COMMAND = 0x24;

    public final static int READ_COMMAND = 0x23;
    /**
     * This is a negative result code rather than a command, and it equals ErrorCode.READTIMEOUT.
     * Every other constant here is non-negative, so the sign keeps it apart from all command
     * codes.
     */
    public final static int READTIMEOUT = -0x1011;

    public final static int SWITCH_LOCK_TIME_SET_COMMAND = 0x29;
    public final static int FINGER_COMMAND = 0x26;
    public final static int FINGER_DEL_COMMAND = 0x27;
    public final static int FINGER_SET_COMMAND = 0x28;

    /**
     * Only 0x00, 0x09, 0x0A and 0x10 to 0x13 are mapped by KeyMode.valueOf. This code and the
     * maintenance codes below give null there.
     */
    public final static int KEYINFO_COMMAND = 0x02; // \u67e5\u8be2\u7f51\u5173\u4e0b\u7684KEY\u4fe1\u606f
    public final static int MANAGERKYE_COMMAND = 0x09; // \u6dfb\u52a0\u7ba1\u7406KEY
    public final static int USERKYE_COMMAND = 0x0A; // \u6dfb\u52a0\u7528\u6237KEY
    public final static int EVENTKYE_COMMAND = 0x10;
    public final static int REGISTERKEY_COMMAND = 0x11; // 0x11\u5bc6\u94a5\u6ce8\u518c
    public final static int BLOCKLISTKEY_COMMAND = 0x12; // \u8bbe\u7f6e\u9ed1\u540d\u5355
    public final static int READLOCKIDKEY_COMMAND = 0x13; // \u8bfb\u53d6\u9501id
    // \u7ed9\u9501\u53d8\u4e3a\u7a7aKEY\u53ef\u4ee5\u540c\u65f6\u7ed9\u4e00\u4e2a\u6216\u6709\u591a\u4e2a\u9501\u53d8\u4e3a\u7a7aKEY
    public final static int BLANKKYE_COMMAND = 0x00;
    public final static int CLEARRECORD_COMMAND = 0x20; // \u6e05\u9664\u65e5\u5fd7
    public final static int SETTIME_COMMAND = 0x22; // \u8bbe\u7f6e\u65f6\u95f4
    public final static int CLEARFLAG_COMMAND = 0x06; // \u6e05\u9664\u6807\u5fd7
    public final static int SETKEYSECRET_COMMAND = 0x07; // \u8bbe\u7f6e\u79c1\u5317\u7a7a\u5bc6\u7801
}
