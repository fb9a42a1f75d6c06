package cn.gallavia.blackbeauty.utils;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the presenter of an MVP screen from the screen's generic type argument.
 */
public class PMUtils {

    /**
     * An instance of the index-th type argument of clazz's generic superclass (searched up the hierarchy),
     * made with its (Context) constructor.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Class clazz, Context context, int index) {
        Class c = clazz;
        while (c != null) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                Class<?> raw = arg instanceof ParameterizedType
                        ? (Class<?>) ((ParameterizedType) arg).getRawType() : arg instanceof Class ? (Class<?>) arg : null;
                if (raw != null) {
                    try {
                        return (T) raw.getConstructor(Context.class).newInstance(context);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create presenter " + raw.getName(), e);
                    }
                }
            }
            c = c.getSuperclass();
        }
        throw new IllegalStateException(clazz.getName() + " declares no presenter type argument");
    }
}
