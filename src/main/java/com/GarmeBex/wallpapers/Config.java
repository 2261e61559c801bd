package com.GarmeBex.wallpapers;

/**
 * Addresses of the config and wallpaper services, and the licence-check settings.
 */
public class Config {

    public static final String SERVER = "http://localhost:8089/";
    public static final String URL_JSON = SERVER + "config.json";
    public static final String URL_Statu = SERVER + "status.json";
    public static final String URL_WALLPAPERS = SERVER + "api/";
    public static final boolean PLAY_PROTECT = true;
    // No key is made, so the licence check is refused.
    public static final String BASE_64_LICENSE_KEY = "";
}
