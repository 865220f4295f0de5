package com.cytalio.blekey.bean;

public enum KeyMode {
    BlankKey(0),
    ManagerKey(9), // \u7ba1\u7406KEY
    UserKey(10),   //\u6dfb\u52a0\u7528\u6237KEY
    EventsKey(16),
    LockSecretKey(17), //\u5bc6\u94a5\u6ce8\u518c  
    BlockListKey(18), // \u9ed1\u540d\u5355
    ReadLockIdKey(19); // \u8bfb\u53d6\u9501id
    	
    private int code;  
	  
    KeyMode(int code) {  
        this.setCode(code);  
    }  
  
    public int getCode() {  
        return code;  
    }  
  
    /**
     * The code is mutable on a shared enum constant; changing it affects every user and does not
     * change valueOf, which uses fixed literals.
     */
    public void setCode(int code) {  
        this.code = code;  
    }  
  
    /**
     * Maps a wire code back to a mode; unknown codes return null, so callers must check.
     */
    public static KeyMode valueOf(int code) {  
        switch (code) {  
        case 0x00:  
            return BlankKey;  
  
        case 0x9:  
            return ManagerKey;  
  
        case 0x0A:  
            return UserKey;  
            
        case 0x10:
        	return EventsKey;
        case 0x11:
        	return LockSecretKey;
        case 0x12:
        	return BlockListKey;
        case 0x13:
        	return ReadLockIdKey;  
        default:  
            return null;  
        }  
    }  
}
