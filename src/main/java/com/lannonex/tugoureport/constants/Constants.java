/*
 * Shared constants, plus mutable static strings that hold selection state for the whole process.
 */
package com.lannonex.tugoureport.constants;

public class Constants {
    /**加载完毕*/
    public static final int EXECUTE_FINISH = 0x00011000;
    /**加载中*/
    public static final int EXECUTE_LOADING = 0x00004000;

    /**MD5盐*/
    public static final String MD5 = "MD5_SALT_PLACEHOLDER";

    public static final String BASE_PATH = "tugou/";

    /**
     * These are not final: they start empty, are reassigned at runtime and live only in memory.
     */
    public static String COUNTRYPATH = "";
    public static String CITY_PATH = "";
    public static String TOTAL_ADDRESS = "";

    /**
     * These two start as "-1" instead of empty.
     */
    public static String SELECTE_POSITION01 = "-1";
    public static String SELECTE_POSITION02 = "-1";

    public static String CUSTOM_SOURCE_NOTE = "";
    public static String CUSTOM_SOURCE_PATH = "";

    public static String GUIDER_SOURCE_NOTE = "";
    public static String GUIDER_SOURCE_PATH = "";
}
