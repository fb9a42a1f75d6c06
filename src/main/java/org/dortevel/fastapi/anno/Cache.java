package org.dortevel.fastapi.anno;

import org.dortevel.fastapi.i.CachePolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Cache policy of an API method (default: no cache). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cache {
    CachePolicy value();
}
