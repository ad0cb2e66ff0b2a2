package com.xm.ark.base.net;

import android.content.Context;

/**
 * Entry point for a signed JSON request on the shared queue: create/from/builder(context) give a
 * NetRequest.Builder whose build() makes a RequestBuilder, sent with send()/request()/start().
 */
public class RequestBuilder extends NetRequest {

    protected RequestBuilder(NetRequest.Builder builder) {
        super(builder);
    }

    /**
     * create, from and builder are interchangeable. Each returns a fresh builder bound to the
     * context's shared queue.
     */
    public static NetRequest.Builder create(Context context) {
        return new Builder(context);
    }

    public static NetRequest.Builder from(Context context) {
        return new Builder(context);
    }

    public static NetRequest.Builder builder(Context context) {
        return new Builder(context);
    }

    private static final class Builder extends NetRequest.Builder {

        private Builder(Context context) {
            super(context, RequestQueues.getQueue(context));
        }

        /**
         * Same checks as NetRequest.Builder.build(): data defaults to an empty object, the url is
         * required.
         */
        @Override
        public NetRequest build() {
            // The result of super.build() is dropped. Only its checks and defaults are kept before
            // this class is built from the same builder.
            super.build();
            return new RequestBuilder(this);
        }
    }
}
