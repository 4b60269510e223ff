package com.landavel.water_5.config;

public class UrlConfig {
    /**
     * Derived URLs below are concatenated once at class load, so reassigning URL later leaves them
     * on the old base. The system property waterms.url, when set, takes the given address's place.
     */
    static public String URL = System.getProperty("waterms.url", "http://203.0.113.10:8085/WaterMS/");
    /**
     * Callers append the message id right after "id=".
     */
    static public String MESSAGEDETAIL = URL + "page/autoLogin_allow?id=";//消息详情
    static public String MAIN = URL + "page/home_allow";//主页
    static public String STARTINSPECT = URL + "checkRecord/startCheckRecord_allow";//开始巡检
    static public String STOPINSPECT = URL + "checkRecord/endCheckRecord_allow";//停止巡检
    static public String UPDATELOC = URL + "checkRecord/addCheckLocation_allow";//上传巡检轨迹
    static public String GETLOC = URL + "checkRecord/getCheckLocation_allow";//获取巡检轨迹
    static public String UPLOADPIC = URL + "checkRecord/uploadPic_allow";//提交相片
    static public String UPDATECONTENT = URL + "checkRecord/endCheckRecord_allow";//总结报告
    static public String GIVE = URL + "page/thingPublish";//我发布的页面
    static public String UPDATEQUESTION = URL + "checkReport/save_allow";//问题上报
}
