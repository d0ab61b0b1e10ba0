/*
 * Runs the firmware path end to end against a local FirmwareServer: version checks by device id
 * and current version, the package download into the app cache, then the DFU start on a connected
 * band. The server is made fresh for each test, and its url reaches the library through the system
 * property solmeza.firmware.server, which is cleared again afterwards. Both firmware listeners
 * write into the shared list seen, so each phase is checked by comparing its string form right
 * after the calls, then clearing it. The asserts follow each call directly, so the checks and the
 * download must have reported through their listeners by the time the calls return.
 */
package com.solmeza.multi.dfu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmeza.multi.BandFixture;
import com.solmeza.multi.BandTestSupport;
import com.solmeza.multi.dfu.firmware.CheckNewVersionPara;
import com.solmeza.multi.dfu.firmware.CheckNewVersionResponse;
import com.solmeza.multi.dfu.firmware.FirmwareListener;
import com.solmeza.multi.dfu.firmware.FirmwarePackageManager;
import com.solmeza.multi.nativeprotocol.ProtocolEvt;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;
import com.solmeza.multi.stub.FirmwareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Firmware check and download against the firmware server replacement, then the DFU start on the band. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    /**
     * Created in startServer and stopped in stopServer, so each test starts from its own release
     * table.
     */
    private FirmwareServer server;
    private final List<String> seen = new ArrayList<String>();
    /**
     * Package bytes the server serves for release 1.0.13; the downloaded file must equal them byte
     * for byte.
     */
    private final byte[] zip = "PK-firmware-1.0.13".getBytes();

    /**
     * Records each check outcome as one entry, with version and url for a new version, so a single
     * assert can check several checks and their order.
     */
    private final FirmwareListener.ICheckNewVersionListener checkListener = new FirmwareListener.ICheckNewVersionListener() {
        @Override
        public void onHasNewVersion(CheckNewVersionResponse.NewVersionInfo info) {
            seen.add("new " + info.version + " " + info.url);
        }

        @Override
        public void onNoNewVersion() {
            seen.add("none");
        }

        @Override
        public void onCheckFailed() {
            seen.add("failed");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new FirmwareServer();
        // Only device id 580 has a release; any other id is unknown to the server.
        server.release("580", new FirmwareServer.Release("1.0.13", "steps fix", zip));
        System.setProperty("solmeza.firmware.server", server.url());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no later test is pointed at a url that no longer
        // answers.
        System.clearProperty("solmeza.firmware.server");
        server.stop();
    }

    @Test
    public void newVersionIsFoundDownloadedAndTheDfuStarts() throws Exception {
        BandFixture band = BandTestSupport.start();
        // 1.0.12 is older than the release and gets its url, 1.0.13 equals it and gets none, and
        // id 999 has no release, which reaches the listener as a failed check.
        ProtocolUtils.checkDeviceNewVersion(new CheckNewVersionPara("580", "1.0.12"), checkListener);
        ProtocolUtils.checkDeviceNewVersion(new CheckNewVersionPara("580", "1.0.13"), checkListener);
        ProtocolUtils.checkDeviceNewVersion(new CheckNewVersionPara("999", "1.0.0"), checkListener);
        // The url the first callback is expected to carry, reused as the download source.
        String url = server.url() + "/firmware/package/580/1.0.13";
        assertEquals("[new 1.0.13 " + url + ", none, failed]", seen.toString());

        File folder = new File(BandTestSupport.context().getCacheDir(), "fw");
        seen.clear();
        // Saves the package as band.zip under the cache folder fw; the callbacks go into the
        // cleared seen list.
        FirmwarePackageManager.downloadFirmwarePackage(url, folder.getPath(), "band.zip", new FirmwareListener.IDownloadListener() {
            @Override
            public void onStart() {
                seen.add("start");
            }

            @Override
            public void onProgress(int progress) {
                seen.add("" + progress);
            }

            @Override
            public void onSuccess() {
                seen.add("success");
            }

            @Override
            public void onFailed() {
                seen.add("failed");
            }
        });
        // For this package the listener is expected to get exactly one progress report, 100,
        // between start and success.
        assertEquals("[start, 100, success]", seen.toString());
        File file = new File(folder, "band.zip");
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));

        BandTestSupport.connectBindAndSyncConfig(band);
        final List<String> states = new ArrayList<String>();
        // Records each DFU state as one entry; only the first, prepare, is expected to arrive
        // here.
        ProtocolUtils.addDFUStateListener(new DFUState.IListener() {
            @Override
            public void onPrepare() {
                states.add("prepare");
            }

            @Override
            public void onProgress(int progress) {
                states.add("" + progress);
            }

            @Override
            public void onSuccess() {
                states.add("success");
            }

            @Override
            public void onSuccessAndNeedToPromptUser() {
                states.add("success, prompt");
            }

            @Override
            public void onFailed(DFUState.FailReason reason) {
                states.add("failed " + reason);
            }

            @Override
            public void onCanceled() {
                states.add("canceled");
            }

            @Override
            public void onRetry(int count) {
                states.add("retry " + count);
            }
        });
        // The device id, the band's MAC and the downloaded file's path; the same MAC and path are
        // expected back as extras of the service intent.
        ProtocolUtils.startDFU(new DFUConfig().setDeviceId("580").setMacAddress(band.address).setFilePath(file.getPath()));
        // Lets the band answer what was sent so far, then runs the main looper's queued work for
        // up to 5 s of its clock.
        band.idle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(band.commands.contains(ProtocolEvt.OTA_START));
        // Robolectric records started services without running them, so the intent's component and
        // extras can be checked while the transfer itself never runs.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        assertEquals(DFUService.class.getName(), service.getComponent().getClassName());
        // The extras use the DFU library's key names for the band address and the package path.
        assertEquals(band.address, service.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(file.getPath(), service.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        // With the service not running, no progress, success or failure follows prepare.
        assertEquals("[prepare]", states.toString());
    }
}
