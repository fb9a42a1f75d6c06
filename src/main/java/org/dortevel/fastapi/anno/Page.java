package org.dortevel.fastapi.anno;

import org.dortevel.fastapi.i.PageCondition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Paging rule of a list method, in place of the setting's default (needs a no-argument constructor). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Page {
    Class<? extends PageCondition> value();
}
