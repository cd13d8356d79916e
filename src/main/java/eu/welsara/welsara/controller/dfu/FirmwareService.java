package eu.welsara.welsara.controller.dfu;

import c.a.a.h;
import c.c.f;
import c.c.k;
import c.c.u;
import c.n;

import com.google.a.g;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;

import io.b.s;
import io.b.w;

import java.util.concurrent.TimeUnit;

import okhttp3.x;

public class FirmwareService {

    /**
     * Both endpoints return the same FirmwareInfo shape, so one model serves latest and recovery
     * responses.
     */
    interface FirmwareApi {

        @k(a = "Api-Key: YOUR_API_KEY")
        @f(a = "api/v1/firmware/latest")
        s<FirmwareInfo> fetchLatest(@u FirmwareInfoRequest request);

        @k(a = "Api-Key: YOUR_API_KEY")
        @f(a = "api/v1/firmware/recovery")
        s<FirmwareInfo> fetchRecovery(@u FirmwareRecoveryRequest request);
    }

    private FirmwareApi api;

    public FirmwareService() {
        x client = new x.a_2()
            .a(20, TimeUnit.SECONDS)
            .b(20, TimeUnit.SECONDS)
            .a();

        // The base URL is read once here, so later changes in ApiConfig are not seen by this
        // instance.
        api = new n.a_2()
            .a(ApiConfig.getBaseUrl())
            .a(c.b.a.a_2.a(new g().a().b()))
            .a(h.a())
            .a(client)
            .a()
            .a(FirmwareApi.class);
    }

    /**
     * The request is built from the lamp's current label, firmware, serial number and MAC address
     * at call time.
     */
    public s<ValueHolder<FirmwareInfo>> fetchLatest(AbstractLamp lamp) {
        FirmwareInfoRequest request = new FirmwareInfoRequest(lamp);
        return api.fetchLatest(request)
            .b(io.b.j.a_2.b())
            .a(io.b.a.b.a_2.a())
            .a((io.b.d.g<FirmwareInfo, w<? extends ValueHolder<FirmwareInfo>>>) FirmwareService::wrapLatest);
    }

    public s<ValueHolder<FirmwareInfo>> fetchRecovery(String recoveryId) {
        FirmwareRecoveryRequest request = new FirmwareRecoveryRequest(recoveryId);
        return api.fetchRecovery(request)
                .b(io.b.j.a_2.b())
                .a(io.b.a.b.a_2.a())
                .a((io.b.d.g<FirmwareInfo, w<? extends ValueHolder<FirmwareInfo>>>) FirmwareService::wrapRecovery);
    }

    public s<ValueHolder<FirmwareInfo>> fetchBaseFirmware(AbstractLamp lamp) {
        FirmwareInfoRequest request = new FirmwareInfoRequest(lamp);
        // Ask for the firmware offered to a lamp reporting version 1.0.0
        request.put("firmware", "1.0.0");
        // Uses the same endpoint as fetchLatest; only the firmware entry differs.
        return api.fetchLatest(request)
            .b(io.b.j.a_2.b())
            .a(io.b.a.b.a_2.a())
            .a((io.b.d.g<FirmwareInfo, w<? extends ValueHolder<FirmwareInfo>>>) FirmwareService::wrapUpdate);
    }

    /**
     * The three wrappers have identical bodies; each wraps the response in a new ValueHolder, and
     * changing one affects only its own call.
     */
    private static w wrapLatest(final FirmwareInfo info) {
        return s.b(new ValueHolder<FirmwareInfo>(info));
    }

    private static w wrapUpdate(final FirmwareInfo info) {
        return s.b(new ValueHolder<FirmwareInfo>(info));
    }

    private static w wrapRecovery(final FirmwareInfo info) {
        return s.b(new ValueHolder<FirmwareInfo>(info));
    }
}
