/*
 * Turns the return type of a Retrofit API method into what that method hands back: a HttpUrl, a
 * SimpleObservable, a SimpleListObservable or an RxJava Observable. Retrofit calls get() once per
 * method, and each adapter built there asks Retrofit for the body as a String. The method's
 * annotations go into a MethodInfo, and the adapter passes the request with that info to the
 * shared engine. Nothing is sent until the engine or the returned object does so.
 */
package org.dortevel.fastapi.internal;

import org.dortevel.fastapi.extension.SimpleListObservable;
import org.dortevel.fastapi.extension.SimpleObservable;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets API methods return {@link SimpleObservable}, {@link SimpleListObservable}, a plain RxJava
 * {@link Observable} (one request per subscription, parsed like the others) or {@link HttpUrl} (the URL
 * the request would go to, nothing is sent).
 */
public class FastCallAdapterFactory extends CallAdapter.Factory {

    private final Engine engine;

    public FastCallAdapterFactory(Engine engine) {
        this.engine = engine;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> raw = getRawType(returnType);
        if (raw == HttpUrl.class) {
            // HttpUrl has no type argument, so String stands in as the data type.
            MethodInfo info = new MethodInfo(String.class, annotations);
            return new Adapter(String.class) {
                @Override
                public Object adapt(Call<String> call) {
                    // The Retrofit call is never executed; only its request is used, to build the
                    // URL.
                    Request request = engine.buildRequest(call.request(), info, null);
                    return engine.rewriteUrl(request.url(), null);
                }
            };
        }
        if (raw != SimpleObservable.class && raw != SimpleListObservable.class && raw != Observable.class) {
            // Returning null tells Retrofit to try the next call adapter factory.
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(raw.getSimpleName() + " return type must be parameterized");
        }
        // The first type argument, taken at its upper bound, becomes the parse type, e.g.
        // SimpleObservable<? extends User> gives User.
        MethodInfo info = new MethodInfo(getParameterUpperBound(0, (ParameterizedType) returnType), annotations);
        return new Adapter(String.class) {
            @Override
            public Object adapt(Call<String> call) {
                Request request = call.request();
                if (raw == Observable.class) {
                    // fromCallable defers the load until subscription, so each subscriber runs a
                    // new load of the same request.
                    return Observable.fromCallable(() -> engine.load(request, info, null));
                }
                if (raw == SimpleListObservable.class) {
                    return new SimpleListObservable<>(engine, request, info);
                }
                return new SimpleObservable<>(engine, request, info);
            }
        };
    }

    /**
     * A String response type makes Retrofit pick a converter that reads the body as text.
     */
    private abstract static class Adapter implements CallAdapter<String, Object> {
        private final Type responseType;

        Adapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }
    }
}
