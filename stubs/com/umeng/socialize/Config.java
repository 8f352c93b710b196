/* Stand-in for the Umeng share SDK (a share and sign-in service that cannot be had here): only what this module and its tests call. */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
    public static String REDIRECT_URL;
}
