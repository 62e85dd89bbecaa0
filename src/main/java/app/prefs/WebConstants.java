/*
 * Gathers the shared string constants used between the app and its web pages. These are preference
 * keys, URL paths, command names, link schemes and separators. It also picks the cookie domain
 * from the session preferences. The fields are public and non-final, so any code can reassign them
 * at runtime.
 */
package app.prefs;

import android.content.Context;
import android.util.Log;

public abstract class WebConstants {

  public static String fcmTokenKey = "APP_FCM_TOKEN";
  public static String advertiseUuidKey = "ADVERTISE_UUID";
  public static String advertiseOptionKey = "ADVERTISE_OPTION";
  public static String menuShowParam = "app_menu=show";
  public static String homePath = "/home.php";
  public static String userPath = "/user.php";
  public static String myPagePath = "/my_page.php";
  /**
   * The prefix exists in lowercase and camel-case spellings, so each must be checked separately
   * when matching.
   */
  public static String toAppPrefix = "toapp:";
  public static String toAppPrefixCamel = "toApp:";
  public static String setBadgeCommand = "SetBadge";
  public static String showImageCommand = "showImage";
  public static String changeMenuCommand = "ChangeMenu";
  public static String landScapeCommand = "landScape";
  public static String progressBarCommand = "progressBar";
  public static String linkCommand = "link";
  public static String fileDownloadCommand = "fileDownload";
  public static String movePageCommand = "MovePage";
  public static String telScheme = "tel:";
  public static String smsScheme = "sms:";
  public static String mailtoScheme = "mailto:";
  public static String changeMainCommand = "ChangeMain";

  /**
   * Two distinct separators let a message be split at two levels without one delimiter clashing
   * with the other.
   */
  public static String separatorOne = "&!&";
  public static String separatorTwo = "&@&";
  public static String backWebAppScript = "javascript:backWebApp()";
  public static String goWebAppScript = "javascript:goWebApp()";
  public static String appNameKey = "APP_NAME";
  public static String androidSchoolCode = "ANDROID_RIROSCHOOL";
  public static String appIdKey = "APP_ID";
  public static String appTokenKey = "APP_TOKEN";

  /**
   * Ignores both arguments and does nothing.
   */
  public static void doNothing(String tag, String msg) {
  };


  /**
   * Outside dev mode, the result is always the main domain. In dev mode, the alternate domain is
   * returned only when the selected server equals that exact label; any other selection, including
   * null, falls back to the main domain.
   */
  public static String getCookieDomain(Context context) {
      if(!SessionPrefs.getDevMode(context)) {
          return ".campus-main.example";
      } else {
          if("e리로(e-riro)".equals(SessionPrefs.getSelectServer(context))){
              return ".campus-alt.example";
          } else {
              return ".campus-main.example";
          }
      }
  }

  /**
   * Logs at error level under the fixed tag "applog".
   */
  public static void logError(String msg){
    Log.e("applog", msg);
  };


}
