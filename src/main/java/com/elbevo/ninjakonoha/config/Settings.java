package com.elbevo.ninjakonoha.config;

/**
 * Plain mutable statics, so any of them can be reassigned at runtime. Switches are strings such as
 * "1" and "0", not booleans.
 */
public class Settings {

    /** JSON SOURCE */
    public static String SELECT_SERVER_JSON   = "1";

    /** JSON LINK FROM URL */
    public static String JSON_FROM_URL = "https://data.example/skins/skin_ninja.json";

    /** JSON LINK FROM GDRIVE */
    public static final String JSON_FROM_GDRIVE = "";



    /** ON/OFF ADS */
    public static String ON_OFF_ADS   = "1";


    /** SELECT NETWORK ADS */
    public static String SELECT_ADS = "ADMOB";


    /** STARAPP */
    public static String STARAPPID          = "123456789";


    /** GOOGLE ADMOB */
    public static String ADMOB_BANNER       = "YOUR_ADMOB_BANNER_ID"; // id banner
    public static String ADMOB_INTER        = "YOUR_ADMOB_INTERSTITIAL_ID"; // id interstitial
    public static String ADMOB_OPENADS      = "YOUR_ADMOB_OPEN_ADS_ID"; // id open ads

    /** FACEBOOK AUDIENCE NETWORK */
    public static String FAN_BANNER         = "YOUR_PLACEMENT_ID"; // id banner
    public static String FAN_INTER          = "YOUR_PLACEMENT_ID"; // id interstitial
    public static boolean TESTMODE_FAN          = false;

    /** UNITY ADS */
    public static String Unity_BANNER       = "bannerid"; // id banner
    public static String Unity_INTER        = "video"; // id interstitial
    public static String unityGameID        = ""; // app id
    public static boolean TESTMODE_UNITY_ADS    = false;

    /** MOPUB */
    public static String BANNER_MOPUB       = ""; // id banner
    public static String INTER_MOPUB        = ""; // id interstitial


    public static String ON_OFF_DATA        = "1";
    public static String STATUS_APP         = "0";


    /** INTERVAL SHOW INTERSTITIAL */
    public static int INTERVAL = 6;



    /** REDIRECT */
    public static String LINK_REDIRECT      = ""; // link redirect url


    /** RANDOM SKIN */
    public static int INTERVAL_ROW_FOR_SKIN = 4;
    public static String RANDOM_SKIN        = "1";

    /**
     * Shared tap counter that SkinAdapter raises on each skin tap and resets to 0 once it reaches
     * INTERVAL. It starts at 0 and is not persisted.
     */
    public static int COUNTER;
}
