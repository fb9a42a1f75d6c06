/*
 * Builds one OkHttp client and one Retrofit instance from a Setting and runs each API method's
 * request through them. load() adds the method's fixed and extra query parameters, then execute()
 * sends the request through an interceptor that calls rewrite(): the path key is resolved to a
 * full URL, and common query parameters, form parameters and headers are added. parse() turns the
 * body into the result type or fails with ApiException. For USE_ALL, the raw body is stored in a
 * file named by an MD5 of the request as load() built it, and loadCached() reads it back.
 */
package org.dortevel.fastapi.internal;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.dortevel.fastapi.Setting;
import org.dortevel.fastapi.i.InterpreterParseBefore;
import org.dortevel.fastapi.i.InterpreterParseError;
import org.dortevel.fastapi.i.InterpreterParserAfter;
import org.dortevel.fastapi.i.InterpreterParserCustom;
import org.dortevel.fastapi.i.PathConverter;
import org.dortevel.fastapi.model.Error;
import org.dortevel.fastapi.model.Model;
import org.dortevel.fastapi.model.Str;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

/**
 * The client behind {@link org.dortevel.fastapi.API}: one OkHttp client and Retrofit instance built from
 * the Setting, the request rewriting (path key to URL, common parameters and headers), the response
 * pipeline (error parser, before-parse, Gson or custom parser, after-parse) and the response cache.
 */
public class Engine {

    private final Setting setting;
    private final OkHttpClient client;
    private final Retrofit retrofit;
    private final Gson gson = new Gson();
    /**
     * Root of both stores: OkHttp's HTTP cache goes in its "http" subfolder, and the parsed-body
     * cache files sit directly in it; null turns file caching off.
     */
    private final File cacheDir;

    public Engine(Setting setting) {
        this.setting = setting;
        File dir = null;
        // An empty or failing cache-dir answer leaves caching off instead of failing construction.
        try {
            String path = setting.onGetCacheDir();
            if (!TextUtils.isEmpty(path)) {
                dir = new File(path, "fastapi");
            }
        } catch (RuntimeException e) {
            dir = null;
        }
        this.cacheDir = dir;

        // Timeouts are read as milliseconds. The rewrite interceptor is added before the logging
        // one, so the log shows the rewritten request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(setting.onGetConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(setting.onGetReadTimeout(), TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> chain.proceed(rewrite(chain.request())));
        // OkHttp's HTTP cache is used only when there is a folder and the size is positive.
        if (dir != null && setting.onGetCacheSize() > 0) {
            builder.cache(new okhttp3.Cache(new File(dir, "http"), setting.onGetCacheSize()));
        }
        HttpLoggingInterceptor.Logger logger = setting.onCustomLogger();
        HttpLoggingInterceptor logging = logger != null ? new HttpLoggingInterceptor(logger) : new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = setting.onCustomLoggerLevel();
        logging.setLevel(level != null ? level : HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(logging);
        this.client = builder.build();

        String base = setting.onGetBaseUrl();
        // Retrofit needs a base URL ending in "/", so "x/api" becomes "x/api/"; onGetBaseUrl must
        // not return null here.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        this.retrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addCallAdapterFactory(new FastCallAdapterFactory(this))
                .build();
    }

    public Setting getSetting() {
        return setting;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /** The request with each given query parameter set (replacing one of the same name). */
    public static Request withParams(Request request, Map<String, String> params) {
        // Null or empty params return the request as it is; otherwise setQueryParameter replaces
        // every value of each name, so ?page=1 with {page:2} becomes ?page=2.
        if (params == null || params.isEmpty()) {
            return request;
        }
        HttpUrl.Builder b = request.url().newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.setQueryParameter(e.getKey(), e.getValue());
        }
        return request.newBuilder().url(b.build()).build();
    }

    /** The URL a request really goes to: its path key resolved, its own query kept, common parameters added. */
    public HttpUrl rewriteUrl(HttpUrl url, Set<String> bodyNames) {
        HttpUrl target = null;
        String key = url.encodedPath();
        // Leading slashes are stripped, so the encoded path "/user_login" is looked up as
        // "user_login".
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        PathConverter converter = setting.onGetPathConverter();
        // An empty key (the bare base URL), or a null or empty conversion, keeps the original URL.
        if (converter != null && !key.isEmpty()) {
            String full = converter.onConvert(key);
            if (!TextUtils.isEmpty(full)) {
                target = HttpUrl.parse(full);
            }
        }
        HttpUrl.Builder b;
        if (target != null) {
            b = target.newBuilder();
            // The request's own query values are copied onto the converted URL, replacing that
            // URL's values of the same name: target ?a=1&b=2 with own ?a=9 gives ?b=2&a=9.
            for (String name : url.queryParameterNames()) {
                b.removeAllQueryParameters(name);
                for (String value : url.queryParameterValues(name)) {
                    b.addQueryParameter(name, value);
                }
            }
        } else {
            b = url.newBuilder();
        }
        // A snapshot taken before the common parameters, so the check below sees only the
        // request's own and the converted query names.
        HttpUrl partial = b.build();
        Map<String, String> common = setting.onGetCommonParams();
        if (common != null) {
            for (Map.Entry<String, String> e : common.entrySet()) {
                // A common parameter is skipped when its value is null, when the query already
                // names it, or when the form body names it; common {uid:7} on a form that posts
                // uid adds no uid to the query.
                if (e.getValue() != null && partial.queryParameter(e.getKey()) == null
                        && (bodyNames == null || !bodyNames.contains(e.getKey()))) {
                    b.addQueryParameter(e.getKey(), e.getValue());
                }
            }
        }
        return b.build();
    }

    /** Applies {@link #rewriteUrl}, the common POST parameters (form bodies) and the common headers. */
    public Request rewrite(Request request) {
        RequestBody body = request.body();
        Set<String> bodyNames = new HashSet<>();
        // A form is rebuilt field by field from its encoded names and values, so the existing
        // fields keep their exact encoding; bodyNames gathers the names for the query check in
        // rewriteUrl.
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            FormBody.Builder fb = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                bodyNames.add(form.name(i));
                fb.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            Map<String, String> post = setting.onPostCommonParams();
            if (post != null) {
                for (Map.Entry<String, String> e : post.entrySet()) {
                    // Common POST parameters only fill names the form lacks; each added name joins
                    // bodyNames, which keeps it out of the query as well.
                    if (e.getValue() != null && !bodyNames.contains(e.getKey())) {
                        fb.add(e.getKey(), e.getValue());
                        bodyNames.add(e.getKey());
                    }
                }
            }
            body = fb.build();
        }
        Request.Builder rb = request.newBuilder().url(rewriteUrl(request.url(), bodyNames));
        // Only a rebuilt form body replaces the original; any other body stays as newBuilder
        // copied it.
        if (body != null && body != request.body()) {
            rb.method(request.method(), body);
        }
        Map<String, String> headers = setting.onGetCommonHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // A header the request already sets wins over the common one.
                if (e.getValue() != null && request.header(e.getKey()) == null) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
        }
        return rb.build();
    }

    /** Sends the request (with the method's fixed and the given extra parameters) and returns the body. */
    public String execute(Request request) {
        // try-with-resources closes the response, so the body must be read into a String inside
        // the block.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // Any non-2xx status becomes HTTP_ERROR with a message such as "HTTP 404", and the
            // body is not read.
            if (!response.isSuccessful()) {
                Error error = Error.Code.HTTP_ERROR.toError();
                error.setMsg("HTTP " + response.code());
                throw new ApiException(error);
            }
            return body == null ? "" : body.string();
        } catch (IOException e) {
            // I/O failures, timeouts included, become NO_NET and keep the exception's message; an
            // ApiException thrown above is not caught here.
            throw new ApiException(ApiException.toError(e));
        }
    }

    public Request buildRequest(Request base, MethodInfo info, Map<String, String> extra) {
        // Fixed parameters go on first, so an extra one of the same name wins: fixed page=1 with
        // extra page=3 sends page=3.
        return withParams(withParams(base, info.fixedParams), extra);
    }

    /** Runs one request of an API method and parses its answer; stores it when the method caches. */
    public <T> T load(Request base, MethodInfo info, Map<String, String> extra) {
        // Path conversion and common parameters are not part of this Request; the interceptor adds
        // them during execute.
        Request request = buildRequest(base, info, extra);
        String raw = execute(request);
        T data = parse(raw, info, false);
        // Only a body that parsed without error is stored, because parse throws first. It is keyed
        // by the request before rewriting.
        if (info.cachePolicy == org.dortevel.fastapi.i.CachePolicy.USE_ALL) {
            writeCache(request, raw);
        }
        return data;
    }

    /** The stored answer of the request, parsed and marked as cache data; null when there is none or it fails. */
    public <T> T loadCached(Request base, MethodInfo info, Map<String, String> extra) {
        // Builds the key the same way load does, so a file matches when the method, the URL with
        // fixed and extra parameters, and the form fields are all equal.
        File f = cacheFile(buildRequest(base, info, extra));
        if (f == null || !f.isFile()) {
            return null;
        }
        try {
            String raw = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            return parse(raw, info, true);
        } catch (IOException | ApiException e) {
            return null;
        }
    }

    private void writeCache(Request request, String raw) {
        File f = cacheFile(request);
        if (f == null) {
            return;
        }
        // mkdirs creates the cache folder on first use. Write failures are dropped, and load still
        // returns the network result.
        try {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), raw.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignore) {
        }
    }

    private File cacheFile(Request request) {
        if (cacheDir == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The key is the method, the full URL and, for a form, its encoded fields, as in "POST
            // <url> n=v&m=w". Other body types add nothing to the key.
            StringBuilder key = new StringBuilder(request.method() + " " + request.url());
            RequestBody body = request.body();
            if (body instanceof FormBody) {
                FormBody form = (FormBody) body;
                for (int i = 0; i < form.size(); i++) {
                    key.append(i == 0 ? " " : "&").append(form.encodedName(i)).append('=').append(form.encodedValue(i));
                }
            }
            // The 16-byte digest becomes 32 lowercase hex characters, which form the file name.
            byte[] d = md.digest(key.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return new File(cacheDir, sb.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The response pipeline: Str/String types get the body as is; else the error parser may turn the
     * body into an Error (a "customer" error), the before-parse hook may rewrite it, and Gson (or the
     * setting's custom parser) makes the object, which the after-parse hooks complete.
     */
    @SuppressWarnings("unchecked")
    public <T> T parse(String raw, MethodInfo info, boolean fromCache) {
        // The raw class of the method's data type chooses the path; List<Foo> gives List.
        Class<?> rawType = TypeToken.get(info.dataType).getRawType();
        // Str and String results skip the error parser, the before- and after-parse hooks and the
        // cache flag.
        if (rawType == Str.class) {
            return (T) new Str(raw);
        }
        if (rawType == String.class) {
            return (T) raw;
        }
        InterpreterParseError errorParser = setting.onErrorParse();
        if (errorParser != null) {
            Error error;
            try {
                error = errorParser.onParseError(raw);
            } catch (JSONException e) {
                // A JSONException thrown by the error parser becomes PARSE_ERROR, which also fails
                // the request.
                error = Error.Code.PARSE_ERROR.toError();
            }
            if (error != null) {
                // Within this code, the customer flag is set only on errors that the error parser
                // found in the body.
                error.setCustomer(true);
                throw new ApiException(error);
            }
        }
        String json = raw;
        InterpreterParseBefore before = setting.onBeforeParse();
        if (before != null) {
            String s = before.onBeforeParse(raw);
            if (s != null) {
                json = s;
            }
        }
        T data;
        try {
            // The custom parser is looked up by raw class and, when present, replaces Gson. A
            // RuntimeException from either becomes PARSE_ERROR carrying its message, or "null"
            // when the exception has none.
            InterpreterParserCustom<?> custom = setting.onCustomParse(rawType);
            data = custom != null ? (T) custom.onCustomParse(json) : gson.fromJson(json, info.dataType);
        } catch (RuntimeException e) {
            Error error = Error.Code.PARSE_ERROR.toError();
            error.setMsg(String.valueOf(e.getMessage()));
            throw new ApiException(error);
        }
        // A null result, such as Gson returns for an empty body, fails as PARSE_ERROR.
        if (data == null) {
            throw new ApiException(Error.Code.PARSE_ERROR.toError());
        }
        // Model results record whether they came from the cache file, so USE_ALL callers can tell
        // the two deliveries apart through isCacheData.
        if (data instanceof Model) {
            ((Model) data).setCacheData(fromCache);
        }
        // The method's after-parser is created anew for every parse through its no-argument
        // constructor, and it runs before the setting's global one.
        if (info.afterParser != null) {
            try {
                ((InterpreterParserAfter<T>) info.afterParser.getDeclaredConstructor().newInstance()).onParseCompleted(data);
            } catch (ReflectiveOperationException e) {
                // A missing or inaccessible constructor surfaces as IllegalStateException, not as
                // an ApiException.
                throw new IllegalStateException(e);
            }
        }
        InterpreterParserAfter<T> globalAfter = setting.onAfterParse();
        if (globalAfter != null) {
            globalAfter.onParseCompleted(data);
        }
        return data;
    }
}
