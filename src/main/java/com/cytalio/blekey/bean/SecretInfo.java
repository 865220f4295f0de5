/*
 * Holds an old and a current secret string, each starting at DEFAULT_SECRET.
 */
package com.cytalio.blekey.bean;

public class SecretInfo {
	public static final String DEFAULT_SECRET = "FFFFFFFFFFFFFFFFFFFF";

    private String oldSecret = DEFAULT_SECRET;
    private String nowSecret = DEFAULT_SECRET;

    public SecretInfo(){}

    /**
     * A null argument is replaced by DEFAULT_SECRET, so both fields are non-null after this
     * constructor.
     */
    public SecretInfo(String oldSecret, String nowSecret){
        this.oldSecret = oldSecret == null? DEFAULT_SECRET : oldSecret;
        this.nowSecret = nowSecret == null? DEFAULT_SECRET : nowSecret;
    }

    public String getOldSecret() {
        return oldSecret;
    }

    /**
     * The setters store null as given, without applying the default.
     */
    public void setOldSecret(String oldSecret) {
        this.oldSecret = oldSecret;
    }

    public String getNowSecret() {
        return nowSecret;
    }

    public void setNowSecret(String nowSecret) {
        this.nowSecret = nowSecret;
    }
}
