package model;

/**
 * A stored login/cookie record. SessionPrefs keeps a list of these as JSON (Gson).
 */
public class Cookie {
    public String siteId;
    public String siteName;
    public String cookieToken;
    public String session;
    public String memberKey;
    public String linkedMemberKey;
    public String userId;
    public String key;
    public String id;
    public String altId;
    public String detail;
    public String info;
    public String value;
    public String extra;
    public String endDate;
    public String name;
    public String domain;
    public String path;
    public String expires;
    public String expiry;
}
