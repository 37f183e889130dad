/*
 * Plain holder for the values of a signed-in account, filled through setters that do no checking.
 * A field never set reads as null, or as 0 for the int fields age and guest. Only some of the
 * fields have getters.
 */
package com.pn.sdk.bean;

/**
 * The signed-in account as read from the JWT's claims by PnJwtUtil.parseJwt.
 */
public class PnAccountInfo {

    /**
     * The token text itself, kept alongside the values read from it.
     */
    private String jwt;
    private String uid;
    private String iat;
    private String guid;
    private String appid;
    private String exp;
    private String vfp;
    private String identifier;
    private String provider;
    private String tapdbid;
    private String idmd5;
    /**
     * Stays 0 until setAge is called.
     */
    private int age;
    /**
     * 1 for a guest account, 0 otherwise.
     */
    private int guest;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setVfp(String vfp) {
        this.vfp = vfp;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTapdbid() {
        return tapdbid;
    }

    public void setTapdbid(String tapdbid) {
        this.tapdbid = tapdbid;
    }

    public String getIdmd5() {
        return idmd5;
    }

    public void setIdmd5(String idmd5) {
        this.idmd5 = idmd5;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }
}
