/*
 * Fetches firmware metadata from a REST API through Retrofit and returns it as RxJava Singles.
 * Each public method builds a query map, runs the call on the io scheduler and delivers the result
 * on the Android main thread. It then wraps the parsed FirmwareInfo in a ValueHolder.
 * fetchBaseFirmware reuses the latest endpoint but replaces the lamp's own firmware version with a
 * fixed one.
 */
package eu.welsara.welsara.controller.dfu;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.Retrofit;

import com.google.gson.GsonBuilder;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FirmwareService {

    /**
     * Retrofit turns each method into a GET. The map entries become the query string, and Gson
     * parses the JSON body into FirmwareInfo.
     */
    interface FirmwareApi {

        @Headers("Api-Key: YOUR_API_KEY")
        @GET("api/v1/firmware/latest")
        Single<FirmwareInfo> fetchLatest(@QueryMap FirmwareInfoRequest request);

        @Headers("Api-Key: YOUR_API_KEY")
        @GET("api/v1/firmware/recovery")
        Single<FirmwareInfo> fetchRecovery(@QueryMap FirmwareRecoveryRequest request);
    }

    private FirmwareApi api;

    /**
     * Connect and read each time out after 20 seconds. The lenient Gson accepts loosely formed
     * JSON that strict parsing would reject.
     */
    public FirmwareService() {
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

        api = new Retrofit.Builder()
            .baseUrl(ApiConfig.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(FirmwareApi.class);
    }

    /**
     * No request is sent until the returned Single is subscribed. Network failures and timeouts
     * arrive through its error path.
     */
    public Single<ValueHolder<FirmwareInfo>> fetchLatest(AbstractLamp lamp) {
        FirmwareInfoRequest request = new FirmwareInfoRequest(lamp);
        return api.fetchLatest(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(FirmwareService::wrapLatest);
    }

    public Single<ValueHolder<FirmwareInfo>> fetchRecovery(String recoveryId) {
        FirmwareRecoveryRequest request = new FirmwareRecoveryRequest(recoveryId);
        return api.fetchRecovery(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(FirmwareService::wrapRecovery);
    }

    /**
     * Hits the same endpoint as fetchLatest, so the result has the same shape and threading.
     */
    public Single<ValueHolder<FirmwareInfo>> fetchBaseFirmware(AbstractLamp lamp) {
        FirmwareInfoRequest request = new FirmwareInfoRequest(lamp);
        // Ask for the firmware offered to a lamp reporting version 1.0.0
        request.put("firmware", "1.0.0");
        return api.fetchLatest(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(FirmwareService::wrapUpdate);
    }

    /**
     * wrapLatest, wrapUpdate and wrapRecovery wrap the result the same way. Used in flatMap with
     * Single.just, each acts as a plain map to ValueHolder.
     */
    private static Single<ValueHolder<FirmwareInfo>> wrapLatest(final FirmwareInfo info) {
        return Single.just(new ValueHolder<>(info));
    }

    private static Single<ValueHolder<FirmwareInfo>> wrapUpdate(final FirmwareInfo info) {
        return Single.just(new ValueHolder<>(info));
    }

    private static Single<ValueHolder<FirmwareInfo>> wrapRecovery(final FirmwareInfo info) {
        return Single.just(new ValueHolder<>(info));
    }
}
