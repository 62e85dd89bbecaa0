/*
 * Checks, under Robolectric, the rules that AppUtils and SessionPrefs apply to base addresses,
 * POST bodies, allowed portal hosts and stored cookies. setUp fixes the FCM token and the device
 * id once and builds head, the prefix every expected body starts with, from those same cached
 * values. Each test then stores sites or cookies through SessionPrefs and compares exact strings.
 * Because the expected bodies are built field by field, a change in field order or encoding makes
 * a test fail.
 */
package com.mellavik.riroschool;

import static app.prefs.AppUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import app.prefs.SessionPrefs;
import app.prefs.WebConstants;
import model.Cookie;

/** Issue 8: the rules MainActivity's page handling rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainPageRulesTest {
    final Application app = RuntimeEnvironment.getApplication();
    String head; // fcmCode, device_id and app_version open every body

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // run at process start on a device
        // The stored gcmToken is the value the home.php address later carries as APP_TOKEN in
        // baseUrlFollowsTheStoredSiteAndCookieDomain.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gcmToken", "abcdefghij0123456789XYZ").commit();
        getFcmToken(app); // one token per install, as on a device (the process-wide cache outlives a test here)
        // Runs the tasks queued on the main looper so that anything posted during setup has run
        // before head is built.
        shadowOf(Looper.getMainLooper()).idle();
        // getFcmToken is called again instead of writing the token as a literal, so the expected
        // bodies hold whatever value the cache returns; app_version is fixed at 1.0 here.
        head = "fcmCode=" + getFcmToken(app) + "&device_id=" + SessionPrefs.getOrCreateUuid(app) + "&app_version=1.0";
    }

    /**
     * Builds a Cookie that sets only site, user and session, the three fields the upsert test
     * matches on.
     */
    static Cookie cookie(String site, String user, String session) {
        Cookie c = new Cookie();
        c.siteId = site; c.userId = user; c.session = session;
        return c;
    }

    /**
     * Stores a site through saveCookie, because the builders then take site_id, site_name and
     * cookie_token from it; a null argument gives a site with no name or no token.
     */
    void site(String id, String name, String token) {
        Cookie c = new Cookie();
        c.siteId = id; c.siteName = name; c.cookieToken = token;
        SessionPrefs.saveCookie(app, c);
    }

    @Test
    public void baseUrlFollowsTheStoredSiteAndCookieDomain() {
        // With no cookie stored yet, the expected address is the bare app host and the path
        // argument is dropped.
        assertEquals("https://app.campus-main.example", getBaseUrl(app, "mobile/login.php"));
        site("1001", null, null);
        // Once site 1001 is saved, the site id becomes the subdomain and the path follows after a
        // slash.
        assertEquals("https://1001.campus-main.example/mobile/login.php", getBaseUrl(app, "mobile/login.php"));
        // Only home.php gains the APP_NAME, APP_ID, APP_TOKEN and APP_FCM_TOKEN query, and
        // APP_TOKEN equals the gcmToken stored in setUp.
        assertEquals("https://1001.campus-main.example/home.php?APP_NAME=ANDROID_RIROSCHOOL&APP_ID=0123456789"
                + "&APP_TOKEN=abcdefghij0123456789XYZ&APP_FCM_TOKEN=" + getFcmToken(app), getBaseUrl(app, "home.php"));
        // Choosing a server by name leaves the cookie domain on campus-main; it is dev mode,
        // switched on below, that moves the base address to campus-alt.
        SessionPrefs.setSelectServer(app, "e리로(e-riro)");
        assertEquals(".campus-main.example", WebConstants.getCookieDomain(app));
        SessionPrefs.setDevMode(app, true);
        // An empty path still gives a trailing slash after the host.
        assertEquals("https://1001.campus-alt.example/", getBaseUrl(app, ""));
        SessionPrefs.setSelectServer(app, "운영(demoportal)");
        // This second server name also keeps the main cookie domain while dev mode is on.
        assertEquals(".campus-main.example", WebConstants.getCookieDomain(app));
    }

    @Test
    public void postBodiesCarryAppAndSiteFields() throws Exception {
        // The deeplink is the link's bytes in Base64 (the DEFAULT flag adds a trailing line
        // break), then URL-encoded; every expected body below appends it in this form.
        String link = "https://2002.campus-main.example/a.php", deeplink = "&deeplink=" + URLEncoder.encode(Base64.encodeToString(link.getBytes(), Base64.DEFAULT), "UTF-8");
        // These are the fields a body gains when the boolean argument is true.
        String app1 = "&APP_ID=0123456789&cookie_appid=1&new_menu=1";
        // With no site stored and false, buildPostParamsForSite adds only cookie_appid=1, and an
        // empty link adds no deeplink.
        assertEquals(head + "&cookie_appid=1", new String(buildPostParamsForSite(app, false, "")));
        // With true and nothing stored, site_id is taken from the link's subdomain, so it reads
        // 2002.
        assertEquals(head + app1 + deeplink + "&site_id=2002", new String(buildPostParamsForSite(app, true, link)));
        // buildPostParams with no stored site and false sends no deeplink even though a link is
        // passed; only the extra field is added.
        assertEquals(head + "&tab=01", new String(buildPostParams(app, false, link, "tab=01")));
        site("1001", "가 학교", "ct");
        // site_name is form-encoded as UTF-8 bytes, and the space becomes '+'.
        String site = "&site_id=1001&site_name=%EA%B0%80+%ED%95%99%EA%B5%90";
        // A stored site puts site_id, site_name and cookie_token after cookie_appid and before the
        // deeplink.
        assertEquals(head + "&cookie_appid=1" + site + "&cookie_token=ct" + deeplink, new String(buildPostParamsForSite(app, false, link)));
        // With true the app fields come first, then the site fields, and the extra field comes
        // last.
        assertEquals(head + app1 + site + "&cookie_token=ct&tab=02", new String(buildPostParams(app, true, "", "tab=02")));
        // Here the extra field comes after the deeplink, so its position depends on whether a link
        // was given.
        assertEquals(head + site + deeplink + "&user_type=portal", new String(buildPostParams(app, false, link, "user_type=portal")));
    }

    @Test // Issue 22: a '%' in a home.php path, a null urlEnd, and a deeplink as the server's form decoding reads it
    public void percentPathsNullUrlEndAndDeeplinksReachTheServerAsMeant() throws Exception {
        site("1001", null, "ct");
        // An existing %XX sequence in the path must pass through unchanged and must not be encoded
        // again as %25.
        assertTrue(getBaseUrl(app, "files/%EA%B0%80/home.php").startsWith("https://1001.campus-main.example/files/%EA%B0%80/home.php?APP_NAME="));
        // A null extra adds nothing, and a site saved with no name still sends an empty site_name.
        assertEquals(head + "&site_id=1001&site_name=&cookie_token=ct", new String(buildPostParams(app, false, "", null)));
        String link = "https://1001.campus-main.example/u/~kim/home.php"; // its Base64 holds a '+'
        String body = new String(buildPostParams(app, false, link, null));
        // Reads the body the way form decoding would. The deeplink is the last field, and a '+' in
        // its Base64 survives only if it was sent as %2B.
        String deeplink = URLDecoder.decode(body.substring(body.indexOf("&deeplink=") + 10), "UTF-8");
        // Decoding the Base64 must give back the exact link.
        assertEquals(link, new String(Base64.decode(deeplink, Base64.DEFAULT)));
    }

    @Test // Issue 22: an empty device id made at run time keeps the stored one
    public void emptyDeviceIdKeepsTheStoredOne() {
        String id = SessionPrefs.getOrCreateUuid(app);
        // A new String object, as a value read at run time would be, instead of the interned
        // literal.
        saveStickyValue(app, new String("")); // e.g. read from a page or a file
        assertEquals(id, SessionPrefs.getOrCreateUuid(app));
    }

    @Test
    public void onlyListedPortalHostsAreAllowed() {
        // Host matching ignores the case of scheme and host, so Academy.Example passes, and it
        // accepts a listed subdomain such as portal2.
        assertTrue(isAllowedHost("https://portal2.academy.example/member"));
        assertTrue(isAllowedHost("HTTPS://Academy.Example/news?x=1"));
        // www is refused although portal2 passes, so matching is not a plain suffix test. School
        // site hosts, script URLs, empty strings and null all fail.
        assertFalse(isAllowedHost("https://www.academy.example/"));
        assertFalse(isAllowedHost("https://1001.campus-main.example/home.php"));
        assertFalse(isAllowedHost("javascript:showMenu()"));
        assertFalse(isAllowedHost(""));
        assertFalse(isAllowedHost(null));
    }

    @Test
    public void savedCookiesAreUpsertedAndFoundBySiteAndUser() {
        // A lookup before any save gives null instead of throwing.
        assertNull(SessionPrefs.findCookie(app, "k", "1"));
        SessionPrefs.saveCookie(app, cookie("k", "1", "v1"));
        // The same site and user replace the earlier entry, so only one k/1 cookie remains, with
        // session v2.
        SessionPrefs.saveCookie(app, cookie("k", "1", "v2"));
        Cookie alt = cookie("k", "2", "w");
        // altId lets findCookie match this entry by "mail" as well as by its userId.
        alt.altId = "mail";
        SessionPrefs.saveCookie(app, alt);
        // The j cookie with no user is replaced by j/9. That is why the list holds three entries,
        // not four, with the j entry third.
        SessionPrefs.saveCookie(app, cookie("j", null, "x"));
        SessionPrefs.saveCookie(app, cookie("j", "9", "y"));
        List<Cookie> list = SessionPrefs.getCookies(app);
        assertEquals(3, list.size());
        assertEquals("9", list.get(2).userId);
        // getCookie gives the j/9 entry, the one saved last.
        assertEquals("9", SessionPrefs.getCookie(app).userId);
        assertEquals("v2", SessionPrefs.findCookie(app, "k", "1").session);
        assertEquals("w", SessionPrefs.findCookie(app, "k", "mail").session);
        assertEquals("y", SessionPrefs.findCookie(app, "j", "9").session);
        // An unknown user on a known site and a known user on the wrong site both give null.
        assertNull(SessionPrefs.findCookie(app, "k", "3"));
        assertNull(SessionPrefs.findCookie(app, "j", "1"));
    }
}
