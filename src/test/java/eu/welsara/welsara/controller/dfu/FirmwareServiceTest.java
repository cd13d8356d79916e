package eu.welsara.welsara.controller.dfu;

import static eu.welsara.welsara.testing.Host.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import eu.welsara.welsara.ApiConfig;
import eu.welsara.welsara.controller.lamp.storage.Lamp;
import eu.welsara.welsara.controller.lamp.storage.RealmStorage;
import eu.welsara.welsara.extension.ValueHolder;
import eu.welsara.welsara.model.lamp.AbstractLamp;
import eu.welsara.welsara.model.lamp.lightmodels.LrFLampModel;
import eu.welsara.welsara.testing.Host;
import eu.welsara.welsara.testing.ServerStandIn;
import eu.welsara.welsara.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareServiceTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        server = new ServerStandIn();
        System.setProperty("welsara.api.url", server.url());
        ApiConfig.init(app);
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("welsara.api.url");
    }

    private AbstractLamp lamp(String firmware) {
        Lamp record = new Lamp();
        record.setAddress("C4:64:E3:00:00:01");
        record.setLabel("LR-F01");
        record.setFirmwareVersion(firmware);
        return new LrFLampModel().create(record, RealmStorage.getInstance(app));
    }

    private static boolean offered(AbstractLamp lamp, FirmwareInfo info) {
        return AppUtils.parseFirstWord(info.version).greaterThan(AppUtils.parseFirstWord(lamp.getFirmwareVersion()));
    }

    @Test
    public void updateIsOfferedForAnOldFirmwareOnly() {
        AbstractLamp old = lamp("1.4.0");
        ValueHolder<FirmwareInfo> latest = result(new FirmwareService().fetchLatest(old));
        assertTrue(offered(old, latest.get()));
        assertEquals("1.5.0", latest.get().version);
        assertEquals(1, latest.get().history.size());
        assertEquals("Faster scene switching.", latest.get().history.get(0).releaseNotes);

        AbstractLamp current = lamp("1.5.0");
        assertFalse(offered(current, result(new FirmwareService().fetchLatest(current)).get()));
        assertEquals(2, result(new FirmwareService().fetchBaseFirmware(current)).get().history.size());
        assertEquals("1.5.0", result(new FirmwareService().fetchRecovery("")).get().version);
    }
}
