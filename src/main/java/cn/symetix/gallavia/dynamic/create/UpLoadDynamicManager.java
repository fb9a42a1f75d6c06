/*
 * Drives the chunked upload of a post's media file, then polls the server until transcoding ends.
 * addResTask validates the file and login, registers the task under its unique key in
 * commentUploadCalls and starts queryResUploadInfo. That query either reports a final state or
 * gives the block size and which blocks are missing, after which uploadResToServerSyn sends one
 * block at a time, rescheduling itself through the handler until the server returns a resource id
 * and polling resumes. Network calls run on fresh threads, while responses, status writes and
 * rescheduling run on the main thread. A task is live only while its key is in commentUploadCalls;
 * once the key is removed, later responses are ignored.
 */
package cn.symetix.gallavia.dynamic.create;

import android.os.Handler;
import android.text.TextUtils;

import cn.gallavia.blackbeauty.main.api.DynamicApi;
import cn.symetix.gallavia.bean.DynamicInfoBean;
import cn.symetix.gallavia.bean.UpLoadResBean;
import cn.symetix.gallavia.dynamic.resp.BaseResp;
import cn.symetix.gallavia.dynamic.resp.RespBody;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.StringUtil;

import com.gallavia.douyin.utils.CommonUtils;
import com.google.gson.Gson;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.Toaster;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.model.Str;

import retrofit2.Call;
import retrofit2.Response;

public class UpLoadDynamicManager {
    public static final String Tag = "UpLoadDynamicManager";
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * manager; every delayed re-query and next-block step goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static UpLoadDynamicManager instance = new UpLoadDynamicManager();
    }

    /**
     * Maps a task's unique key to the holder of its current network call. Workers check the key
     * before sending and response handlers check it before acting; success, rejection and failure
     * remove it. Writes go through blocks synchronized on the map itself.
     */
    public Map<String, CallHolder> commentUploadCalls;

    public UpLoadDynamicManager(){
        commentUploadCalls = new HashMap<String, CallHolder>();
    }

    public static UpLoadDynamicManager getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Returns false with a toast when the file is missing, the user is anonymous, or the same task
     * is already uploading; otherwise starts or resumes the task and returns true.
     */
    public boolean addResTask(DynamicInfoBean dbean){
    	// 资源文件已经被删除，请重新选择
    	if (TextUtils.isEmpty(dbean.getResPath()) || !new File(dbean.getResPath()).exists()) {
    		Toaster.showShortToast("此资源文件不存在");
    		return false;
    	}

        if(Session.getCurrentAccount().isAnonymous()){
        	Toaster.showShortToast("用户未登录");
            return false;
        }
        
        Account user = Session.getCurrentAccount();
        // Sampled before the put below, so it tells whether this key was already registered; the
        // put then replaces any existing holder with an empty one.
        boolean isContainKey = commentUploadCalls.containsKey(dbean.getUniqueKey());
        synchronized (commentUploadCalls){
            commentUploadCalls.put(dbean.getUniqueKey(), new CallHolder());
        }

        // A stored record decides the path: status 1 with an already registered key is refused,
        // status 2 restarts at status 1, and status 3 resumes polling without changing status. Any
        // other stored status, or a new bean stamped with the current uid, falls through to status
        // 1 and a fresh query.
        DynamicInfoBean local = Channel.getUploadDynamic(dbean.getDyId());
        if(local != null){
            //already in db;
            if(isContainKey && local.getUpLoadStatus() == 1){
            	Toaster.showShortToast("此歌曲mv正在上传");
                return false;
            }
            else if(local.getUpLoadStatus() == 2){ //重新上传
                updateStatus(local, 1);
                queryResUploadInfo(local, user, 4);
                return true;
            }else if(local.getUpLoadStatus() == 3){ //正在转码的 继续查询
                queryResUploadInfo(local, user, 4);
                return true;
            }
        } else {
            local = dbean;
            local.setUid(user.uid);
        }
        updateStatus(local, 1);
        queryResUploadInfo(local, user, 4);
        
        return true;
    }

    /**
     * Sets status on the in-memory bean, then persists it. A bean without dyId is new: it gets the
     * current millisecond time as dyId and a taskid of uid, md5 and that time joined by
     * underscores (uid 7, md5 ab, time 1000 gives 7_ab_1000), and is pushed. A bean with a dyId is
     * written only if the store already holds it.
     */
    private void updateStatus(DynamicInfoBean local, int status){
        local.setUpLoadStatus(status);
        if(TextUtils.isEmpty(local.getDyId())){
            long id = System.currentTimeMillis();
            local.setTaskid(local.getUid() + "_" + local.getMd5() + "_" + id);
            local.setDyId(String.valueOf(id));
            Channel.pushUpLoadDyanmic(local);
        }
        else if(Channel.getUploadDynamic(local.getDyId()) != null){
            Channel.updataUpLoadDyanmic(local);
        }
    }

    public void queryResUploadInfo(final UpLoadResBean dynamicVideoBean, final Account account, final int retryCount){
        queryResUploadInfo(dynamicVideoBean, account, retryCount, null);
    }

    /**
     * Resources that are not DynamicInfoBean skip all task bookkeeping (dbean stays null) and
     * report only through result_cb, which gets the resource id on success and -1 on each failure
     * path that calls it.
     */
    public void queryResUploadInfo(final UpLoadResBean dynamicVideoBean, final Account account, final int retryCount, final CommonUtils.ResultCallback<Integer> result_cb){
        final DynamicInfoBean dbean = dynamicVideoBean == null || !(dynamicVideoBean instanceof DynamicInfoBean) ? null : (DynamicInfoBean) dynamicVideoBean;
        Observable.create(new ObservableOnSubscribe<Response<Str>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<Str>> e) throws Exception {
                Call<Str> call;
                Response<Str> response = null;
                // Up to four attempts; an exception from execute is swallowed and a fresh call is
                // built, and onError runs only after all four attempts fail.
                for(int i = 4; i > 0; i --){
                    call = createResQueryCall(dynamicVideoBean, account);
                    if(call != null){
                        if(dbean != null){
                            synchronized (commentUploadCalls){
                                CallHolder holder = commentUploadCalls.get(dynamicVideoBean.getUniqueKey());
                                // A missing key or an already cancelled stored call means the task
                                // was stopped, so the emitter returns without emitting and the
                                // observer is never called.
                                if(holder == null){
                                    return;
                                }
                                else if(holder.call == null || !holder.call.isCanceled()){
                                    // Storing the call lets CallHolder.cancel abort this request.
                                    commentUploadCalls.get(dynamicVideoBean.getUniqueKey()).call = call;
                                }else{
                                    return;
                                }
                            }
                        }
                        if(call.isCanceled()){
                            return;
                        }
                        try {
                            response = call.execute();
                            if(response != null) {
                                e.onNext(response);
                            }
                            // A null response also ends the attempts here without emitting
                            // anything.
                            return;
                        }catch (Exception e1){

                        }
                    }
                }
                e.onError(new Exception("query failed"));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<Str>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<Str> response) {
                // Drops responses for a task whose key was removed while the call was running.
                if(dbean != null){
                    synchronized (commentUploadCalls){
                        if(!commentUploadCalls.containsKey(dynamicVideoBean.getUniqueKey())){
                            return;
                        }
                    }
                }
                if(response == null || response.body() == null){
                    if(dbean != null){
                        synchronized (commentUploadCalls){
                            commentUploadCalls.remove(dynamicVideoBean.getUniqueKey());
                        }
                        updateStatus(dbean, 5);
                    }
                    Toaster.showShortToast("服务器返回异常");
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }
                Str str = response.body();
                if(str == null || TextUtils.isEmpty(str.toString())){
                    Toaster.showShortToast("服务器返回异常");
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }
                Gson gson = new Gson();
                // Parsed from the raw body text; isError is checked before any result status is
                // read.
                RespBody.QueryResInfo queryResInfo = gson.fromJson(str.toString(), RespBody.QueryResInfo.class);
                if(queryResInfo.isError()){
                    if(dbean != null){
                        updateStatus(dbean, 5);
                    }
                    Toaster.showShortToast(queryResInfo.getErrmsg());
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }
                //资源转码失败
                RespBody.QueryResInfo.Result result = queryResInfo.getResult();
                // Result statuses 5, 3, 2 and 1 are handled as final or waiting states; any other
                // status falls through to the block information below.
                if(result != null && result.getStatus() == 5){
                    if(dbean != null){
                        updateStatus(dbean, 5);
                    }
                    Toaster.showShortToast("资源转码失败");
                    if(result_cb != null){
                        result_cb.onResult(-1);
                    }
                    return;
                }
                else if(result != null && result.getStatus() == 3){         //资源正在转码;
                    // While transcoding, the key stays registered and the same query is reposted
                    // after two seconds; progress is shown as 90 plus the bean's transcode
                    // progress value.
                    ResInfoHolder task = new ResInfoHolder(dynamicVideoBean, account, retryCount, result_cb);
                    handler.postDelayed(task, 2000);
                    int percent = dynamicVideoBean.getTranscodeProcess();
                    if(dbean != null){
                        updateStatus(dbean, 3);
                    }
                    if(dbean != null)
                        Session.getSharedSession().setDyUploadProgress(dbean.getDyId(), 90 + percent);
                    return;
                }
                else if(result != null && result.getStatus() == 2){         //资源违规
                    if(dbean != null){
                        synchronized (commentUploadCalls){
                            commentUploadCalls.remove(dynamicVideoBean.getUniqueKey());
                        }
                        // Status 6 is set only here, when the server rejects the content; the key
                        // removal above ends the task.
                        updateStatus(dbean, 6);
                    }
                    Toaster.showShortToast("该资源违规，动态发布失败");
                    if(result_cb != null){
                        result_cb.onResult(-1);
                    }
                    return;
                }
                else if(result != null && result.getStatus() == 1){         //资源上传成功;
                    if(dbean != null){
                        synchronized (commentUploadCalls){
                            commentUploadCalls.remove(dynamicVideoBean.getUniqueKey());
                        }
                    }
                    // The server's resource id is copied onto the bean before the callback runs,
                    // so callers can read it from either place.
                    dynamicVideoBean.setRid(result.getRid());
                    if(dbean != null){
                        updateStatus(dbean, 4);
                    }
                    if(dbean != null){
                        Session.getSharedSession().setDyUploadProgress(dbean.getDyId(), 100);
                    }
                    if(result_cb != null){
                        result_cb.onResult(result.getRid());
                    }
                    return;
                }
                // A missing result reads as block size -1 and takes the failure path.
                int block_size = result == null ? -1 : result.getBlock_size();
                //失败;
                if(block_size < 0 ){
                    if(result_cb != null) result_cb.onResult(-1);
                    if(dbean != null){
                        updateStatus(dbean, 5);
                    }
                    return;
                }
                // The bank string has one mark per block, and the first '0' is the next block to
                // send; with no gap left, only the callback hears -1.
                int block = getEmptyBlock(result.getBank());
                if(block >= 0){
                    ResHolder holder = new ResHolder(dynamicVideoBean, account, block, block_size, result_cb);
                    handler.postDelayed(holder, 100);
                }
                else{
                    if(result_cb != null) result_cb.onResult(-1);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached only after four failed attempts; markFailed changes status only if the
                // key was still registered.
                markFailed(dbean);
                if(result_cb != null) result_cb.onResult(-1);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Delayed re-query step that keeps the resource, account, retry count and callback, so polling
     * resumes through the singleton with the same arguments.
     */
    static class ResInfoHolder implements Runnable{
        UpLoadResBean dynamicVideoBean;
        Account user;
        int retryCount;
        CommonUtils.ResultCallback<Integer> result_cb;

        ResInfoHolder(UpLoadResBean dynamicVideoBean, Account user, int retryCount, CommonUtils.ResultCallback<Integer> result_cb){
            this.dynamicVideoBean = dynamicVideoBean;
            this.user = user;
            this.retryCount = retryCount;
            this.result_cb = result_cb;
        }

        @Override
        public void run() {
            UpLoadDynamicManager.getInstance().queryResUploadInfo(dynamicVideoBean, user, retryCount, result_cb);
        }
    }

    /**
     * Delayed upload step for one block index, using the block size the server chose.
     */
    static class ResHolder implements Runnable{
        UpLoadResBean dynamicVideoBean;
        Account user;
        int block;
        int blockSize;
        CommonUtils.ResultCallback<Integer> result_cb;

        ResHolder(UpLoadResBean dynamicVideoBean, Account user, int block, int blockSize, CommonUtils.ResultCallback<Integer> result_cb){
            this.dynamicVideoBean = dynamicVideoBean;
            this.user = user;
            this.block = block;
            this.blockSize = blockSize;
            this.result_cb = result_cb;
        }

        @Override
        public void run() {
            UpLoadDynamicManager.getInstance().uploadResToServerSyn(dynamicVideoBean, user, block, blockSize, result_cb);
        }
    }

    private void uploadResToServerSyn(final UpLoadResBean bean, final Account account, final int block, final int blockSize){
        uploadResToServerSyn(bean, account, block, blockSize, null);
    }

    /**
     * Sends block number block of size blockSize and uses the reply to pick the next step: another
     * missing block, polling once a resource id arrives, or failure.
     */
    private void uploadResToServerSyn(final UpLoadResBean dynamicVideoBean, final Account account, final int block, final int blockSize, final CommonUtils.ResultCallback<Integer> result_cb){

        final DynamicInfoBean dbean = dynamicVideoBean == null || !(dynamicVideoBean instanceof DynamicInfoBean) ? null : (DynamicInfoBean) dynamicVideoBean;
        Observable.create(new ObservableOnSubscribe<Response<Str>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<Str>> e) throws Exception {
                Call<Str> call;
                Response<Str> response = null;
                // Up to four attempts; a successful execute or a stopped task leaves the loop,
                // while an exception retries with a new call.
                for(int i = 4; i > 0; i --){
                    call = createResCall(dynamicVideoBean, account, blockSize, block);
                    if(call != null){
                        if(dbean != null){
                            synchronized (commentUploadCalls){
                                CallHolder holder = commentUploadCalls.get(dynamicVideoBean.getUniqueKey());
                                if(holder == null){
                                    break;
                                }
                                else if(holder.call == null || !holder.call.isCanceled()){
                                    commentUploadCalls.get(dynamicVideoBean.getUniqueKey()).call = call;
                                }else{
                                    break;
                                }
                            }
                        }
                        try {
                            response = call.execute();
                            break;
                        }catch (Exception e1){

                        }
                    }
                }

                // With no response, whether from four failed attempts or a stopped task, failure
                // handling is posted to the main thread. markFailed removes the key and sets
                // status 5 only if the key was still there, so a task whose key was already
                // removed keeps its status.
                if(response != null){
                    e.onNext(response);
                }
                else {
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            markFailed(dbean);
                            if(result_cb != null) result_cb.onResult(-1);
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<Str>>() {
            @Override
            public void accept(Response<Str> response) throws Exception {
                if(dbean != null){
                    synchronized (commentUploadCalls){
                        if(!commentUploadCalls.containsKey(dynamicVideoBean.getUniqueKey())){
                            return;
                        }
                    }
                }
                if(response == null || response.body() == null){
                    if(dbean != null){
                        updateStatus(dbean, 5);
                    }
                    Toaster.showShortToast("服务异常");
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }

                Str str = response.body();

                if(str == null || TextUtils.isEmpty(str.toString())){
                    Toaster.showShortToast("服务异常");
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }
                Gson gson = new Gson();
                // The body is parsed twice: first as BaseResp for the success flag, then as
                // ResUpload for the result fields.
                BaseResp baseResp = gson.fromJson(str.toString(), BaseResp.class);
                boolean isSuccess = baseResp.isSuccess();
                if(!isSuccess){
                    markFailed(dbean);
                    if(result_cb != null) result_cb.onResult(-1);
                    return;
                }
                RespBody.ResUpload reqUploadResp = gson.fromJson(str.toString(), RespBody.ResUpload.class);
                RespBody.ResUpload.Result result = reqUploadResp.getResult();
                String bank = result.getBank();
                // A positive rid means the upload phase is over: the estimated time and the
                // current time are recorded, status becomes 3, and polling starts after 100 ms
                // with a retry count of 4.
                if(result.getRid() > 0){
                    dynamicVideoBean.setEstimatedTime(result.getEstimated_time());
                    dynamicVideoBean.setUploadedTime(System.currentTimeMillis());
                    if(dbean != null){
                        updateStatus(dbean, 3);
                    }
                    ResInfoHolder task = new ResInfoHolder(dynamicVideoBean, account, 4, result_cb);
                    handler.postDelayed(task, 100);
                    return;
                }

                // Otherwise the bank drives progress and picks the next missing block; a null bank
                // schedules nothing further.
                if(bank != null){
                    int percent = StringUtil.getUploadDyPercent(bank);
                    if(dbean != null)
                        Session.getSharedSession().setDyUploadProgress(dbean.getDyId(), percent);
                    int empty = getEmptyBlock(bank);
                    if(empty >= 0){
                        ResHolder task = new ResHolder(dynamicVideoBean, account, empty, blockSize, result_cb);
                        handler.postDelayed(task, 100);
                    }
                    else{
                        if(result_cb != null) result_cb.onResult(-1);
                    }
                }
            }
        });
    }
    /**
     * Synchronized on the manager, so upload threads build calls one at a time. The block count is
     * the ceiling of file size over block size. For a 250-byte file with 100-byte blocks, 250 %
     * 100 = 50, so the count is (250 + 100) / 100 = 3, and block 2 sends the remaining 50 bytes
     * while blocks 0 and 1 send 100 each. The file length is cast to int. The method returns null
     * when the slice can't be read, and the caller then skips that attempt.
     */
    private synchronized Call<Str> createResCall(final UpLoadResBean bean, Account account, final int blockSize, final int block){
        final String url = UrlConfig.urlForApiKey(APIKey.APIKEY_UPLOAD_MV_UPLOAD);
        File file = new File(bean.getResPath());

        int fileSize = (int) file.length();
        int block_cout = fileSize % blockSize == 0 ? fileSize / blockSize : (fileSize + blockSize)/blockSize;
        // 最后一块取余数; 整除时仍为完整块
        int curSize = block == block_cout - 1 && fileSize % blockSize != 0 ? fileSize % blockSize : blockSize;
        byte[] fileBytes = FileUtils.getFileBytesSlice(file, block * blockSize, curSize);
        if(fileBytes == null) return null;
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"), fileBytes);

        // The file name is URL-encoded into the multipart part named upfile; the token travels as
        // a separate text/plain part.
        MultipartBody.Part part = MultipartBody.Part.createFormData("upfile", URLEncoder.encode(file.getName()), requestFile);
        RequestBody ptoken = RequestBody.create(MediaType.parse("text/plain"), account.mToken);

        return API.get(null, DynamicApi.class).uploadRes(url, bean.getFormat(), bean.getUid(), blockSize, block, block_cout, bean.getMd5(), bean.getSize(), bean.getTime(), bean.getTaskid(), ptoken, part, "gallavia");
    }
    /**
     * Uses the same parameter list as the upload call against the status-check endpoint, with
     * block size, index and count set to zero and no file part.
     */
    private Call<Str> createResQueryCall(final UpLoadResBean bean, Account account){
        final String url = UrlConfig.urlForApiKey(APIKey.APIKEY_UPLOAD_MV_CHECK_STATUS);
        RequestBody ptoken = RequestBody.create(MediaType.parse("text/plain"), account.mToken);

        return API.get(null, DynamicApi.class).queryRes(url, bean.getFormat(), bean.getUid(), 0L, 0, 0, bean.getMd5(), bean.getSize(), bean.getTime(), bean.getTaskid(), ptoken, null, "gallavia");
    }

    /**
     * Ends a task as failed only once, because removing the key is the test: a repeat call, or a
     * call for a task already finished or cancelled, changes nothing.
     */
    private void markFailed(DynamicInfoBean dbean){
        if(dbean == null) return;
        boolean active;
        synchronized (commentUploadCalls){
            active = commentUploadCalls.remove(dbean.getUniqueKey()) != null;
        }
        if(active) updateStatus(dbean, 5);
    }

    /**
     * Gives the index of the next block to send: the bank "-1" gives 0, and any other bank gives
     * the position of its first '0'. For example, "1101" gives 2 and "111" gives -1, meaning no
     * block is missing.
     */
    private int getEmptyBlock(String bank){
        if(bank == null) return -1;
        if(bank.equals("-1")) return 0;
        return bank.indexOf("0");
    }

    /**
     * Holds the newest in-flight call for one task so cancel can abort it; workers refuse to start
     * another call once the stored one is cancelled.
     */
    public static class CallHolder{
        public Call call;

        void cancel(){
            if(call != null){
                call.cancel();
            }
        }
    }
}
