package com.zenlavex.common.http;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.zenlavex.common.http.annotations.HttpMethod;
import com.zenlavex.common.http.annotations.IgnoreValue;
import com.zenlavex.common.http.annotations.OptionalParam;
import com.zenlavex.common.http.annotations.RequiredParam;
import com.zenlavex.common.http.annotations.RestMethodExtUrlParam;
import com.zenlavex.common.http.annotations.RestMethodUrl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP request described by its class: the URL is @RestMethodUrl + @RestMethodExtUrlParam (passed
 * through the app's AppDataHelper.resolveUrl), the verb is @HttpMethod, and the @RequiredParam/@OptionalParam
 * fields of the class and its superclasses are the query (GET) or form body (POST). The answer's data
 * is parsed as T and handed to the callback on the main thread.
 */
public abstract class BaseHttpRequest<T> {

    private IHttpClient client;
    /** Bumped by every request and by cancelRequest(); answers of older rounds are dropped. */
    private int round;

    /**
     * The client that sends this request; subclasses choose another one.
     */
    protected IHttpClient createInternalClient() {
        return new UrlConnectionHttpClient();
    }

    /**
     * Called on the main thread with a successful answer, before the callback gets it.
     */
    protected void onCallbackResponse(HttpResult<T> result) {
    }

    public void request(final HttpCallBack<T> callBack) {
        final int myRound = ++round;
        HttpCallBack<T> answer = new HttpCallBack<T>() {
            @Override
            public void onSuccess(HttpResult<T> result) {
                if (myRound != round) {
                    return;
                }
                onCallbackResponse(result);
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (myRound == round && callBack != null) {
                    callBack.onFail(errorCode, errorMsg);
                }
            }
        };
        Bundle params = new Bundle();
        String missing = collectParams(params);
        if (missing != null) {
            answer.onFail(1, "missing required param " + missing);
            return;
        }
        if (client == null) {
            client = createInternalClient();
        }
        try {
            HttpMethod method = findAnnotation(HttpMethod.class);
            if (method != null && "POST".equalsIgnoreCase(method.value())) {
                client.post(getUrl(), params, new Bundle(), getResultType(), answer);
            } else {
                client.get(getUrl(), params, getResultType(), answer);
            }
        } catch (NetWorkException e) {
            answer.onFail(1, e.getMessage());
        }
    }

    public void cancelRequest() {
        round++;
        if (client != null) {
            client.cancel();
        }
    }

    /**
     * The URL this request is sent to.
     */
    public String getUrl() {
        RestMethodUrl base = findAnnotation(RestMethodUrl.class);
        RestMethodExtUrlParam ext = findAnnotation(RestMethodExtUrlParam.class);
        String url = (base == null ? "" : base.value()) + (ext == null ? "" : ext.value());
        return resolveUrl(url);
    }

    /**
     * AppDataHelper.resolveUrl, looked up when called: this layer (and the stand-ins built on it)
     * then compiles without the app's data classes.
     */
    private static String resolveUrl(String url) {
        try {
            return (String) Class.forName("com.zenlavex.homemate.data.AppDataHelper")
                    .getMethod("resolveUrl", String.class).invoke(null, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no AppDataHelper.resolveUrl", e);
        }
    }

    private <A extends Annotation> A findAnnotation(Class<A> type) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            A a = c.getAnnotation(type);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * Puts every parameter field into params; returns the name of a required one that is null.
     */
    private String collectParams(Bundle params) {
        for (Class<?> c = getClass(); c != null && c != BaseHttpRequest.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RequiredParam required = field.getAnnotation(RequiredParam.class);
                OptionalParam optional = field.getAnnotation(OptionalParam.class);
                if (required == null && optional == null) {
                    continue;
                }
                String name = required != null ? required.value() : optional.value();
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                IgnoreValue ignore = field.getAnnotation(IgnoreValue.class);
                if (ignore != null && value instanceof Number && ((Number) value).longValue() == ignore.value()) {
                    continue;
                }
                if (value == null) {
                    if (required != null) {
                        return name;
                    }
                    continue;
                }
                params.putString(name, String.valueOf(value));
            }
        }
        return null;
    }

    /**
     * T as the request class binds it, e.g. List<Channel> for a BaseHttpRequest<List<Channel>>.
     */
    protected Type getResultType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = getClass(); c != BaseHttpRequest.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], substitute(args[i], bound));
                }
            }
        }
        Type t = bound.get(BaseHttpRequest.class.getTypeParameters()[0]);
        return t == null || t instanceof TypeVariable ? Object.class : t;
    }

    private static Type substitute(Type type, Map<TypeVariable<?>, Type> bound) {
        if (type instanceof TypeVariable && bound.containsKey(type)) {
            return bound.get(type);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = substitute(args[i], bound);
            }
            return TypeToken.getParameterized(p.getRawType(), args).getType();
        }
        return type;
    }
}
