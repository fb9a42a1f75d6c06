/*
 * Base request object that turns an API key into one or more HTTP requests, tracks their status,
 * error code and progress, and reports the outcome to a RequestListener. doAPI gets URLs from
 * getURLs or from the session's default API. It then returns an encoded string, starts one
 * KHttpRequest with this object as its listener, or fills a KQueue whose requests report through a
 * QueueRequestListener. requestFinished passes the reply back to the default API's parse. That
 * parse can trigger a follow-up doAPI; otherwise the status is settled and the listener is told.
 * Subclasses hook in through getURLs, beforeRequest, duringRequest and afterRequest, and an mErrno
 * of -1000 means no error throughout.
 */
package com.garretra.kshare.requestobjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.ui.VerificationCodeActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KQueue;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.util.ThreadHelper;

import java.util.List;

import org.json.JSONObject;

public class RequestObj implements KHttpRequest.KHttpRequestListener,
        KQueue.KQueueListener
{
    private static String TAG = RequestObj.class.getSimpleName();
    /**
     * Copied from the finished request by requestFinished; true means the reply came from the
     * cache, which keeps it from being saved to the cache again.
     */
    private boolean isCache = false;
    /**
     * When true, both built-in listeners show a toast with the error text on failure; off by
     * default.
     */
    private boolean showErrorLog = false;

    public int getErrno()
    {
        return mErrno;
    }

    public APIKey getAPIKey()
    {
        return this.mApiKey;
    }

    /**
     * Key of the call in progress, set by doAPI. requestFinished reuses it to parse the reply and,
     * when the parse returns a one-element list, to call again.
     */
    APIKey mApiKey;

    public void setErrno(int mErrno)
    {
        this.mErrno = mErrno;
    }

    public ErrorMsg getErrObj()
    {
        return mErrobj;
    }

    public void setErrObj(ErrorMsg mErrobj)
    {
        this.mErrobj = mErrobj;
    }

    public float getProgress()
    {
        return progress;
    }

    // 0~1.0f
    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public RequestStatus getStatus()
    {
        return mStatus;
    }

    public void setStatus(RequestStatus mStatus)
    {
        this.mStatus = mStatus;
    }

    public KHttpRequest getRequest()
    {
        return mRequest;
    }

    public void setRequest(KHttpRequest mRequest)
    {
        this.mRequest = mRequest;
    }

    public KQueue getQueue()
    {
        return mQueue;
    }

    public void setQueue(KQueue mQueue)
    {
        this.mQueue = mQueue;
    }

    /**
     * Requesting makes doAPI drop a second call; ReDoApi marks a reply that triggered a follow-up
     * call and lets that call past the Requesting check.
     */
    public enum RequestStatus
    {
        Default, Started, Finished, Failed, Requesting, ReDoApi, Canceled
    }

    public RequestStatus mStatus = RequestStatus.Default;

    public float progress;

    /**
     * Set only by the single-URL path of doAPI and never cleared, so cancel may reach a request
     * from an earlier call.
     */
    transient KHttpRequest mRequest = null;

    /**
     * Set only by the multi-URL path of doAPI and never cleared.
     */
    transient KQueue mQueue = null;

    /**
     * Starts the call with no extra arguments for URL building.
     */
    public String doAPI(APIKey apikey)
    {
        return doAPI(apikey, null);
    }

    /**
     * Returns the encoded URL, and finishes at once with no network call, when a single
     * string-type URL comes back; every other path returns null and reports through the listener.
     * The error code and error object are reset first, so nothing from a previous run carries into
     * this one.
     */
    public String doAPI(APIKey apikey, Object objs)
    {
        ULog.d(TAG, this.getClass()
                .getName() + ".doAPI status: " + mStatus);
        // A call already in flight wins: this one is dropped and returns null without touching any
        // state.
        if (mStatus == RequestStatus.Requesting)
        {
            return null;
        }

        mErrno = -1000;
        mErrobj = null;

        mStatus = RequestStatus.Requesting;
        mApiKey = apikey;

        // A subclass can supply URLs through getURLs; null or empty falls back to the session's
        // default API, which receives this object and objs to build them.
        List urls = getURLs();
        if (urls == null || urls.isEmpty())
            urls = Session.getDefaultAPI()
                    .parse(apikey, this, objs);
        ULog.d(TAG, "doAPI:urls " + urls);
        // The list must hold at least one URL here, since its first entry is read for logging.
        ULog.out("KURL(" + apikey + "):" + urls.get(0));
        if (urls.size() == 1)
        {
            ULog.d(TAG, "doAPI:size : 1");

            KURL kurl = (KURL) urls.get(0);

            if (kurl.type == KURL.KURLType.KURL_Type_String)
            {
                mStatus = RequestStatus.Finished;
                return kurl.urlEncode();
            }

            // This object is the listener, so requestStarted, requestFinished and the handlers
            // below receive this request's events directly.
            mRequest = new KHttpRequest(kurl, this, null);
            // The cache policy has to be on the request before it starts.
            mRequest.setCachePoicy(mPolicy);
            // Runs once the request exists but before it starts, so a subclass can still adjust
            // state.
            beforeRequest();
            start_time = System.currentTimeMillis();
            // Synchronous mode blocks this thread until the request completes; the default is
            // asynchronous.
            if (isSynchronous())
            {
                mRequest.startSynchronous(kurl);
            }else{
                mRequest.startAsynchronous(kurl);
            }
        }
        else
        {
            ULog.d(TAG, "doAPI:size : mQueue!");
            // Each URL becomes its own request in a fresh queue. This object hears the queue's
            // events (start, end, per-task progress), and each request reports through a
            // QueueRequestListener.
            mQueue = KQueue.createInstance();
            mQueue.setListener(this);
            // Overwrites qrlistener, so the anonymous listener declared further down is not
            // attached to these requests.
            qrlistener = new QueueRequestListener(this);
            for (KURL kurl : (List<KURL>) urls)
            {
                KHttpRequest req = new KHttpRequest(kurl, qrlistener, null);
                mQueue.add(req);
                taskCount++;
            }
            beforeRequest();
            mQueue.go();
        }

        return null;
    }

    /**
     * Forwards queue request events to rqobj, which doAPI always sets to this same object.
     * Failures are logged and forwarded as well.
     */
    private class QueueRequestListener implements KHttpRequest.KHttpRequestListener
    {
        private RequestObj rqobj = null;
        public QueueRequestListener(RequestObj _obj)
        {
            super();
            rqobj = _obj;
        }

        @Override
        public void requestFailed(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestFailed");
            rqobj.requestFailed(r);
        }

        @Override
        public void requestFinished(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestFinished");
            ULog.d(TAG, "apikey + " + rqobj.mApiKey);
            ULog.d(TAG, "requestFinished: " + r.getResponseString());

            rqobj.requestFinished(r);
        }

        @Override
        public void requestStarted(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestStarted");
            rqobj.requestStarted(r);
        }

        @Override
        public void requestRedirected(KHttpRequest r, String redirectedURL)
        {
            ULog.d(TAG, "InQueue requestRedirected");
            rqobj.requestRedirected(r, redirectedURL);
        }

        @Override
        public void requestReceivedBytes(KHttpRequest r, long received,
                                         float percentageReceived)
        {
            ULog.d(TAG, "InQueue requestReceivedBytes");
            // onRequesting runs here and again inside rqobj.requestReceivedBytes, so the listener
            // gets two calls per progress event; requestSendBytes below does the same.
            mListener.onRequesting(RequestObj.this);
            rqobj.requestReceivedBytes(r, received, percentageReceived);
        }

        @Override
        public void requestSendBytes(KHttpRequest r, long sending,
                                     float percentageSending)
        {
            ULog.d(TAG, "InQueue requestSendBytes");
            mListener.onRequesting(RequestObj.this);
            rqobj.requestSendBytes(r, sending, percentageSending);
        }

        @Override
        public void requestCanceled(KHttpRequest r)
        {
            rqobj.requestCanceled(r);
        }
    }

    /**
     * Stops whichever form doAPI used: the single request, or the queue's workers and pending
     * tasks. It does not change mStatus itself.
     */
    public void cancel(){
        if(mRequest != null)
            mRequest.cancel();
        if (mQueue != null){
            mQueue.shutdownNow();
            mQueue.removeAllTask();
        }
    }
    /**
     * Reads the error code from r, the request that failed. Only Failed and Finished reach the listener;
     * any other status that afterRequest sets is silent.
     */
    @Override
    public void requestFailed(KHttpRequest r)
    {
        mErrno = r.getErrno();
        // True from afterRequest means the subclass has already set mStatus; false falls back to
        // Failed.
        if (afterRequest(RequestStatus.Failed))
        {

        }
        else
        {
            mStatus = RequestStatus.Failed;
        }
        switch (mStatus)
        {
            case Failed :
                mListener.onRequestFailed(this);
                break;

            case Finished :
                mListener.onRequestFinished(this);
                break;
        }
    }

    /**
     * Time in milliseconds taken just before the single request starts.
     */
    public long start_time;

    public RequestObj()
    {
        super();
    }

    /**
     * Resets the error to -1000 and lets the default API parse the reply into this object. A
     * non-null result means another call is needed. Otherwise the status is settled and the
     * listener is told: directly on the main thread, or through the application's Handler from any
     * other thread.
     */
    @Override
    public void requestFinished(KHttpRequest httpRequest)
    {
        long end_time = System.currentTimeMillis();
        setErrno(-1000);
        setCache(httpRequest.isCache());
        // Only replies for APIKey_GiftListGroup are processed through ThreadHelper.INST; every
        // other key runs the work inline on the calling thread.
        final boolean is_slow_api = mApiKey == APIKey.APIKey_GiftListGroup;

        final KHttpRequest fram = httpRequest;
        Runnable mRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                List<Object> doapis = Session.getDefaultAPI()
                        .parse(mApiKey, RequestObj.this, fram.getResponseString());
                // Example: a result of [keyB, args] calls doAPI(keyB, args); a one-element result
                // [x] calls doAPI again with the same key and the whole list as objs.
                if (doapis != null)
                {
                    // Must be set before calling doAPI, which would otherwise still see Requesting
                    // and return at once.
                    mStatus = RequestStatus.ReDoApi;
                    if (doapis.size() > 1)
                    {
                        APIKey key = (APIKey)doapis.get(0);
                        Object objs = doapis.get(1);

                        doAPI(key, objs);
                    }
                    else
                    {
                        APIKey key = mApiKey;
                        Object objs = doapis;
                        doAPI(key, objs);
                    }
                    return;
                }

                // parse may have filled mErrno through parseError. The default afterRequest
                // returns false, so the next step sets Finished anyway, and the check after it is
                // what makes Failed stick.
                if (mErrno != -1000)
                {
                    mStatus = RequestStatus.Failed;
                }

                if (afterRequest(RequestStatus.Finished))
                {

                }
                else
                {
                    mStatus = RequestStatus.Finished;
                }

                // afterRequest may have set an error code
                if (mErrno != -1000)
                {
                    mStatus = RequestStatus.Failed;
                }

                // Kept so callers can read it through getCacheUrl after the request is gone.
                cacheUrl = fram.getCacheUrl();

                switch (mStatus)
                {
                    case Failed :
                        // Error codes 23 and 24 are handled by processSigToken, which opens a
                        // login screen; in that case the listener never hears of the failure.
                        if (processSigToken())
                            break;
                        if (Thread.currentThread() == Looper.getMainLooper()
                                .getThread())
                        {
                            mListener.onRequestFailed(RequestObj.this);
                        }
                        else
                        {
                            final Handler mH = KShareApplication.getInstance()
                                    .getHandler();
                            mH.post(() -> {
                                long b_b = System.currentTimeMillis();
                                mListener.onRequestFailed(RequestObj.this);
                            });
                        }
                        break;

                    case Finished :
                        // This local shadows the field of the same name. It is true for every
                        // policy listed and false for any other, such as the default
                        // Cache_Policy_NeverUseCache.
                        boolean isCache = false;
                        switch (mPolicy)
                        {
                            case Cache_Policy_AlwaysUseCache :
                            case Cache_Policy_OnlyUseCache :
                            case Cache_Policy_UseALL :
                            case Cache_Policy_UseCacheWhenExpired :
                            case Cache_Policy_UseCacheWhenFailed :
                            case Cache_Policy_UseCacheWhenHas :
                            case Cache_Policy_NeverUseCache_ButCache :
                                isCache = true;
                        }

                        // A reply is saved only if it did not itself come from the cache and the
                        // policy is one of those listed above.
                        if(!isCache() && isCache)
                        {
                            APIKey key = APIKey.APIKey_UserFollowList_Short;
                            fram.saveResponseDataToCache();
                        }

                        if (Thread.currentThread() == Looper.getMainLooper()
                                .getThread())
                        {
                            mListener.onRequestFinished(RequestObj.this);
                        }
                        else
                        {
                            final Handler mH = KShareApplication.getInstance()
                                    .getHandler();
                            mH.post(() -> {
                                long b_b = System.currentTimeMillis();
                                mListener.onRequestFinished(RequestObj.this);

                                long b_bb = System.currentTimeMillis();
                            });
                        }

                        break;

                    case Default :
                        break;

                    case ReDoApi :
                        break;

                    case Requesting :
                        break;

                    case Started :
                        break;

                }
                if (is_slow_api)
                {
                    long a = System.currentTimeMillis();
                }
            }
        };

        if (is_slow_api)
        {
            ThreadHelper.INST.execute(mRunnable);
        }
        else
        {
            mRunnable.run();
        }
    }

    /**
     * Returns true after deleting the session account, showing the error toast and launching a
     * screen: code 23 opens LoginByThirdActivity, code 24 VerificationCodeActivity. Any other
     * code, a missing application instance or an exception in these steps returns false, so the
     * caller reports the failure as usual.
     */
    public boolean processSigToken()
    {
        if (KShareApplication.getInstance() == null)
            return false;
        try
        {
            if (mErrno == 23)
            {
                Session.getSharedSession()
                        .deleteAccount();
                Toaster.showShortToast(
                        ContextError.getErrorString(mErrno, mErrobj));
                LoginByThirdActivity.launch(KShareApplication.getInstance(),
                        true, "sig_error");
                return true;
            }
            else if (mErrno == 24)
            {
                Session.getSharedSession()
                        .deleteAccount();
                Toaster.showShortToast(
                        ContextError.getErrorString(mErrno, mErrobj));
                VerificationCodeActivity.launch(
                        KShareApplication.getInstance(), true);
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void requestStarted(KHttpRequest r)
    {
        // Marks the object busy, so any doAPI made before the status changes is dropped.
        mStatus = RequestStatus.Requesting;
        mListener.onRequestStarted(this);
    }

    @Override
    public void requestReceivedBytes(KHttpRequest r, long received,
                                     float percentageReceived)
    {
        progress = percentageReceived;
        duringRequest();
        mListener.onRequesting(this);
    }

    @Override
    public void requestSendBytes(KHttpRequest r, long sending,
                                 float percentageSending)
    {
        progress = percentageSending;
        duringRequest();
        mListener.onRequesting(this);
    }

    @Override
    public void requestCanceled(KHttpRequest requeset)
    {
        // As in requestFailed, the code comes from the request passed in.
        mErrno = requeset.getErrno();

        // As in requestFailed, true from afterRequest keeps the status the subclass set, and false
        // makes it Canceled. Unlike requestFailed, a Canceled status does reach the listener.
        if (afterRequest(RequestStatus.Canceled))
        {

        }
        else
        {
            mStatus = RequestStatus.Canceled;
        }

        switch (mStatus)
        {
            case Failed :
                mListener.onRequestFailed(this);
                break;

            case Finished :
                mListener.onRequestFinished(this);
                break;

            case Canceled :
                mListener.onRequestCancel(this);
                break;

            default:
                break;
        }
    }

    /**
     * Fallback queue listener; doAPI's multi-URL path overwrites this field with a
     * QueueRequestListener before creating requests. Here finish and start only log, and failure
     * only sets the flag; progress and cancel events are forwarded to this object.
     */
    KHttpRequest.KHttpRequestListener qrlistener = new KHttpRequest.KHttpRequestListener()
    {
        boolean error = false;

        @Override
        public void requestFailed(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestFailed");
            error = true;
        }

        @Override
        public void requestFinished(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestFinished");
            ULog.d(TAG, "apikey + " + mApiKey);
            ULog.d(TAG, "requestFinished: " + r.getResponseString());

        }

        @Override
        public void requestStarted(KHttpRequest r)
        {
            ULog.d(TAG, "InQueue requestStarted");
        }

        @Override
        public void requestRedirected(KHttpRequest r, String redirectedURL)
        {
            ULog.d(TAG, "InQueue requestRedirected");
        }

        @Override
        public void requestReceivedBytes(KHttpRequest r, long received,
                                         float percentageReceived)
        {
            ULog.d(TAG, "InQueue requestReceivedBytes");
            mListener.onRequesting(RequestObj.this);
            RequestObj.this.requestReceivedBytes(r, received,
                    percentageReceived);
        }

        @Override
        public void requestSendBytes(KHttpRequest r, long sending,
                                     float percentageSending)
        {
            ULog.d(TAG, "InQueue requestSendBytes");
            mListener.onRequesting(RequestObj.this);
            RequestObj.this.requestSendBytes(r, sending, percentageSending);
        }

        @Override
        public void requestCanceled(KHttpRequest r)
        {
            RequestObj.this.requestCanceled(r);
        }

    };

    /**
     * Number of requests doAPI has added to queues.
     */
    int taskCount = 0;

    @Override
    public void onQueueStarted(KQueue queue)
    {
        progress = 0.0f;
    }

    @Override
    public void onQueueFinished(KQueue queue)
    {
        progress = 1.0f;
        ULog.d(TAG, "onQueueFinished");
    }

    @Override
    public void onTaskFinished(Runnable task, float percentage)
    {
        // The queue's percentage replaces progress, then the subclass hook and the listener are
        // updated.
        progress = percentage;
        duringRequest();
        mListener.onRequesting(this);
    }

    /**
     * Hook for subclasses; null here makes doAPI ask the session's default API for URLs.
     */
    public List<KURL> getURLs()
    {
        return null;
    }

    /**
     * Callbacks for this object's life cycle. requestFinished delivers finish and failure on the
     * main thread; the other paths call back on whatever thread reports the event.
     */
    public interface RequestListener
    {
        public void onRequestStarted(RequestObj ro);

        public void onRequesting(RequestObj ro);

        public void onRequestFinished(RequestObj ro);

        public void onRequestFailed(RequestObj ro);

        public void onRequestCancel(RequestObj ro);
    }

    /**
     * Installed by setListener(null). It logs events and, when showErrorLog is on, toasts the
     * error text, reading the error from the outer object rather than from ro.
     */
    public RequestListener mDefaultListener = new RequestListener()
    {
        @Override
        public void onRequestStarted(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestStarted");
        }

        @Override
        public void onRequesting(RequestObj ro)
        {

        }

        @Override
        public void onRequestFinished(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestFinished");
        }

        @Override
        public void onRequestFailed(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestFailed");
            if (isShowErrorLog()) {
                Toaster.showShortToast(
                        ContextError.getErrorString(getErrno(), getErrObj()));
            }
        }

        @Override
        public void onRequestCancel(RequestObj ro)
        {

        }
    };

    /**
     * Starts as its own listener with the same behaviour as mDefaultListener, so events have a
     * receiver before setListener is called.
     */
    public RequestListener mListener = new RequestListener()
    {
        @Override
        public void onRequestStarted(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestStarted");
        }

        @Override
        public void onRequesting(RequestObj ro)
        {

        }

        @Override
        public void onRequestFinished(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestFinished");
        }

        @Override
        public void onRequestFailed(RequestObj ro)
        {
            ULog.d(TAG, "default onRequestFailed");
            if (isShowErrorLog()) {
                Toaster.showShortToast(
                        ContextError.getErrorString(getErrno(), getErrObj()));
            }
        }

        @Override
        public void onRequestCancel(RequestObj ro)
        {

        }
    };

    public RequestListener getListener()
    {
        return mListener;
    }

    public void setListener(RequestListener mListener)
    {
        if (mListener == null)
            this.mListener = mDefaultListener;
        else
            this.mListener = mListener;
    }

    /**
     * -1000 is the no-error value; doAPI and requestFinished reset to it, and every status check
     * compares against it.
     */
    int mErrno = -1000;

    public ErrorMsg mErrobj = null;

    /**
     * Reads the answer of a call. JSGAPI calls it, after parseError, for the request objects that
     * don't parse their own text (RequestObjParse); the object holds the keys of the "result"
     * object and, under "result", that object itself.
     */
    public void parseOut(JSONObject json)
    {
    }

    /**
     * Returns true only when the object has both "error" and "code". Example:
     * {"error":1,"code":24,"errmsg":"x"} sets mErrno to 24 and the error object to ErrorMsg(24,
     * "x"). A missing or empty errmsg leaves the error object as it was. A missing or non-numeric
     * code gives -1000, so requestFinished won't treat the reply as failed even though this
     * returns true.
     */
    public boolean parseError(JSONObject o)
    {
        if (o != null)
        {
            if (o.has("error") && o.has("code"))
            {
                this.setErrno(o.optInt("code", -1000));
                String msg = o.optString("errmsg", "");
                if (!TextUtils.isEmpty(msg))
                {
                    this.setErrObj(new ErrorMsg(getErrno(), msg));
                }
                return true;
            }
        }
        return false;
    }

    public interface RequestCoding
    {
        boolean match(JSONObject json);

        Object fromJson(Session.SessionCacheType type, JSONObject json);

        boolean match(Object cls);

        Object getObj();

        JSONObject toJson();
    }

    /**
     * Runs once the request or queue is built and before it starts.
     */
    public void beforeRequest()
    {

    }

    /**
     * Runs on each progress event, before the listener's onRequesting.
     */
    public void duringRequest()
    {

    }

    /**
     * Return true to keep whatever status the subclass put in mStatus; false lets the caller set
     * Failed, Finished or Canceled.
     */
    public boolean afterRequest(RequestStatus status)
    {
        return false;
    }

    private String cacheUrl = null;

    /**
     * Handed to the single request in doAPI and checked in requestFinished to decide whether to
     * cache the reply.
     */
    public KHttpRequest.HttpCachePolicy mPolicy = KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache;

    public void setCachePolicy(KHttpRequest.HttpCachePolicy policy)
    {
        mPolicy = policy;
    }

    public KHttpRequest.HttpCachePolicy getCachePlicy()
    {
        return mPolicy;
    }

    public String getCacheUrl()
    {
        return cacheUrl;
    }

    public void setCacheUrl(String cacheUrl)
    {
        this.cacheUrl = cacheUrl;
    }

    public boolean isCache()
    {
        return isCache;
    }

    public void setCache(boolean isCache)
    {
        this.isCache = isCache;
    }

    /**
     * Redirects are not acted on; the queue listener forwards them here.
     */
    @Override
    public void requestRedirected(KHttpRequest r, String redirectedURL)
    {

    }

    /**
     * When true, the single-URL path blocks in startSynchronous; the queue path ignores it.
     */
    private boolean isSynchronous = false;

    public boolean isSynchronous()
    {
        return isSynchronous;
    }

    public void setSynchronous(boolean synchronous)
    {
        isSynchronous = synchronous;
    }

    public boolean isShowErrorLog() {
        return showErrorLog;
    }

    public void setShowErrorLog(boolean showErrorLog) {
        this.showErrorLog = showErrorLog;
    }

}
