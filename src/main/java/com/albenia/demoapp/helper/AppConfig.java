package com.albenia.demoapp.helper;

/**
 * App wide settings and state flags. The portal base URLs default to the college portal's hosts;
 * the system properties "portal.url" and "app.portal.url" point them elsewhere.
 */
public class AppConfig
{
    public static String PORTAL_URL = System.getProperty( "portal.url", "https://www.portal.example" );
    public static String APP_PORTAL_URL = System.getProperty( "app.portal.url", "https://www.app-portal.example" );
    public static String LMS_PATH = "college-guide";
    /**
     * The number of phone changes a user may make.
     */
    public static final int DEFAULT_LIMIT = 3;
    public static String collegeId = "1001";
    public static String instituteId = "1001";

    public static boolean waitingForBackgroundOtp = false;
    public static boolean backgroundVerifying = false;
    public static boolean isVerifying = false;
    public static boolean loadFailed = false;
    public static boolean ready = false;
    public static boolean skipAnimations = false;
}
