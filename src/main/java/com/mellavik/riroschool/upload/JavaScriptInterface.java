/*
 * Exposes methods that JavaScript in a WebView page can call, and forwards each call to the single
 * JsBridgeListener set through setActivityCallback. Almost every method is a thin relay: it checks
 * that a listener is present and hands its arguments over unchanged, so the page drives
 * navigation, dialogs, menus, cookies, beacons and stored values only through that listener. While
 * no listener is set, void calls do nothing and getters return fixed defaults. Only getVersion and
 * setBadge do work of their own: one reads the package version and the other parses a badge
 * string.
 */
package com.mellavik.riroschool.upload;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import bridge.JsBridgeListener;

import com.mellavik.riroschool.BaseApplication;

import static app.prefs.WebConstants.doNothing;

public class JavaScriptInterface {

    /**
     * The one listener every relay delegates to; while it is null, calls from the page are dropped
     * or answered with defaults.
     */
    private JsBridgeListener activityCallback;

    /**
     * Call this before the page starts using the bridge; passing null detaches the listener, and
     * later calls become no-ops again.
     */
    public void setActivityCallback(JsBridgeListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    /**
     * Page scripts can call only methods marked this way, and the WebView runs those calls on a
     * background thread rather than the main thread.
     */
    @JavascriptInterface
    public void activityFinish() {
        doNothing("Test!!!!!!!", "attendanceActivityFinish");
        // The same null check guards every relay below, so a call that arrives with no listener
        // attached is ignored instead of throwing.
        if (this.activityCallback != null)
            this.activityCallback.finishActivity();
    }

    @JavascriptInterface
    public void alert(String message) {
        doNothing("Test!!!!!!!", "alert");
        if (this.activityCallback != null)
            this.activityCallback.showAlert(message);
    }

    /**
     * Same as alert except that it reaches showAlertFix; any difference in behaviour lies entirely
     * in the listener.
     */
    @JavascriptInterface
    public void alertFix(String message) {
        doNothing("Test!!!!!!!", "alert");
        if (this.activityCallback != null)
            this.activityCallback.showAlertFix(message);
    }

    /**
     * The six tab flags pass through as ints in this order, with no range check here.
     */
    @JavascriptInterface
    public void bottomMenuVisible(int homeTabAppear, int prevTabAppear, int nextTabAppear, int refreshTabAppear, int myPageTabAppear, int portalTabAppear) {
        if (this.activityCallback != null)
            this.activityCallback.setBottomMenuVisible(homeTabAppear, prevTabAppear, nextTabAppear, refreshTabAppear, myPageTabAppear, portalTabAppear);
    }

    @JavascriptInterface
    public void call(String phoneNumber) {
        if (this.activityCallback != null)
            this.activityCallback.callPhone(phoneNumber);
    }

    @JavascriptInterface
    public void changeIconForUserType(String iconType) {
        if (this.activityCallback != null)
            this.activityCallback.changeIconForUserType(iconType);
    }

    @JavascriptInterface
    public void clearAppData() {
        if (this.activityCallback != null)
            this.activityCallback.clearAppData();
    }

    @JavascriptInterface
    public void confirm(String message) {
        doNothing("Test!!!!!!!", "confirm");
        if (this.activityCallback != null)
            this.activityCallback.showConfirm(message);
    }

    @JavascriptInterface
    public void confirmFix(String message) {
        if (this.activityCallback != null)
            this.activityCallback.showConfirmFix(message);
    }

    // 로딩을 끝낸다.
    @JavascriptInterface
    public void endLoading() {
        doNothing("Test!!!!!!!", "endLoading");
        if (this.activityCallback != null)
            this.activityCallback.endLoading();
    }

    /**
     * Returns nothing to the page, so any code the listener obtains has to reach the page by some
     * other route.
     */
    @JavascriptInterface
    public void getFCMCode() {
        if (this.activityCallback != null)
            this.activityCallback.getFcmCode();
    }

    @JavascriptInterface
    public String getPhoneNumber() {
        // With no listener the page receives an empty string, not null.
        String number = "";
        if (this.activityCallback != null)
            number = this.activityCallback.getPhoneNumber();
        return number;
    }

    @JavascriptInterface
    public String getScreenSize() {
        // Fixed fallback returned when no listener is attached; otherwise the listener's string
        // replaces it as is.
        String size = "1080:2076";
        if (this.activityCallback != null)
            size = this.activityCallback.getScreenSize();
        return size;
    }

    @JavascriptInterface
    public void getSmartBeacon(String setUuid) {
        if (this.activityCallback != null)
            this.activityCallback.getSmartBeacon(setUuid);
    }

    @JavascriptInterface
    public String getValue(String k) {
        // As in getPhoneNumber, a missing listener gives the page an empty string rather than
        // null.
        String value = "";
        if (this.activityCallback != null)
            value = this.activityCallback.getValue(k);
        return value;
    }

    /**
     * Reads versionName of the app's own package directly from PackageManager, so unlike the other
     * getters it works with no listener attached.
     */
    @JavascriptInterface
    public String getVersion() {
        String version = null;

        PackageInfo pi = null;
        try {
            pi = BaseApplication.getAppContext().getPackageManager().getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the stack trace is printed and null goes back to the
            // page.
            e.printStackTrace();
        }

        return version;
    }

    // 주소 이동
    @JavascriptInterface
    public void goLink(String url, int mode, int finish) {
        // url, mode and finish reach the listener untouched; how mode and finish are read is
        // decided there.
        doNothing("Test!!!!!!!", "goLink");
        if (this.activityCallback != null)
            this.activityCallback.goLink(url, mode, finish);
    }

    @JavascriptInterface
    public void goURL(String url) {
        doNothing("Test!!!!!!!", "goURL");
        if (this.activityCallback != null)
            this.activityCallback.goURL(url);
    }

    @JavascriptInterface
    public void inAppUpdateMode(boolean isForced) {
        doNothing("Test!!!!!!!", "inAppUpdateMode");

        if (this.activityCallback != null)
            this.activityCallback.setInAppUpdateMode(isForced);
    }

    //로그아웃
    @JavascriptInterface
    public void logout() {
        doNothing("Test!!!!!!!", "logout");
        if (this.activityCallback != null)
            this.activityCallback.logout();
    }

    @JavascriptInterface
    public void menuVisible(boolean isVis, boolean isVis2, boolean isVis3) {
        doNothing("Test!!!!!!!", "menuVisible");
        if (this.activityCallback != null)
            this.activityCallback.setMenuVisible(isVis, isVis2, isVis3);
    }

    @JavascriptInterface
    public void moveToPortal() {
        doNothing("Test!!!!!!!", "moveToPortal");
        if (this.activityCallback != null)
            this.activityCallback.moveToPortal();
    }

    @JavascriptInterface
    public void openFileChoose() {
        doNothing("Test!!!!!!!", "openFileChoose");
        // The no-argument form behaves exactly like openFileChoose(0), so both overloads reach the
        // same listener method.
        if (this.activityCallback != null)
            this.activityCallback.openFileChoose(0);
    }

    @JavascriptInterface
    public void openFileChoose(int index) {
        doNothing("Test!!!!!!!", "openFileChoose : " + index);
        if (this.activityCallback != null)
            this.activityCallback.openFileChoose(index);
    }

    @JavascriptInterface
    public void performAction(String button) {
        doNothing("Test!!!!!!!", "performAction");
        if (this.activityCallback != null)
            this.activityCallback.performAction(button);
    }

    @JavascriptInterface
    public void sendSmartBeaconData(String postMessage) {
        if (this.activityCallback != null)
            this.activityCallback.sendSmartBeaconData(postMessage);
    }

    @JavascriptInterface
    public void serverMaintenance() {
        doNothing("Test!!!!!!!", "serverMaintenance");
        if (this.activityCallback != null)
            this.activityCallback.serverMaintenance();
    }

    @JavascriptInterface
    public void setAdvertiseMode(String uuid, int option) {
        if (this.activityCallback != null)
            this.activityCallback.setAdvertiseMode(uuid, option);
    }

    @JavascriptInterface
    public void setAttendanceButtonVisible(boolean isVis) {
        doNothing("Test!!!!!!!", "setAttendanceButtonVisible");
        if (this.activityCallback != null)
            this.activityCallback.setAttendanceButtonVisible(isVis);
    }

    /*
        "새 개수/전체 개수" 형식의 배지 문자열을 해석합니다. 해석할 수 없으면 -1을 씁니다.
     */
    @JavascriptInterface
    public void setBadge(String badgeText) {
        doNothing("Test!!!!!!!", "setBadge");
        // Both counts start at -1 and keep that value unless parsing reaches them; for example
        // "5", which has no slash, leaves both at -1.
        int newCount = -1;
        int totalCount = -1;
        try {
            // A null badgeText throws at contains and is caught as well, so the listener still
            // receives -1 and -1.
            if (badgeText.contains("/")) {
                // Only the first two pieces are read, so "3/10" gives 3 and 10, and "3/10/7" also
                // gives 3 and 10.
                String[] badge = badgeText.split("/");
                newCount = Integer.parseInt(badge[0]);
                // The parses run in order, so "3/x" sets newCount to 3 before this line throws and
                // leaves totalCount at -1. "3/" ends the same way, because split drops the empty
                // tail and badge[1] is out of range.
                totalCount = Integer.parseInt(badge[1]);
            }
        } catch (Exception e) {

        }
        doNothing("Test!!!!!!!", "setBadge : newCount : " + newCount + ", totalCount : " + totalCount);
        // The listener is called even when parsing failed, so it must accept -1 for either count.
        if (this.activityCallback != null)
            this.activityCallback.setBadge(newCount, totalCount);
    }

    /**
     * The two setCookie overloads differ by arity, five against seven arguments, and each forwards
     * to the listener method of the same shape.
     */
    @JavascriptInterface
    public void setCookie(String siteId, String userId, String memberKey, String session, int option) {
        doNothing("Test!!!!!!!", "setCookie");

        if (this.activityCallback != null)
            this.activityCallback.setCookie(siteId, userId, memberKey, session, option);
    }

    /**
     * This form adds linkedMemberKey and selectById and takes allowMulti where the shorter form
     * takes option; every value passes through unchanged.
     */
    @JavascriptInterface
    public void setCookie(String siteId, String userId, String memberKey, String linkedMemberKey, int selectById, String session, int allowMulti) {
        doNothing("Test!!!!!!!", "setCookie");

        if (this.activityCallback != null)
            this.activityCallback.setCookie(siteId, userId, memberKey, linkedMemberKey, selectById, session, allowMulti);
    }

    @JavascriptInterface
    public void setIntro(String imageUrl, int downloadOption, int version, int delay) {
        if (this.activityCallback != null)
            this.activityCallback.setIntro(imageUrl, downloadOption, version, delay);
    }

    @JavascriptInterface
    public void setJsonBeaconData(String jsonString) {
        if (this.activityCallback != null)
            this.activityCallback.setJsonBeaconData(jsonString);
    }

    @JavascriptInterface
    public void setScreenOrientation(String screenOrientation) {
        doNothing("Test!!!!!!!", "setScreenOrientation");
        if (this.activityCallback != null)
            this.activityCallback.setScreenOrientation(screenOrientation);
    }

    @JavascriptInterface
    public void setSiteInfo(String siteId, String userId, String siteName) {
        doNothing("Test!!!!!!!", "siteInfo");
        if (this.activityCallback != null)
            this.activityCallback.setSiteInfo(siteId, userId, siteName);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        if (this.activityCallback != null)
            this.activityCallback.setTitle(title);
    }

    @JavascriptInterface
    public void setValue(String k, String v) {
        // The listener is called first, so if it throws, the key is never passed to doNothing.
        if (this.activityCallback != null)
            this.activityCallback.setValue(k, v);
        // 값 자체는 민감할 수 있으므로 키만 남긴다.
        doNothing("token", k);
    }

    @JavascriptInterface
    public void setZoom(String zoom) {
        doNothing("Test!!!!!!!", "setZoom");
        if (this.activityCallback != null)
            this.activityCallback.setZoom(zoom);
    }

    @JavascriptInterface
    public void showDevDialog() {
        doNothing("Test!!!!!!!", "showDevDialog");
        if (this.activityCallback != null)
            this.activityCallback.showDevDialog();
    }

    @JavascriptInterface
    public void showPasswordInputDialog(int reason) {
        doNothing("Test!!!!!!!", "showPasswordInputDialog");
        if (this.activityCallback != null)
            this.activityCallback.showPasswordInputDialog(reason);
    }

    @JavascriptInterface
    public void showReviewDialog(long timeout) {
        doNothing("Test!!!!!!!", "showReviewDialog");
        if (this.activityCallback != null)
            this.activityCallback.showReviewDialog(timeout);
    }

    @JavascriptInterface
    public void smartBeaconScan(String url, int foregroundOnly) {
        if (this.activityCallback != null)
            this.activityCallback.smartBeaconScan(url, foregroundOnly);
    }

    /**
     * Without foregroundOnly the call goes to the listener's one-argument method; no default flag
     * is filled in here.
     */
    @JavascriptInterface
    public void smartBeaconScan(String url) {
        if (this.activityCallback != null)
            this.activityCallback.smartBeaconScan(url);
    }

    @JavascriptInterface
    public void smartBeaconSettings() {
        if (this.activityCallback != null)
            this.activityCallback.smartBeaconSettings();
    }

    // 출석 화면 진입
    @JavascriptInterface
    public void startAttendancePage() {
        doNothing("Test!!!!!!!", "startAttendancePage");
        if (this.activityCallback != null)
            this.activityCallback.startAttendancePage();
    }

    @JavascriptInterface
    public void startBeaconMonitoring(int enable) {
        doNothing("Test!!!!!!!", "startBeaconMonitoring");
        if (this.activityCallback != null)
            this.activityCallback.startBeaconMonitoring(enable);
    }

    @JavascriptInterface
    public void startLoading(int second) {
        doNothing("Test!!!!!!!", "startLoading");
        // second is forwarded as given, so zero or negative values are left for the listener to
        // handle.
        if (this.activityCallback != null)
            this.activityCallback.startLoading(second);
    }

    @JavascriptInterface
    public void startQRScan() {
        if (this.activityCallback != null)
            this.activityCallback.startQRScan();
    }

    @JavascriptInterface
    public void startSidePage(String link, int openMode, String pageType, String title) {
        if (this.activityCallback != null)
            this.activityCallback.startSidePage(link, openMode, pageType, title);
    }

    @JavascriptInterface
    public void startSnackbar(String message, String url) {
        doNothing("Test!!!!!!!", "startSnackbar");
        if (this.activityCallback != null)
            this.activityCallback.startSnackbar(message, url);
    }

    @JavascriptInterface
    public void stopSmartBeaconScan() {
        if (this.activityCallback != null)
            this.activityCallback.stopSmartBeaconScan();
    }

    @JavascriptInterface
    public void topMenuVisible(int sideIconMode, int messageIconMode) {
        // Like the other relays, this adds no checks on the mode values.
        if (this.activityCallback != null)
            this.activityCallback.topMenuVisible(sideIconMode, messageIconMode);
    }

}
