/*
 * Declares the SDK's base ad error codes as String constants. As interface fields they are
 * implicitly public, static and final, so callers read them as AdCodes.CODE_n with no instance and
 * no state.
 */
package com.xm.ark.adcore.global;

/**
 * 基础广告错误码
 **/

public interface AdCodes {

    /**
     * Each value is the decimal text of the number in the constant's name, for example CODE_220 is
     * "220" and CODE_13 is "13". Codes must therefore be compared as strings with equals, not as
     * ints, and the constants are not listed in numeric order.
     */
    public static final String CODE_220 = "220"; //"广告返回类型为空"
    public static final String CODE_234 = "234"; //"广告被用户取消";
    public static final String CODE_253 = "253"; //"视频数据加载失败";
    public static final String CODE_641 = "641"; //"广告信息为空"
    public static final String CODE_13 = "13"; //"位置id为空"
    public static final String CODE_14 = "14"; //"gdt广告对象初始化失败"
    public static final String CODE_15 = "15"; //"csj广告对象初始化失败"
    public static final String CODE_37 = "37"; //"csj的adslotid为空"
    public static final String CODE_41 = "41"; //"csj的二次process"
    public static final String CODE_46 = "46"; //"广告数据为空"
    public static final String CODE_47 = "47"; //"广告加载超时"
    public static final String CODE_17 = "17"; //"请求广告参数为空"
    public static final String CODE_50 = "50"; //"当前广告不支持激励"
    public static final String CODE_20 = "20"; //"广告数据为空"
    public static final String CODE_51 = "51"; //"csj的adapterId为空"
    public static final String CODE_57 = "57"; //"视频广告获取失败"
    public static final String CODE_59 = "59"; //"csj的adapterId为空"
    public static final String CODE_69 = "69"; //"主活动已销毁"
    public static final String CODE_87 = "87"; //"gdt广播"
    public static final String CODE_88 = "88"; //"gdt广播"
    public static final String CODE_89 = "89"; //"csj广播"
    public static final String CODE_90 = "90"; //"csj广播"
    public static final String CODE_91 = "91"; //"总异常"
    public static final String CODE_100 = "100"; //"给自己请求的错误"
    public static final String CODE_101 = "101"; //"请求广告异常"
    public static final String CODE_127 = "127"; //"竞价失败"
    public static final String CODE_153 = "153"; //"广告类型为空"
    public static final String CODE_154 = "154"; //"统计广告竞价"
    public static final String CODE_199 = "199"; //"请求类型为空"
    public static final String CODE_203 = "203"; //"广告加载了第二次"

}
