/*
 * Holds the callback type that OkHttpClientManager uses to parse and deliver responses.
 */
package com.galdaria.webapp.https;

import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BaseDelegate {
    public static abstract class ResultCallback<T> {
        /**
         * T is read from the subclass's generic superclass, so callers must subclass with a
         * concrete type, e.g. new ResultCallback<CheckUpdate>(){} gives CheckUpdate.
         */
        final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        public abstract void onError(Request request, Object tag, Exception e);

        public abstract void onResponse(T response, Object tag);
    }
}
