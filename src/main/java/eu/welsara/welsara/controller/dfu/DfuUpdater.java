/*
 * Runs a lamp firmware update as a background service built on the Nordic DFU library. startUpdate
 * packs the request into an intent. onHandleIntent downloads the zip to a temp file, fills the
 * library's extras, resets the lamp unless it is already a DFU target, and reconnects. It then
 * hands the intent to the library's onHandleIntent for the transfer and finally compares the
 * version read back from the lamp. Every stage posts to a per-lamp BehaviorSubject in a static
 * map, which callers read through getStatusObservable and which this service mirrors into a
 * foreground notification.
 */
package eu.welsara.welsara.controller.dfu;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.Retrofit;

import com.polidea.rxandroidble2.RxBleConnection;
import com.google.gson.GsonBuilder;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.view.MainActivity;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.ConfigurableRetry;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.MacAddress;
import eu.welsara.welsara.controller.ble.proxy.characteristics.DataCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.ResetCharacteristic;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

public class DfuUpdater extends DfuBaseService implements DfuProgressListener {
    /**
     * Holds one subject per lamp address, shared by every instance and caller. Each access locks
     * the map itself, and entries are created on demand and never removed here.
     */
    static private final HashMap<String, BehaviorSubject<DfuProgress>> statusSubjects = new HashMap<>();
    private FirmwareApi firmwareApi;
    private NotificationCompat.Builder notificationBuilder;
    private String channelId = DfuUpdater.class.getName();

    /**
     * The same id is used for startForeground and for each update, so progress replaces one
     * notification.
     */
    private int notificationId = 31337;

    /**
     * Builds the client used only for firmware downloads, with 20-second connect and read
     * timeouts, a lenient Gson converter and RxJava2 call adapters.
     */
    public DfuUpdater() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ApiConfig.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(httpClient)
            .build();

        this.firmwareApi = retrofit.create(FirmwareApi.class);
    }

    /**
     * Takes the first paired connection, retrying through ConfigurableRetry(3, 200). A stream that
     * ends without a connection becomes an error.
     */
    private static Single<RxBleConnection> awaitConnection(DeviceConnection lampConnection, Boolean response) {
        return lampConnection.getPairedConnection().retryWhen(new ConfigurableRetry(3, 200))
            .firstOrError();
    }

    /**
     * Reads the whole body into memory and writes it to a temp file with a random UUID name and a
     * .zip suffix. The stream closes even if the write fails, and any IOException flows into the
     * Rx chain.
     */
    private static Uri writeResponseToFile(ResponseBody response) throws IOException {
        File file = File.createTempFile(UUID.randomUUID().toString(), ".zip", null);
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(response.bytes());
        }

        return Uri.fromFile(file);
    }

    /**
     * On first use this creates a subject seeded with STATUS_NONE, so a new subscriber receives
     * the latest status at once. Later calls return that same subject.
     */
    public static BehaviorSubject<DfuProgress> getStatusObservable(String lampAddress) {
        synchronized (statusSubjects) {
            BehaviorSubject<DfuProgress> subject = statusSubjects.get(lampAddress);

            if (subject == null) {
                subject = BehaviorSubject.createDefault(new DfuProgress(DfuProgress.Status2.STATUS_NONE));

                statusSubjects.put(lampAddress, subject);
            }

            return subject;
        }
    }

    /**
     * super.onHandleIntent runs the library's transfer with the extras that prepareTransfer added.
     * It runs when this mapper is called, before the reconnect Single is built, and getConnection
     * then reaches the lamp again using the same retry policy.
     */
    private Single<RxBleConnection> transferAndReconnect(Intent intent, DeviceConnection lampConnection, RxBleConnection response) {
        super.onHandleIntent(intent);

        return lampConnection.getConnection().retryWhen(new ConfigurableRetry(3, 200))
                .firstOrError();
    }

    private static Single<String> readInstalledVersion(String lampAddress, RxBleConnection response) {
        return new DataCharacteristic(lampAddress).read();
    }

    /**
     * The extras must be on the intent before transferAndReconnect passes it to the library. The
     * zip is addressed to nextAddress with the library's own notification switched off, and
     * foreground mode is requested on O and later. A DFU target skips the reset; otherwise null is
     * written to the reset characteristic.
     */
    private Single<Boolean> prepareTransfer(String nextAddress, Intent intent, boolean isDfu, String lampAddress, Uri url) {
        this.reportDownloadComplete(nextAddress);

        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", url);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", nextAddress);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION", true);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FOREGROUND_SERVICE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        if (isDfu) {
            return Single.just(true);
        }

        ResetCharacteristic resetProxy = new ResetCharacteristic(lampAddress);

        return resetProxy.write(null);
    }

    /**
     * Runs once per instance, since it checks that the builder is still null. On O and later the
     * channel must exist before posting, and startForeground has to follow startForegroundService,
     * which is why onCreate calls this.
     */
    private void startForegroundNotification() {
        NotificationManager m = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (m != null && this.notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "Luke Roberts", NotificationManager.IMPORTANCE_DEFAULT);
                m.createNotificationChannel(notificationChannel);
            }

            this.notificationBuilder = new NotificationCompat.Builder(this, channelId);
            this.notificationBuilder.setSmallIcon(R.drawable.ic_notifications);
            this.notificationBuilder.setChannelId(this.channelId);
            this.notificationBuilder.setOnlyAlertOnce(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForeground(this.notificationId, this.notificationBuilder.build());
            }
        }
    }

    /**
     * The lamp's address, name, version, URL and DFU flag travel as extras that onHandleIntent
     * reads back. STATUS_QUEUED is posted at once, before the service picks up the intent.
     */
    public static void startUpdate(Context c, String lampAddress, String lampName, String firmwareVersion, String firmwareUrl, boolean isDfuTarget) {
        Intent intent = new Intent(c, DfuUpdater.class);

        intent.putExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_FIRMWARE_VERSION", firmwareVersion);
        intent.putExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_FIRMWARE_URL", firmwareUrl);
        intent.putExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_LAMP_ADDRESS", lampAddress);
        intent.putExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_LAMP_NAME", lampName);
        intent.putExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_IS_DFU", isDfuTarget);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c.startForegroundService(intent);
        } else {
            c.startService(intent);
        }

        postStatus(lampAddress, DfuProgress.Status2.STATUS_QUEUED);
    }

    /**
     * Unregistering first stops library callbacks from posting status after the subscriptions are
     * gone.
     */
    private void disposeSubscription(CompositeDisposable s) {
        DfuServiceListenerHelper.unregisterProgressListener(this, this);

        s.dispose();
    }

    private void disposeWithError(CompositeDisposable s, Throwable error) {
        DfuServiceListenerHelper.unregisterProgressListener(this, this);

        s.dispose();
    }

    static private void postStatus(String lampAddress, DfuProgress.Status2 status) {
        DfuUpdater.postStatus(lampAddress, status, 0);
    }

    /**
     * Emits while holding the map lock, so subscribers run under it and emissions from different
     * threads are not interleaved.
     */
    static private void postStatus(String lampAddress, DfuProgress.Status2 status, int percentage) {
        AppUtils.logVerbose("New status for " + lampAddress + ": " + status + " (" + percentage + ")");

        BehaviorSubject<DfuProgress> statusSubject;

        synchronized (statusSubjects) {
            statusSubject = DfuUpdater.getStatusObservable(lampAddress);

            statusSubject.onNext(new DfuProgress(status, percentage));
        }
    }

    private Single<Uri> downloadFirmware(String firmwareUrl) {
        return this.firmwareApi.getFirmware(firmwareUrl).map(DfuUpdater::writeResponseToFile);
    }

    private void handleError(String nextAddress, Throwable error) {
        this.reportError(nextAddress, error);
    }

    /**
     * Does nothing until startForegroundNotification has created the builder. The title fills
     * dfu_notification_title with lampName, and the text comes from dfuProgress.describe.
     */
    private void updateNotification(String lampName, DfuProgress dfuProgress) {
        NotificationManager m = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (m != null && this.notificationBuilder != null) {
            String title = String.format(getString(R.string.dfu_notification_title), lampName);
            notificationBuilder.setContentTitle(title);

            String text = dfuProgress.describe(this);
            notificationBuilder.setContentText(text);

            m.notify(this.notificationId, this.notificationBuilder.build());
        }
    }

    /**
     * STATUS_COMPLETE is posted only here, when the lamp reports exactly the expected version
     * string. A mismatch goes through onError with code -1, which posts STATUS_ERROR with -1 in
     * the percentage slot.
     */
    private void validateInstalledVersion(String firmwareVersion, String nextAddress, String installedVersion) {
        if (installedVersion.equals(firmwareVersion)) {
            Analytics.logEvent("UpdateInstalled", new Analytics.EventParam("installedVersion", firmwareVersion));

            this.reportComplete(nextAddress);
        } else {
            Analytics.logEvent("UpdateError", new Analytics.EventParam("installingVersion", firmwareVersion), new Analytics.EventParam("error", ""));

            onError(nextAddress, -1, 0, "Wrong version");
        }
    }

    private void forwardStatus(String lampName, DfuProgress dfuProgress) {
        this.updateNotification(lampName, dfuProgress);
    }

    /**
     * Final error handler of the update chain: it posts STATUS_ERROR with code 0 through onError
     * and logs the exception.
     */
    private void handleDownloadError(String nextAddress, Throwable error) {
        onError(nextAddress, 0, 0, error.getMessage());
        AppUtils.logException(error);
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.startForegroundNotification();
    }

    @Override
    public void onDeviceConnected(String address) {}

    @Override
    public void onDeviceConnecting(String address) {}

    @Override
    public void onDeviceDisconnected(String address) {
        AppUtils.logDebug("Disconnected");
    }

    @Override
    public void onDeviceDisconnecting(String address) {
        AppUtils.logDebug("Disconnecting...");
    }

    /**
     * Library callbacks carry the address the transfer targeted. previousAddress maps it back so
     * the status lands in the lamp's subject, provided it reverses nextAddress.
     */
    @Override
    public void onDfuAborted(String address) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_ABORTED);
    }

    /**
     * This marks only the end of the upload; completion comes after the version check in
     * validateInstalledVersion.
     */
    @Override
    public void onDfuCompleted(String address) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_UPLOAD_COMPLETE);
    }

    @Override
    public void onDfuProcessStarted(String address) {}

    @Override
    public void onDfuProcessStarting(String address) {}

    @Override
    public void onEnablingDfuMode(String address) {}

    /**
     * The library's error code is stored in the percentage field of STATUS_ERROR.
     */
    @Override
    public void onError(String address, int error, int connectionState, String message) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_ERROR, error);
    }

    @Override
    public void onFirmwareValidating(String address) {
        AppUtils.logDebug("Validating FW...");
    }

    /**
     * Expects BleScanner to hold a connection for the address. The listener is registered before
     * any work starts, so no library callback is missed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String lampAddress = intent.getStringExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_LAMP_ADDRESS");
        DeviceConnection lampConnection = BleScanner.connectionFor(lampAddress);
        assert lampConnection != null;

        DfuServiceListenerHelper.registerProgressListener(this, this);

        String nextAddress = MacAddress.nextAddress(lampAddress);
        this.reportDownloading(nextAddress);

        String firmwareVersion = intent.getStringExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_FIRMWARE_VERSION");
        String firmwareUrl = intent.getStringExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_FIRMWARE_URL");
        String lampName = intent.getStringExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_LAMP_NAME");
        boolean isDfu = intent.getBooleanExtra("eu.welsara.welsara.controller.dfu.DfuUpdater.EXTRA_IS_DFU", false);

        CompositeDisposable subscription = new CompositeDisposable();

        // doOnError sits right after the download, so only download failures reach handleError,
        // while every failure also reaches handleDownloadError. Later steps run on the io
        // scheduler, and the chain waits 2 seconds after the reset before reconnecting.
        subscription.add(this.downloadFirmware(firmwareUrl)
            .observeOn(Schedulers.io())
            .doOnError(error -> handleError(nextAddress, error))
            .flatMap(fwUrl -> prepareTransfer(nextAddress, intent, isDfu, lampAddress, fwUrl))
            .delay(2000, TimeUnit.MILLISECONDS)
            .flatMap(reset -> awaitConnection(lampConnection, reset))
            .flatMap(connection -> transferAndReconnect(intent, lampConnection, connection))
            .flatMap(connection -> readInstalledVersion(lampAddress, connection))
            .subscribe(installedVersion -> validateInstalledVersion(firmwareVersion, nextAddress, installedVersion), error -> handleDownloadError(nextAddress, error))
        );

        // Forwards each status for this lamp to the notification on the main thread. When the
        // status stream ends or fails, the listener is unregistered and the whole composite,
        // including the update chain, is disposed.
        subscription.add(DfuUpdater.getStatusObservable(lampAddress)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> forwardStatus(lampName, progress), error -> disposeWithError(subscription, error), () -> disposeSubscription(subscription)
        ));
    }

    @Override
    public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int totalParts) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_UPLOADING, percent);
    }

    /**
     * The report methods take the DFU address and post under previousAddress of it, the same way
     * the listener callbacks do.
     */
    public void reportDownloading(String nextAddress) {
        DfuUpdater.postStatus(MacAddress.previousAddress(nextAddress), DfuProgress.Status2.STATUS_DOWNLOADING, 0);
    }

    public void reportDownloadComplete(String nextAddress) {
        DfuUpdater.postStatus(MacAddress.previousAddress(nextAddress), DfuProgress.Status2.STATUS_DOWNLOAD_COMPLETE);
    }

    public void reportComplete(String nextAddress) {
        DfuUpdater.postStatus(MacAddress.previousAddress(nextAddress), DfuProgress.Status2.STATUS_COMPLETE);
    }

    public void reportError(String nextAddress, Throwable error) {
        DfuUpdater.postStatus(MacAddress.previousAddress(nextAddress), DfuProgress.Status2.STATUS_ERROR);
    }

    interface FirmwareApi {
        @GET
        @Streaming
        Single<ResponseBody> getFirmware(@Url String url);
    }
}
