package org.dortevel.fastapi;

import android.content.Context;

import org.dortevel.fastapi.extension.SimpleObservable;
import org.dortevel.fastapi.internal.Engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the Retrofit-style client: {@link #init(Setting)} once, then {@link #get(Context, Class)} gives
 * an implementation of an API interface whose methods return SimpleObservable, SimpleListObservable,
 * Observable, HttpUrl or a Retrofit Call.
 */
public final class API {

    private static volatile Engine engine;
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private API() {
    }

    public static synchronized void init(Setting setting) {
        Bridge.setSetting(setting);
        engine = new Engine(setting);
        services.clear();
    }

    /**
     * The API interface's implementation. The owner (an Activity, or null) is handed to each observable
     * the methods return: its handlers don't run once that Activity is finishing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context owner, Class<T> service) {
        Engine e = engine;
        if (e == null) {
            throw new IllegalStateException("API.init has not been called");
        }
        Object impl = services.computeIfAbsent(service, s -> e.getRetrofit().create(s));
        if (owner == null) {
            return (T) impl;
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(impl, args);
            }
            Object result;
            try {
                result = method.invoke(impl, args);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            if (result instanceof SimpleObservable) {
                ((SimpleObservable<?>) result).setOwner(owner);
            }
            return result;
        });
    }
}
