package com.xm.ark.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Fetches the OAID through the MIIT/MSA SDK (com.bun.miitmdid) when the host app carries it. The
 * SDK is reached by reflection so that this module doesn't depend on it; without it the fetch fails
 * with CODE_NO_SDK. The result is delivered on the main thread, once.
 */
public class MiitHelper {

    /** The MSA SDK isn't in the app. */
    public static final int CODE_NO_SDK = 1008615;
    /** The MSA SDK answered without an OAID (the device doesn't support it). */
    public static final int CODE_EMPTY = 1008612;
    /** InitSdk's answer: the result comes later through the listener. */
    private static final int CODE_RESULT_DELAY = 1008614;

    private static final String HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String LISTENER_CLASS = "com.bun.miitmdid.interfaces.IIdentifierListener";
    private static final String SUPPLIER_CLASS = "com.bun.miitmdid.interfaces.IdSupplier";

    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean delivered;

    public MiitHelper(Callback callback) {
        this.callback = callback;
    }

    public void fetchOaid(Context context) {
        try {
            Class<?> helperClass = Class.forName(HELPER_CLASS);
            Class<?> listenerClass = Class.forName(LISTENER_CLASS);
            Class<?> supplierClass = Class.forName(SUPPLIER_CLASS);
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // equals, hashCode and toString on the proxy are answered by the
                            // handler itself, so they never count as a result.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            String oaid = null;
                            if (args != null) {
                                for (Object arg : args) {
                                    // Only an IdSupplier argument yields an OAID. If several are
                                    // passed, the last one wins.
                                    if (supplierClass.isInstance(arg)) {
                                        Object value = supplierClass.getMethod("getOAID").invoke(arg);
                                        // A null OAID becomes null, and the check below then
                                        // reports CODE_EMPTY.
                                        oaid = value != null ? value.toString() : null;
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(oaid)) {
                                deliverFailure(CODE_EMPTY);
                            } else {
                                deliverSuccess(oaid);
                            }
                            return null;
                        }
                    });
            // The boolean passed as true and the listener are InitSdk's arguments; its signature
            // must match exactly, or getMethod throws and the fetch reports CODE_NO_SDK.
            Method initSdk = helperClass.getMethod("InitSdk", Context.class, boolean.class, listenerClass);
            Object code = initSdk.invoke(null, context, true, listener);
            // 0 and CODE_RESULT_DELAY mean the listener will answer later. Any other integer is
            // taken as the failure code. A non-Integer answer delivers nothing here and leaves it
            // to the listener.
            if (code instanceof Integer && (Integer) code != 0 && (Integer) code != CODE_RESULT_DELAY) {
                deliverFailure((Integer) code);
            }
        } catch (Throwable e) {
            // A missing class or method, and anything InitSdk throws, all end as CODE_NO_SDK.
            deliverFailure(CODE_NO_SDK);
        }
    }

    private void deliverSuccess(final String oaid) {
        // delivered is read and written only inside runnables posted to the main thread, so it
        // needs no lock. The first delivery wins, and a later success or failure is dropped.
        mainHandler.post(() -> {
            if (!delivered) {
                delivered = true;
                callback.onSuccess(oaid);
            }
        });
    }

    private void deliverFailure(final int code) {
        mainHandler.post(() -> {
            if (!delivered) {
                delivered = true;
                callback.onFailure(code);
            }
        });
    }

    public interface Callback {
        void onSuccess(@NonNull String oaid);

        void onFailure(int code);
    }
}
