package com.cytalio.blekey.bean;

public enum KeyMode {
    BlankKey(Constant.BLANKKYE_COMMAND),
    ManagerKey(Constant.MANAGERKYE_COMMAND), // \u7ba1\u7406KEY
    UserKey(Constant.USERKYE_COMMAND),   //\u6dfb\u52a0\u7528\u6237KEY
    EventsKey(Constant.EVENTKYE_COMMAND),
    LockSecretKey(Constant.REGISTERKEY_COMMAND), //\u5bc6\u94a5\u6ce8\u518c  
    BlockListKey(Constant.BLOCKLISTKEY_COMMAND), // \u9ed1\u540d\u5355
    ReadLockIdKey(Constant.READLOCKIDKEY_COMMAND); // \u8bfb\u53d6\u9501id
    	
    private int code;  
	  
    KeyMode(int code) {  
        this.setCode(code);  
    }  
  
    public int getCode() {  
        return code;  
    }  
  
    /**
     * The code is mutable on a shared enum constant; changing it affects every user and does not
     * change valueOf, which uses the fixed codes of Constant.
     */
    public void setCode(int code) {  
        this.code = code;  
    }  
  
    /**
     * Maps a wire code back to a mode; unknown codes return null, so callers must check.
     */
    public static KeyMode valueOf(int code) {  
        switch (code) {  
        case Constant.BLANKKYE_COMMAND:  
            return BlankKey;  
  
        case Constant.MANAGERKYE_COMMAND:  
            return ManagerKey;  
  
        case Constant.USERKYE_COMMAND:  
            return UserKey;  
            
        case Constant.EVENTKYE_COMMAND:
        	return EventsKey;
        case Constant.REGISTERKEY_COMMAND:
        	return LockSecretKey;
        case Constant.BLOCKLISTKEY_COMMAND:
        	return BlockListKey;
        case Constant.READLOCKIDKEY_COMMAND:
        	return ReadLockIdKey;  
        default:  
            return null;  
        }  
    }  
}
