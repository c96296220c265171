/*
 * String keys used to store and read disk-cached entries and the fields inside those cached maps.
 */
package com.lannonex.tugoureport.cache;

/**
 * 缓存Key常量表
 */
public class CacheKey {
    //标识cookie
    public static final String COOKIE = "cookie";

    /**
     * Key of the cookie string within the map stored under COOKIE.
     */
    public static final String COOKIE_MAP_KEY = "cookie_map_key";

    public static String KEY_FOR_USER_CACHE = "user";

    public static String PHONE = "phone";

    public static String PASSWORD = "password";

    public static String TIEM = "time";

}
