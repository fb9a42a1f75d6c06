/*
 * Collects the fastapi annotations of one API method in a single pass: cache policy, post-parse
 * hook, page condition and fixed parameters. The call adapter factory builds one per adapted
 * method. Consumers read the public fields directly. An unset afterParser or pageCondition stays
 * null.
 */
package org.dortevel.fastapi.internal;

import org.dortevel.fastapi.anno.Cache;
import org.dortevel.fastapi.anno.OnAfterParse;
import org.dortevel.fastapi.anno.Page;
import org.dortevel.fastapi.anno.Param;
import org.dortevel.fastapi.anno.Params;
import org.dortevel.fastapi.i.CachePolicy;
import org.dortevel.fastapi.i.InterpreterParserAfter;
import org.dortevel.fastapi.i.PageCondition;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the fastapi annotations of one API method say, and the type its result is parsed into.
 */
public class MethodInfo {

    public final Type dataType;
    public CachePolicy cachePolicy = CachePolicy.NO_CACHE;
    public Class<? extends InterpreterParserAfter> afterParser;
    public Class<? extends PageCondition> pageCondition;
    /**
     * Insertion order keeps parameters in declared order, and a repeated key overwrites its value
     * in place.
     */
    public final Map<String, String> fixedParams = new LinkedHashMap<>();

    public MethodInfo(Type dataType, Annotation[] annotations) {
        this.dataType = dataType;
        for (Annotation a : annotations) {
            if (a instanceof Cache) {
                cachePolicy = ((Cache) a).value();
            } else if (a instanceof OnAfterParse) {
                afterParser = ((OnAfterParse) a).value();
            } else if (a instanceof Page) {
                pageCondition = ((Page) a).value();
            } else if (a instanceof Param) {
                addParam((Param) a);
            } else if (a instanceof Params) {
                for (Param p : ((Params) a).value()) {
                    addParam(p);
                }
            }
        }
    }

    private void addParam(Param p) {
        String[] kv = p.value();
        // An empty value array adds nothing; a lone key, e.g. {"page"}, gets an empty value.
        if (kv.length > 0) {
            fixedParams.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
    }
}
