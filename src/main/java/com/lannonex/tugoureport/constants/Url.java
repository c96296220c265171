package com.lannonex.tugoureport.constants;

/**
 * 用来存储所有的URL
 *
 */
public class Url {

    //服务器地址
    public static final String ROOT = "http://d3.api.example";

    //网页根地址
    public static final String WEBVIEW_ROOT = "http://m.example";

    //线上地址
    public static final String XIANSHANG_ROOT = "http://agent.example";

    //注册页发送验证码
    public static final String SEND_CODE_REGISTER = ROOT + "/report/GetRegVCode";
    //找回密码页发送验证码
    public static final String SEND_CODE  = ROOT + "/report/GetVCode";
    //注册接口
    public static final String REGISTER = ROOT + "/report/RegisterOn";
    //登录接口
    public static final String LOGIN = ROOT + "/report/LoginOn";
    //找回密码接口
    public static final String FIND_PWD = ROOT + "/report/ChangePwd";
    //导游列表接口
    public static final String GET_TEACHER  = ROOT + "/report/JJYList";

    //报备之首页
    public static final String INDEX = ROOT + "/report/index";

    //报备之报备中心(初始界面)
    public static final String REPORT_CENTRAL = ROOT + "/report/ReportList";

    //报备之报备中心(切换导游)
    public static final String UPDATE_TEACHER = ROOT + "/report/ChangeReportUser";

    //报备之报备详情中心
    public static final String REPORT_DETIAL = ROOT + "/report/ReportDetail";

    //版本更新
    public static final String UPDATE_APP = ROOT + "/report/getappversion";

    //生成报备中心
    public static final String MAKE_REPORT = ROOT + "/report/CheckReport";

    //报备搜索结果
    public static final String REPORT_SEARCH_RESULT = ROOT + "/report/SearchReportList";
}
