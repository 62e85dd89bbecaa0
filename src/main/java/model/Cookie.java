/*
 * Plain public fields with no defaults or checks; any of them may be null after Gson
 * deserialization.
 */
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
    public String altId;
}
