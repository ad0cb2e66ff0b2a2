package com.xm.ark.adcore.global;

/**
 * 保存服务端接口地址的key值
 */
public interface ServiceUrls {

    /**
     * 公共接口
     */
    public interface FrontendService {


        /**
         * 公共接口的地址
         */
        public static final String FRONTEND_SERVICE_URL = "scenead_frontend_service/common?funid=2&appid=1";

    }

}
