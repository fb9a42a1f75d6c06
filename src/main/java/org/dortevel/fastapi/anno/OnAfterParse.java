package org.dortevel.fastapi.anno;

import org.dortevel.fastapi.i.InterpreterParserAfter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Parser that completes each parsed result of the method (needs a public no-argument constructor). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnAfterParse {
    Class<? extends InterpreterParserAfter> value();
}
