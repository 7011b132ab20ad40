package com.altenor.mobile.mall.service;

import static com.altenor.mobile.mall.TestBackend.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.altenor.mobile.mall.TestBackend;
import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.download.AppLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * App update: the OTA check with the app's version, the download with its md5 check, the broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class MallServiceTest {

    @Rule
    public TestBackend backend = new TestBackend();

    private static Intent broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndAnnounced() throws Exception {
        backend.server.setLatestVersion(PackInfo.getInstance().versionCode + 1, "9.9");
        MallService service = Robolectric.buildService(MallService.class,
                new Intent(MallService.ACTION_START_SERVICE_APP)).create().startCommand(0, 1).get();
        waitUntil(() -> broadcast(MallService.ACTION_APP_DOWNLOADED) != null);

        assertEquals(MallService.VALUE_NEW_VERSION,
                broadcast(MallService.ACTION_APP_CHECK).getStringExtra(MallService.ACTION_APP_CHECK));
        Intent done = broadcast(MallService.ACTION_APP_DOWNLOADED);
        File apk = new File(done.getStringExtra(MallService.INTENT_APP_EXTRA_DATA_PATH));
        assertEquals(new File(service.getFilesDir(), "shop.apk"), apk);
        try (InputStream seed = getClass().getResourceAsStream("/stubdata/update.apk")) {
            assertArrayEquals(seed.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertEquals("修复已知问题", done.getStringExtra(MallService.INTENT_APP_EXTRA_DATA_DESC));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void currentVersionIsAnnouncedAsNoNewVersion() {
        MallService service = Robolectric.buildService(MallService.class,
                new Intent(MallService.ACTION_START_SERVICE_UPDATE)).create().startCommand(0, 1).get();
        waitUntil(() -> broadcast(MallService.ACTION_APP_CHECK) != null);

        assertEquals(MallService.VALUE_NO_NEW,
                broadcast(MallService.ACTION_APP_CHECK).getStringExtra(MallService.ACTION_APP_CHECK));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(null, broadcast(MallService.ACTION_APP_DOWNLOADED));
    }

    @Test
    public void md5MismatchFailsTheDownloadAndKeepsNoFile() {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bad.apk");
        final String[] failed = new String[1];
        AppLoader.getInstance().download(RuntimeEnvironment.getApplication(), "http://ota.shop.example/apk/update.apk",
                0, "00000000000000000000000000000000", target.getAbsolutePath(), null,
                new AppLoader.AppLoaderDownloadingListener() {
                    @Override
                    public void onDownloadingStart(String url) {
                    }

                    @Override
                    public void onDownloadingFailed(String url, String msg) {
                        failed[0] = msg;
                    }

                    @Override
                    public void onDownloadingProgress(String url, long current, long total) {
                    }

                    @Override
                    public void onDownloadingComplete(String url, File file, String desc) {
                        throw new AssertionError("completed despite a wrong md5");
                    }
                });
        waitUntil(() -> failed[0] != null);
        assertEquals("md5 mismatch", failed[0]);
        assertFalse(target.exists());
    }
}
