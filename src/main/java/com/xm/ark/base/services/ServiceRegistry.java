/*
 * Keeps a static table from each service interface's canonical name to an implementation class
 * name. initServices walks the table and instantiates each class by reflection. When loading
 * fails, it substitutes the interface's nested EmptyService. It then calls init with the
 * Application and caches the instance. getService only reads that cache, so it returns null before
 * initServices has run or for an interface not in the table.
 */
package com.xm.ark.base.services;

import android.app.Application;

import androidx.annotation.NonNull;

import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import unnamed.ArkService;

public class ServiceRegistry {

    private static final Map<String, String> implClassNames = new HashMap<>();
    private static final Map<String, ArkService> instances;

    static {
        String serviceName = IModuleSceneAdService.class.getCanonicalName();
        // getCanonicalName returns null for local or anonymous classes; this check fails fast at
        // class initialization if one were registered.
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.adcore.core.SceneAdModuleService");

        serviceName = ISdkConfigService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.adcore.config.SdkConfigService");

        serviceName = IUserService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.common.UserService");

        serviceName = ISupportService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.support.SupportService");

        serviceName = IWeChatService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.support.commonsdk.wxapi.WeChatService");

        serviceName = IAliSdkService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.support.commonsdk.aliapi.AliSdkService");

        serviceName = IInnerBuyService.class.getCanonicalName();
        Objects.requireNonNull(serviceName);
        implClassNames.put(serviceName, "com.xm.ark.support.functions.innerbuy.InnerBuyService");
        instances = new HashMap<>();
    }

    @NonNull
    public static <T extends ArkService>T getService(Class<T> clazz) {
        // Lookup is by canonical name, so clazz must be one of the interfaces registered above;
        // the unchecked cast relies on the cached instance implementing it.
        ArkService service = instances.get(clazz.getCanonicalName());
        return (T) service;
    }

    public static void initServices(Application app) {
        // Any cached entry marks initialization as done, so later calls return without reloading.
        if (!instances.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, String>> entries = implClassNames.entrySet();
        for (Map.Entry<String, String> entrie : entries) {
            String key = entrie.getKey();
            String value = entrie.getValue();
            ArkService service = null;
            try {
                Class<?> aClass = Class.forName(value);
                service = (ArkService) aClass.newInstance();
            } catch (Exception e) {
                LogUtils.logw(null, "未找到服务：" + value + ", 尝试加载默认实现");
                service = createEmptyService(key);
            }
            // init runs on whichever instance was created, real or fallback, before getService can
            // return it.
            service.init(app);
            instances.put(key, service);
        }
    }

    // 实现类缺失时，加载接口内嵌的 EmptyService
    @NonNull
    private static ArkService createEmptyService(String key) {
        // Nested classes use '$' in their binary names, for example
        // com.xm.ark.base.services.IUserService$EmptyService. An interface with no such class
        // makes this throw, which propagates out of initServices and leaves already cached
        // services in place.
        String emptyServiceName = key + "$EmptyService";
        try {
            Class<?> aClass = Class.forName(emptyServiceName);
            return (ArkService) aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("加载默认服务出现异常：" + emptyServiceName + "," + key + ", 详情： " + e.getMessage());
        }
    }
}
