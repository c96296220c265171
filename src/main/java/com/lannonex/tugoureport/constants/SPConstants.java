/*
 * Names the SharedPreferences file and the keys under which login and launch state are stored.
 */
package com.lannonex.tugoureport.constants;

public class SPConstants{
    //本地存储
    public static String SHARED_PREFERENCE_NAME = "tugou_prefrence";
    //是否登陆过
    public static String HAS_LOGGED = "has_logged";
    //是否第一次启动程序
    public static String IS_FIRST_LAUNCH = "isFirstLaunch";
    //当前用户id
    public static String USER_ID = "USER_ID";

    /**
     * A separate key from USER_ID, so the two values are stored independently.
     */
    public static String LOGIN_USERID = "LOGIN_USERID";
    //登陆账号
    public static String ACCOUNT = "account";
    //登录密码
    public static String PWD = "pwd";

    public static String TEACHER_STATE = "TEACHER_STATE";

    public static String REAL_NAME = "real_name";
}
