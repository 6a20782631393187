/*
 * Builds one Retrofit client per download URL whose OkHttp chain carries a
 * DownloadProgressInterceptor. It then runs the download either straight into a file or as a
 * ranged request the caller subscribes to. The builder's interceptor list is kept in a field so
 * the progress interceptor can be removed once it is no longer needed.
 */
package app.net;

import ak.im.handler.DownloadCallback;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.FileUtil;
import ak.im.utils.HttpURLTools;

import observer.ResultObserver;
import app.util.NetworkUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 下载文件
 */
public class FileDownloader{
    protected String downloadUrl;
    protected String defaultFileName;
    private Retrofit retrofit;
    DownloadProgressInterceptor progressInterceptor;
    /**
     * OkHttp's Builder.interceptors() returns the builder's own mutable list, so removing entries
     * here changes that builder.
     */
    List<Interceptor> interceptors;
    public FileDownloader(String downloadUrl, DownloadCallback downloadCallback){
        this(downloadUrl, downloadCallback, null);
    }

    public FileDownloader(String downloadUrl, DownloadCallback downloadCallback,String defaultFileName){
        this.downloadUrl = downloadUrl;
        this.defaultFileName = defaultFileName;
        progressInterceptor = new DownloadProgressInterceptor(downloadCallback, downloadUrl, defaultFileName);
        OkHttpClient.Builder client = HttpURLTools.getOkHttpClientBuilder(downloadUrl, AppConfigManager.getInstance().getAccessToken(),false);
        interceptors = client.interceptors();
        // Any DownloadProgressInterceptor already in the builder is dropped first, so only this
        // download's callback receives name and progress events.
        Iterator<Interceptor> iterator = interceptors.iterator();
        while (iterator.hasNext()) {
            Interceptor interceptor = iterator.next();
            if (interceptor instanceof DownloadProgressInterceptor) {
                iterator.remove();  // This is the only operation guaranteed to work
            }
        }


        // The client retries after a connection failure and stops trying to connect after 10
        // seconds.
        client.addInterceptor(progressInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS);

        // The base URL is derived from the download URL, and each call still passes the full URL
        // through @Url. No converter is added because the calls return only ResponseBody-based
        // types.
        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtils.getHttpBasUrl(downloadUrl))
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
    private static InputStream toByteStream(ResponseBody responseBody) throws Exception {
        return responseBody.byteStream();
    }
    private static void writeToFile(File file,InputStream inputStream) throws Exception {
        FileUtil.write(file,inputStream);
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    /**
     * 移除当前下载使用的进度拦截器
     */
    public void removeCurrentProcessInterceptor()
    {
        // Clients already built keep their own copy of the chain; only clients built later from
        // this builder lose the interceptor.
        if(interceptors != null && progressInterceptor != null) {
            interceptors.remove(progressInterceptor);
        }
    }
    /**
     * The network call and the file write run on IO threads, and o is notified on the main thread.
     * o's onNext receives the stream after it has been written to commitFile.
     */
    public void startDownloadFile(File commitFile,ResultObserver o){
        retrofit.create(FileDownloadApi.class)
                .downloadFile(downloadUrl).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(FileDownloader::toByteStream).observeOn(Schedulers.io())
                .doOnNext(x->writeToFile(commitFile,x))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);


    }

    /**
     * Returns a cold Observable: nothing is sent until the caller subscribes, and the caller
     * chooses the thread to observe on.
     */
    public Observable<Response<ResponseBody>> startDownloadFile(String rangeContent){
        return retrofit.create(FileDownloadApi.class)
                .downloadFile(rangeContent,downloadUrl).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }


}
