package eu.welsara.welsara.controller.dfu;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.z;

import c.a.a.h;
import c.n;

import com.d.a.ag;
import com.google.a.g;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.R;
import eu.welsara.welsara.util.Analytics;
import eu.welsara.welsara.util.AppUtils;
import eu.welsara.welsara.controller.ble.BleScanner;
import eu.welsara.welsara.controller.ble.ConfigurableRetry;
import eu.welsara.welsara.controller.ble.DeviceConnection;
import eu.welsara.welsara.controller.ble.MacAddress;
import eu.welsara.welsara.controller.ble.proxy.characteristics.DataCharacteristic;
import eu.welsara.welsara.controller.ble.proxy.characteristics.ResetCharacteristic;

import io.b.s;
import io.b.w;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import okhttp3.ad;
import okhttp3.x;

public class DfuUpdater extends DfuBaseService implements DfuProgressListener {
    static private final HashMap<String, io.b.k.a_2<DfuProgress>> statusSubjects = new HashMap<>();
    private FirmwareApi firmwareApi;
    private z.c_2 notificationBuilder;
    private String channelId = DfuUpdater.class.getName();

    private int notificationId = 31337;

    public DfuUpdater() {
        x httpClient = new x.a_2()
                .a(20L, TimeUnit.SECONDS)
                .b(20L, TimeUnit.SECONDS)
                .a();

        n retrofit = new n.a_2()
            .a(ApiConfig.getBaseUrl())
            .a(c.b.a.a_2.a(new g().a().b()))
            .a(h.a())
            .a(httpClient)
            .a();

        this.firmwareApi = retrofit.a(FirmwareApi.class);
    }

    private static w awaitConnection(DeviceConnection lampConnection, Boolean response) {
        return lampConnection.getPairedConnection().h(new ConfigurableRetry(3, 200))
            .j();
    }

    private static Uri writeResponseToFile(ad response) throws IOException {
        File file = File.createTempFile(UUID.randomUUID().toString(), ".zip", null);
        FileOutputStream f = new FileOutputStream(file);
        f.write(response.d());
        f.close();

        return Uri.fromFile(file);
    }

    public static io.b.k.a_2<DfuProgress> getStatusObservable(String lampAddress) {
        synchronized (statusSubjects) {
            io.b.k.a_2<DfuProgress> subject = statusSubjects.get(lampAddress);

            if (subject == null) {
                subject = io.b.k.a_2.d(new DfuProgress(DfuProgress.Status2.STATUS_NONE));

                statusSubjects.put(lampAddress, subject);
            }

            return subject;
        }
    }

    private w prepareDevice(Intent intent, DeviceConnection lampConnection, ag response) {
        super.onHandleIntent(intent);

        return lampConnection.getConnection().h(new ConfigurableRetry(3, 200))
                .j();
    }

    private static w readFirmwareInfo(String lampAddress, ag response) {
        return new DataCharacteristic(lampAddress).read();
    }

    private w startDfuTransfer(String nextAddress, Intent intent, boolean isDfu, String lampAddress, Uri url) {
        this.reportDownloadComplete(nextAddress);

        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", url);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", nextAddress);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION", true);
        intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FOREGROUND_SERVICE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        if (isDfu) {
            return s.b(true);
        }

        ResetCharacteristic resetProxy = new ResetCharacteristic(lampAddress);

        return resetProxy.reset(null);
    }

    private void startForegroundNotification() {
        NotificationManager m = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (m != null && this.notificationBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "Luke Roberts", NotificationManager.IMPORTANCE_DEFAULT);
                m.createNotificationChannel(notificationChannel);
            }

            this.notificationBuilder = new z.c_2(this, channelId);
            this.notificationBuilder.a(R.drawable.ic_notifications);
            this.notificationBuilder.a(this.channelId);
            this.notificationBuilder.b(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.startForeground(this.notificationId, this.notificationBuilder.b());
            }
        }
    }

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

    private void disposeSubscription(io.b.b.b_2 s) {
        DfuServiceListenerHelper.unregisterProgressListener(this, this);

        s.a();
    }

    private void disposeWithError(io.b.b.b_2 s, Throwable error) {
        DfuServiceListenerHelper.unregisterProgressListener(this, this);

        s.a();
    }

    static private void postStatus(String lampAddress, DfuProgress.Status2 status) {
        DfuUpdater.postStatus(lampAddress, status, 0);
    }

    static private void postStatus(String lampAddress, DfuProgress.Status2 status, int percentage) {
        AppUtils.logVerbose("New status for " + lampAddress + ": " + status + " (" + percentage + ")");

        io.b.k.a_2<DfuProgress> statusSubject;

        synchronized (statusSubjects) {
            statusSubject = DfuUpdater.getStatusObservable(lampAddress);

            statusSubject.a_(new DfuProgress(status, percentage));
        }
    }

    private s<Uri> downloadFirmware(String firmwareUrl) {
        return this.firmwareApi.getFirmware(firmwareUrl).d(DfuUpdater::writeResponseToFile);
    }

    private void handleError(String lampAddress, Throwable error) {
        this.reportError(lampAddress, error);
    }

    private void updateNotification(String lampName, DfuProgress dfuProgress) {
        NotificationManager m = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (m != null && this.notificationBuilder != null) {
            String title = String.format(getString(R.string.dfu_notification_title), lampName);
            notificationBuilder.a((CharSequence) title);

            String text = dfuProgress.describe(this);
            notificationBuilder.b(text);

            m.notify(this.notificationId, this.notificationBuilder.b());
        }
    }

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

    private void handleDownloadError(String nextAddress, Throwable error) {
        onError(nextAddress, 0, 0, error.getMessage());
        AppUtils.logException(error);
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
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

    @Override
    public void onDfuAborted(String address) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_ABORTED);
    }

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

    @Override
    public void onError(String address, int error, int connectionState, String message) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_ERROR, connectionState);
    }

    @Override
    public void onFirmwareValidating(String address) {
        AppUtils.logDebug("Validating FW...");
    }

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

        io.b.b.b_2 subscription = new io.b.b.b_2();

        subscription.a(this.downloadFirmware(firmwareUrl)
            .a(io.b.j.a_2.b())
            .c((io.b.d.f<Throwable>) error -> handleError(nextAddress, error))
            .a((io.b.d.g) ((io.b.d.g<Uri, w>) (fwUrl -> startDfuTransfer(nextAddress, intent, isDfu, lampAddress, fwUrl))))
            .a(2000, TimeUnit.MILLISECONDS)
            .a((io.b.d.g) ((io.b.d.g<Boolean, w>) (r -> awaitConnection(lampConnection, r))))
            .a((io.b.d.g) ((io.b.d.g<ag, w>) (r -> prepareDevice(intent, lampConnection, r))))
            .a((io.b.d.g) ((io.b.d.g<ag, w>) (r -> readFirmwareInfo(lampAddress, r))))
            .a((io.b.d.f<String>) (installedVersion -> validateInstalledVersion(firmwareVersion, nextAddress, installedVersion)), (io.b.d.f<Throwable>) (error -> handleDownloadError(nextAddress, error)))
        );

        subscription.a(DfuUpdater.getStatusObservable(lampAddress)
                .b(io.b.a.b.a_2.a())
                .a((io.b.d.f<DfuProgress>) (r -> forwardStatus(lampName, r)), (io.b.d.f<Throwable>) (r -> disposeWithError(subscription, r)), () -> disposeSubscription(subscription)
        ));
    }

    @Override
    public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int currentPart, int totalParts) {
        DfuUpdater.postStatus(MacAddress.previousAddress(address), DfuProgress.Status2.STATUS_UPLOADING, percent);
    }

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
        @c.c.f
        @c.c.w
        s<ad> getFirmware(@c.c.x String url);
    }
}
