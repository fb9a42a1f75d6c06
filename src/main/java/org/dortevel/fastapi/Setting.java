package org.dortevel.fastapi;

import android.content.Context;

import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

import org.dortevel.fastapi.i.InterpreterParseBefore;
import org.dortevel.fastapi.i.InterpreterParseError;
import org.dortevel.fastapi.i.InterpreterParserAfter;
import org.dortevel.fastapi.i.InterpreterParserCustom;
import org.dortevel.fastapi.i.PageCondition;
import org.dortevel.fastapi.i.PathConverter;
import org.dortevel.fastapi.model.Error;

/**
 * What the application hands to {@link API#init(Setting)}: hosts, common parameters, timeouts, cache and
 * the parse hooks that every response passes through. A null answer means "none" (or the library default).
 */
public interface Setting {

    Context onGetApplicationContext();

    /** Base URL of the Retrofit instance; paths that the PathConverter resolves replace it. */
    String onGetBaseUrl();

    /** Folder that holds the response cache. */
    String onGetCacheDir();

    /** Turns a path key such as "hot_today_selected" into a full URL, or null to keep the path. */
    PathConverter onGetPathConverter();

    long onGetCacheSize();

    Map<String, String> onGetCommonHeaders();

    InterpreterParseBefore onBeforeParse();

    <T> InterpreterParserCustom<T> onCustomParse(Class<T> clazz);

    InterpreterParseError onErrorParse();

    InterpreterParserAfter onAfterParse();

    HttpLoggingInterceptor.Level onCustomLoggerLevel();

    int onGetConnectTimeout();

    int onGetReadTimeout();

    /** Added to the query string of every request, unless the request already names the key. */
    Map<String, String> onGetCommonParams();

    /** Added to the form body of every form POST, unless the form already names the key. */
    Map<String, String> onPostCommonParams();

    HttpLoggingInterceptor.Logger onCustomLogger();

    /** Paging rule of list requests whose method has no {@code @Page}. */
    PageCondition onGetPageCondition();

    /** Shows a failed request's error to the user (called for observables with toastError()). */
    void onToastError(Error error);
}
