package org.dortevel.fastapi.internal;

import org.dortevel.fastapi.model.Str;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as a String (what the fastapi call adapter parses) or as {@link Str}.
 */
public class StringConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return ResponseBody::string;
        }
        if (type == Str.class) {
            return body -> new Str(body.string());
        }
        return null;
    }
}
