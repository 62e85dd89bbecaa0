/*
 * Keeps the app's session and settings values in one private SharedPreferences file, through
 * static getters and setters that each have a fixed fallback value. Most entries are single keys,
 * and saveString, getStringByKey, getIntByKey and saveIntByKey reach any key in the same file.
 * Cookies live under two keys: a JSON array of entries matched by siteId and user ids, and one
 * current entry. saveCookie and updateCookie load the array through getCookies, update an entry or
 * append one, write the array back with saveCookies, and then may rewrite the current entry.
 * Writes go through apply, except saveUuid, which commits.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.reflect.TypeToken;
import model.Cookie;

public abstract class SessionPrefs {
    /**
     * Name of the one private preferences file that every method here reads and writes, either
     * directly or through getCookies and saveCookies.
     */
    private final static String SHARED = "stickyPref"; 
    /**
     * These two keys are public, unlike the others, so other code can name them; clearSession
     * blanks both to an empty string.
     */
    public final static String SAVE_KEY_ACCOUNT_INFO = "SAVE_KEY_ACCOUNT_INFO"; 
    public final static String SAVE_KEY_TOKEN_DATA = "SAVE_KEY_TOKEN_DATA"; 

    private final static String SAVE_KEY_UUID= "SAVE_KEY_UUID"; 

    private final static String SAVE_KEY_IS_NOTIFICATION= "SAVE_KEY_IS_NOTIFICATION"; 

    private final static String SAVE_KEY_SUBSCRIBE_NOTI = "SAVE_KEY_SUBSCRIBE_NOTI";

    private final static String SAVE_KEY_IS_BLUETOOTH= "SAVE_KEY_IS_BLUETOOTH"; 

    private final static String IS_DEVELOP_MODE= "IS_DEVELOP_MODE"; 
    private final static String IS_DEV_MODE= "IS_DEV_MODE"; 
    private final static String TOTAL_BADGE= "TOTAL_BADGE"; 
    private final static String CURRENT_BADGE= "CURRENT_BADGE"; 
    /**
     * COOKIE holds one Cookie as JSON, the one last written by saveCookie, or by updateCookie when
     * its condition allows; COOKIES holds the JSON array of all stored entries.
     */
    private final static String COOKIE= "COOKIE"; 
    private final static String COOKIES= "COOKIES"; 
    private final static String SELECT_SERVER= "SELECT_SERVER";
    
    /**
     * Overwrites token and account info with empty strings instead of removing them, so a later
     * getStringByKey on either key returns "" rather than its "default" fallback. Cookies, the
     * UUID and every other key are left as they are.
     */
    public static void clearSession( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( SAVE_KEY_TOKEN_DATA, "" );
        editor.putString( SAVE_KEY_ACCOUNT_INFO, "" ); 
 
        editor.apply(); 
    }
    
    public static int getTotalBadge( Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // -1 marks a count that setTotalBadge has never written.
        int result=prefs.getInt(TOTAL_BADGE, -1);
        
        return result;
    }
    
    public static String getSelectServer( Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // Falls back to the fixed label until setSelectServer has stored a value.
        String result=prefs.getString(SELECT_SERVER, "운영(demoportal)");
        
        return result;
    }
    
    public static int getCurrentBadge( Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        int result=prefs.getInt(CURRENT_BADGE, -1);
        
        return result;
    }
  
    public static void setNotification( Context ctx, boolean noti ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVE_KEY_IS_NOTIFICATION, noti);
        editor.apply();
    } 
    
    public static void setSubscribeNotification( Context ctx, boolean noti ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SAVE_KEY_SUBSCRIBE_NOTI, noti);
        editor.apply();
    } 
    
    public static void setSelectServer( Context ctx, String selectServer ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SELECT_SERVER, selectServer);
        editor.apply();
    } 
    
    public static void saveString( Context ctx, String key, String value ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    } 
    
    public static String getStringByKey( Context ctx, String key ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // The literal "default" is the fallback, so callers cannot tell a missing key from a value
        // stored as that same text.
        String result = prefs.getString( key, "default" );
        return result;
    }
    
    public static void setTotalBadge( Context ctx, int TOTAL) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TOTAL_BADGE, TOTAL);
        editor.apply();
    } 
    
    public static void updateBluetoothDevices( Context ctx ) {  
        List<String> arrayList = getBluetoothDevices( ctx );
        StringBuilder devicesStr = new StringBuilder() ;
        
        // current time first, followed by at most four of the previously stored entries
        devicesStr.append(System.currentTimeMillis()) ;
        // Example: stored "500&400&300&200&100" becomes "T&500&400&300&200", where T is the
        // current time. The list never grows past five items, and the last (oldest) item drops
        // off.
        int count = 4;
        // When four or fewer entries are stored, including none, all of them are kept.
        if( arrayList.size() <= count ) { 
            count = arrayList.size();
        } 
        
        for( int i =0; i < count; i++ ) {
            devicesStr.append("&") ;
            devicesStr.append(arrayList.get(i)) ;
        } 
         
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( SAVE_KEY_IS_BLUETOOTH, devicesStr.toString());
        editor.apply();
    }  
    /**
     * Splits the stored '&'-joined string into its items. An empty value gives an empty list, and
     * a value with no '&' gives a one-item list.
     */
    public static List<String> getBluetoothDevices( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        String result = prefs.getString( SAVE_KEY_IS_BLUETOOTH, "" ); 
        
        String[] beaconInfos;
        List<String> arrayList;
        WebConstants.doNothing( "Test!!!!!!", result );
        
        if( result.isEmpty()) { 
            arrayList = new ArrayList<>( );
        } else  if( result.contains( "&" )) { 
            beaconInfos = result.split( "&" );
            // Arrays.asList gives a fixed-size list backed by the split array, so callers cannot
            // add or remove items here as they can with the other two branches.
            arrayList = Arrays.asList( beaconInfos );
        } else { 
            arrayList = new ArrayList<>( );
            arrayList.add( result );
        }
        
        return arrayList;
    }
    
    /**
     * Reads the key written by setDevMode, not the one written by setDevelopMode, and defaults to
     * false.
     */
    public static Boolean getDevMode( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        Boolean result = prefs.getBoolean( IS_DEV_MODE, false ); 
        return result;
    }
    
    public static int getIntByKey( Context ctx, String key ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // 0 is returned both for a missing key and for a stored zero.
        int result = prefs.getInt( key, 0 ); 
        return result;
    }
    
    public static void saveIntByKey( Context ctx, String key, int value ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt( key, value);
        editor.apply();
    }
    
    public static void setCurrentBadge( Context ctx, int CURRENT) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CURRENT_BADGE, CURRENT);
        editor.apply();
    } 
    
    public static void setDevelopMode(Context ctx, Boolean devmode) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_DEVELOP_MODE, devmode);
        editor.apply();
    }
    
    public static void setDevMode(Context ctx, Boolean devmode) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_DEV_MODE, devmode);
        editor.apply();
    }
    
    public static Boolean isRealTimeLogEnabled(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // Reads a literal key rather than one of the constants above, and defaults to false.
        Boolean result = prefs.getBoolean("isRealTimelog", false);
        return result;
    }
    
    /**
     * The UUID and the option are put in one edit, so they are applied together as a pair.
     */
    public static void saveUuidOption( Context ctx, String uuid, int option ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WebConstants.advertiseUuidKey, uuid);
        editor.putInt(WebConstants.advertiseOptionKey, option);
        editor.apply();
    }
    
    /**
     * Returns a raw map with "uuid" as a String ("" if unset) and "option" as a boxed Integer (0
     * if unset), so callers must cast each value.
     */
    public static Map getUuidOption(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        String uuid = prefs.getString(WebConstants.advertiseUuidKey, "");
        int option = prefs.getInt(WebConstants.advertiseOptionKey, 0);
        
        Map map = new HashMap();
        map.put("uuid", uuid);
        map.put("option", option);
        
        return map;
    }
    
    /**
     * Empty input is ignored, so a stored UUID is never replaced by an empty string. commit writes
     * synchronously, unlike the apply used elsewhere.
     */
    public static void saveUuid( Context ctx, String param ) {
        if("".equals(param)) {
            return;
        }

        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SAVE_KEY_UUID, param);
        editor.commit();
    }
    
    /**
     * Returns the stored UUID. When none is stored, or the stored one is empty, it generates a
     * random UUID and saves it, so later calls return the same value until saveUuid replaces it.
     */
    public static String getOrCreateUuid(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        String uuidStr = prefs.getString(SAVE_KEY_UUID, ""); 
        if( "".equals(uuidStr)) {
            uuidStr = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(SAVE_KEY_UUID, uuidStr);
            editor.apply();
        } 
        return uuidStr;
    }
    
    public static String getFcmToken(Context ctx) { 
    	SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
    	return prefs.getString(WebConstants.fcmTokenKey, "");
    }
    
    public static void setFcmToken(Context ctx, String prefValue) {
		SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
    	String currentValue = prefs.getString(WebConstants.fcmTokenKey, ""); 
    	// Writes only when the stored token is empty or differs from prefValue, which skips a
    	// repeat write of the same token.
    	if( "".equals( currentValue) || ! currentValue.equals( prefValue) ) {
    		SharedPreferences.Editor editor = prefs.edit();
        	editor.putString(WebConstants.fcmTokenKey, prefValue);
        	editor.apply();
    	}  
    } 
     
    public static boolean isNotificationEnabled( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // Notifications count as enabled until setNotification stores false.
        boolean result = prefs.getBoolean( SAVE_KEY_IS_NOTIFICATION, true );
        return result;
    }   
 
    public static boolean isSubscribeNotiEnabled( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        // Subscription notifications default to off, unlike the general notification flag.
        boolean result = prefs.getBoolean( SAVE_KEY_SUBSCRIBE_NOTI, false );
        return result;
    } 
    
    /**
     * Parses the COOKIE JSON. An empty value makes Gson return null, and the exception from
     * malformed JSON is swallowed, leaving null, so callers must check for null.
     */
    public static Cookie getCookie( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        String result = prefs.getString( COOKIE, "" ); 
        Gson converter = new Gson(); 
        
        Cookie cookie = null;
        try {
            cookie = converter.fromJson( result, Cookie.class );
        } catch( Exception e ) {
        }
        
        return cookie;
    } 
    /**
     * Upserts data into the stored list by siteId. An entry with a non-empty userId is replaced only
     * when data.userId equals that userId. An entry with a null or empty userId matches any data with
     * the same siteId, and only the first match is changed. Example: stored {siteId "a", userId "1"}
     * with data {siteId "a", userId "2"} appends, leaving two entries under "a".
     */
    public static void saveCookie( Context ctx, Cookie data ) {  
        // getCookies returns null when nothing is stored or the stored JSON cannot be read, so the
        // method starts from an empty list.
        ArrayList<Cookie> cookieList = getCookies( ctx );
        if( cookieList == null ) {
            cookieList = new ArrayList<Cookie>(  );
        } 
        
        WebConstants.doNothing( "쿠키 기존 목록 ::::: ", (new Gson()).toJson( cookieList ));
        WebConstants.doNothing( "쿠키 목록 보기(추가 대상) :::::", (new Gson()).toJson( data ));  
        
        boolean isExist = false;
        for( Cookie cookie : cookieList ) {
            // A JSON array can hold null elements, and these are skipped.
            if( cookie == null ) {
                continue;
            } 
            // A null data.siteId matches no entry, so such data is appended.
            if( data.siteId != null && data.siteId.equals( cookie.siteId )) {
                // Example: stored {siteId "a", userId "1"} with data userId "1" is updated in
                // place. With data userId null or "2", this entry is skipped and the search goes
                // on.
                if(( cookie.userId != null && ! cookie.userId.isEmpty()) &&  
                        ( data.userId == null || ! data.userId.equals( cookie.userId))) {
                    continue;
                } 
                
                WebConstants.doNothing( "쿠키 갱신 시작 ::::: ", "~" );
                // The matched entry is overwritten field by field inside the loaded list, so nulls
                // in data also clear memberKey, linkedMemberKey and session. altId stays as
                // stored.
                cookie.userId = data.userId;
                cookie.siteId = data.siteId;
                
                if( data.memberKey != null ) {
                    cookie.memberKey = data.memberKey;
                } else {
                    cookie.memberKey = null;
                }
                
                
                if( data.linkedMemberKey != null ) {
                    cookie.linkedMemberKey = data.linkedMemberKey;
                } else {
                    cookie.linkedMemberKey = null;
                }
                
                if( data.session != null ) {
                    cookie.session = data.session;
                } else {
                    cookie.session = null;
                }
                isExist = true;
                WebConstants.doNothing( "쿠키 갱신 종료 ::::: ", "~" );
                // Only the first matching entry is updated.
                break;
            }
        }
        
        if( ! isExist ) {
            WebConstants.doNothing( "쿠키 추가 ::::: ", "~" );
            // The data object itself is added to the list, not a copy.
            cookieList.add( data );
        }  
        
        WebConstants.doNothing( "쿠키 기존 목록 재확인 ::::: ", (new Gson()).toJson( cookieList ));
        saveCookies( ctx, cookieList ); 
        WebConstants.doNothing( "쿠키 기존 목록 (추가 대상) count :::::", " count : " + cookieList.size());
        
        // Unlike updateCookie, this method rewrites COOKIE with data on every call, after the list
        // is saved.
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit(); 
        try { 
            WebConstants.doNothing( "쿠키 저장 ::::: ", (new Gson()).toJson( data ));
            editor.putString( COOKIE, (new Gson()).toJson( data ));
            editor.apply();
        } catch( Exception e ) {
            WebConstants.doNothing( "쿠키 실패 ::::: ", "~" );
            // If serialization fails, COOKIE is blanked, and getCookie then reads it as null.
            editor.putString( COOKIE, "" ); 
            editor.apply();
        }
    }

    /**
     * Like saveCookie, but matching also considers altId. An entry with a non-empty userId or altId
     * is kept unless data's userId or altId equals that entry's userId or altId. The current COOKIE is
     * rewritten only under the condition below.
     */
    public static void updateCookie( Context ctx, Cookie data, int isRegistFCM ) {  
        ArrayList<Cookie> cookieList = getCookies( ctx );
        if( cookieList == null ) {
            cookieList = new ArrayList<Cookie>(  );
        }

        WebConstants.doNothing( "쿠키 기존 목록 ::::: ", (new Gson()).toJson( cookieList ));
        WebConstants.doNothing( "쿠키 목록 보기(추가 대상) :::::", (new Gson()).toJson( data ));

        boolean isExist = false;
        for( Cookie cookie : cookieList ) {
            if( cookie == null ) {
                continue;
            }
            if( data.siteId != null && data.siteId.equals( cookie.siteId )) {
                // Example: stored {siteId "a", userId "", altId "x"} matches data with altId "x",
                // whatever its userId. An entry with both ids empty matches any data with the same
                // siteId.
                if(( cookie.userId != null && ! cookie.userId.isEmpty()) || 
                        ( cookie.altId != null && ! cookie.altId.isEmpty())) {
                    if(( data.userId == null || ! data.userId.equals( cookie.userId)) && 
                            ( data.altId == null || ! data.altId.equals( cookie.altId)) ) {
                        continue;
                    }
                }
                WebConstants.doNothing( "쿠키 갱신 시작 ::::: ", "~" );
                cookie.userId = data.userId;
                cookie.siteId = data.siteId;
                // Unlike saveCookie, altId is copied too, so a null altId in data clears it.
                cookie.altId = data.altId;

                if( data.memberKey != null ) {
                    cookie.memberKey = data.memberKey;
                } else {
                    cookie.memberKey = null;
                }


                if( data.linkedMemberKey != null ) {
                    cookie.linkedMemberKey = data.linkedMemberKey;
                } else {
                    cookie.linkedMemberKey = null;
                }

                if( data.session != null ) {
                    cookie.session = data.session;
                } else {
                    cookie.session = null;
                }
                isExist = true;
                WebConstants.doNothing( "쿠키 갱신 종료 ::::: ", "~" );
                break;
            } 
        }

        // The current COOKIE is read before anything is saved. It decides both the early return
        // below and whether COOKIE is replaced at the end.
        Cookie cookie = getCookie( ctx );
        if( cookie == null ) cookie = new Cookie();
        // When the current cookie has an identity but data has neither userId nor altId, nothing
        // is persisted. The in-place changes made above touched only the loaded list and are
        // dropped.
        if(( cookie.altId != null && ! cookie.altId.isEmpty()) || 
                ( cookie.userId != null && ! cookie.userId.isEmpty())) { 
            if( data.altId == null || data.altId.isEmpty()) {
                if( data.userId == null || data.userId.isEmpty()) {
                    return;
                }
            }
        }
        
        if( ! isExist ) {
            WebConstants.doNothing( "쿠키 추가 ::::: ", "~" );
            cookieList.add( data );
        }

        WebConstants.doNothing( "쿠키 기존 목록 재확인 ::::: ", (new Gson()).toJson( cookieList ));
        saveCookies( ctx, cookieList );  
        
        // Example: current COOKIE has userId "u", data has userId "v" and isRegistFCM is 0; the
        // list is saved but COOKIE still holds "u". With isRegistFCM 1, COOKIE becomes data.
        if((( cookie.altId == null || cookie.altId.isEmpty()) && 
                ( cookie.userId == null || cookie.userId.isEmpty())) || 
                isRegistFCM == 1 ) {
            SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = prefs.edit();
            try {
                WebConstants.doNothing( "쿠키 저장 ::::: ", (new Gson()).toJson( data ));
                editor.putString( COOKIE, (new Gson()).toJson( data ));
                editor.apply();
            } catch( Exception e ) {
                WebConstants.doNothing( "쿠키 실패 ::::: ", "~" );
                editor.putString( COOKIE, "" );
                editor.apply();
            }
        }
    }
    
    /**
     * Returns null when COOKIES is empty (Gson yields null and size() then throws) or cannot be
     * parsed, because the exception is swallowed.
     */
    public static ArrayList<Cookie> getCookies( Context ctx ) {
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        String result = prefs.getString( COOKIES, "" );
        
        ArrayList<Cookie> cookieList = null;
        try {
            WebConstants.doNothing( "쿠키 리스트 :::::1 ", "--" ); 
            WebConstants.doNothing( "쿠키 리스트 :::::1 ", result );
            
            List<Cookie> originList = (new Gson()).fromJson( result, new TypeToken<List<Cookie>>() {}.getType());
            
            WebConstants.doNothing( "쿠키 리스트 :::::1~ ", String.valueOf(originList.size()) );
            cookieList = new ArrayList<>( originList );
            WebConstants.doNothing( "쿠키 리스트 :::::1~ ", String.valueOf(cookieList.size()) );
            
            WebConstants.doNothing( "쿠키 리스트 :::::2~ ", (new Gson()).toJson( String.valueOf(cookieList)) );
            
            Type customType = new TypeToken<List<Cookie>>() {}.getType();
            // The returned list comes from this second parse of the same string, not from the copy
            // made above.
            cookieList = (new Gson()).fromJson( result, customType );
        } catch( Exception e ) {
        }
        
        return cookieList;
    }
    
    public static void saveCookies( Context ctx, ArrayList<Cookie> cookieList ) { 
        SharedPreferences prefs = ctx.getSharedPreferences( SHARED, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit(); 
        try { 
            WebConstants.doNothing( "쿠키 목록 저장 ::::: ", (new Gson()).toJson( cookieList ));
            editor.putString( COOKIES, (new Gson()).toJson( cookieList ));
            editor.apply();
        } catch( Exception e ) {
            // On a serialization failure COOKIES is set to "", which getCookies reads back as
            // null, so every stored entry is lost.
            editor.putString( COOKIES, "" ); 
            editor.apply();
        }
    }
    
    /**
     * Returns the first entry whose siteId equals key and whose userId or altId equals value. Returns
     * null when none matches or no list is stored.
     */
    public static Cookie findCookie( Context ctx, String key, String value ) {
        Cookie finded = null;  
        
        ArrayList<Cookie> cookies = getCookies( ctx );
        if( cookies != null ) { 
            for( Cookie cookie : cookies ) {
                if( cookie == null) {
                    continue;
                } 
                if( cookie.siteId == null || ! cookie.siteId.equals( key )) {
                    continue;
                }
                
                // Empty ids never match, so a value of "" finds nothing even against entries whose
                // ids are empty. A null key matches no entry.
                if(( cookie.userId == null || cookie.userId.isEmpty() || 
                        ! cookie.userId.equals( value )) &&
                        ( cookie.altId == null || cookie.altId.isEmpty() || 
                                ! cookie.altId.equals( value ))) {
                    continue;
                }
                finded = cookie;
                break;
            }
        }
        
        return finded;
    }
}
