/*
 * Tests the update flow under Robolectric: MainActivity's version check against a local
 * UpdateServer, the upgrade dialog and both its buttons, and DownloadPopWindow saving the APK and
 * starting the install. start() saves the update URL before building the activity, because the
 * check runs in onCreate. Results arrive from other threads through the main looper, so every wait
 * goes through Idle.until, which fails after 20 seconds. UpdateUtil keeps its results in static
 * fields, which some tests null first so an earlier test's value cannot end a wait.
 */
package com.zenvono.sryqgzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import server.UpdateServer;

/** Start, update check, APK download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private UpdateServer server;

    @Before
    public void mountStorage() {
        // The APK is saved to external storage, which must be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity start(String serverVersion, String path) throws Exception {
        // 1536*1024 bytes is exactly 1.50M, the size the progress text shows.
        server = new UpdateServer(serverVersion, new byte[1536 * 1024]);
        new DataReference(RuntimeEnvironment.getApplication())
                .saveData(DataReference.SHARE_PRE_UPDATE_URL, server.url(path));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void newerVersionOffersTheDownloadAndCancelCloses() throws Exception {
        // Server version 1.5 must count as newer than the installed one, so the dialog shows.
        MainActivity main = start("1.5", "/version");
        AlertDialog dialog = (AlertDialog) Idle.until(ShadowDialog::getLatestDialog);
        assertEquals("发现新版本，建议立即更新应用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("应用升级", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = Idle.until(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(DownloadPopWindow.class.getName(), download.getComponent().getClassName());
        // The intent carries the server's /app.apk address as downloadUrl.
        assertEquals(server.url("/app.apk"), download.getStringExtra("downloadUrl"));

        // The same dialog is shown again so its other button can be tested.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle.until(() -> !dialog.isShowing());
        // Cancel only dismisses; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // Cleared so the wait below can only pass on this test's reply.
        UpdateUtil.serverVersionName = null;
        start("1.0", "/version");
        Idle.until(() -> "1.0".equals(UpdateUtil.serverVersionName));
        // Equal versions show no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionsCompareByEachDottedPart() throws Exception {
        // Sets the installed versionName that the shadow package manager hands the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.1";
        // 1.9.1 against 1.10: part by part, 10 > 9 makes 1.10 newer, while comparing as text or as
        // the decimal 1.91 against 1.10 would not.
        start("1.10", "/version");
        // Passes only if the dialog appears.
        Idle.until(ShadowDialog::getLatestDialog);
    }

    @Test
    public void replyWithoutVersionShowsNoDialog() throws Exception {
        // The test waits for UPDATE_URL to be set as the sign that the reply was handled.
        UpdateUtil.UPDATE_URL = null;
        // A null version leaves it out of the reply.
        start(null, "/version");
        Idle.until(() -> UpdateUtil.UPDATE_URL);
        assertNull(UpdateUtil.serverVersionName);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverErrorShowsNoDialog() throws Exception {
        start("2.0", "/no-such-page");
        // The failed check is logged under the tag update; that log marks the end of the wait.
        Idle.until(() -> !ShadowLog.getLogsForTag("update").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadSavesTheApkAndStartsTheInstall() throws Exception {
        // Starts DownloadPopWindow directly with the URL extra, skipping the dialog.
        server = new UpdateServer("2.0", new byte[1536 * 1024]);
        DownloadPopWindow window = Robolectric.buildActivity(DownloadPopWindow.class,
                new Intent().putExtra("downloadUrl", server.url("/app.apk"))).setup().get();
        Intent install = Idle.until(() -> shadowOf(window).getNextStartedActivity());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The APK goes to the installer as a content URI from the app's FileProvider.
        assertEquals("content://com.zenvono.sryqgzb.fileprovider/external/android_newversion.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 1536 KB / 1024 = 1.50M of 1.50M, and 100.00% with two decimals.
        assertEquals("1.50M/1.50M", ((TextView) window.findViewById(R.id.about_jindu)).getText().toString());
        assertEquals("100.00%", ((TextView) window.findViewById(R.id.about_baifenbi)).getText().toString());
        // Every served byte is in the saved file.
        assertEquals(1536 * 1024, new File(Environment.getExternalStorageDirectory(), "android_newversion.apk").length());
    }

    @Test
    public void downloadShowsTheWholeSizeAndCloseStopsIt() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // Declares 1536 KB but sends only 1 KB, then blocks on the latch, so the download is still
        // running when the window closes.
        HttpServer stalling = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stalling.createContext("/", exchange -> {
            // The declared length lets the window show the 1.50M total before the data is all
            // there.
            exchange.sendResponseHeaders(200, 1536 * 1024);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            try {
                closed.await();
                exchange.getResponseBody().write(new byte[1024]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        stalling.start();
        try {
            DownloadPopWindow window = Robolectric.buildActivity(DownloadPopWindow.class, new Intent()
                    .putExtra("downloadUrl", "http://127.0.0.1:" + stalling.getAddress().getPort() + "/app.apk"))
                    .setup().get();
            TextView progress = window.findViewById(R.id.about_jindu);
            // Text ending M/1.50M shows the total was taken from the header.
            Idle.until(() -> progress.getText().toString().endsWith("M/1.50M"));
            window.findViewById(R.id.download_close).performClick();
            // Closing finishes the window while the download thread is still blocked on its read.
            assertTrue(window.isFinishing());
            // Releasing the server lets the blocked read return, after which the test expects the
            // 已终止下载 toast and no install.
            closed.countDown();
            Idle.until(ShadowToast::getTextOfLatestToast);
            assertEquals("已终止下载", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(window).getNextStartedActivity());
        } finally {
            // A second count down does nothing, but frees the handler when an assertion failed
            // before the first.
            closed.countDown();
            stalling.stop(0);
        }
    }

    @Test
    public void downloadFailureToastsTheError() throws Exception {
        // The URL is taken and the server stopped, so the download cannot connect.
        server = new UpdateServer("2.0", new byte[0]);
        String url = server.url("/app.apk");
        server.stop();
        server = null;
        DownloadPopWindow window = Robolectric.buildActivity(DownloadPopWindow.class,
                new Intent().putExtra("downloadUrl", url)).setup().get();
        Idle.until(ShadowToast::getTextOfLatestToast);
        assertEquals("下载失败,文件不存在或网络未连接！", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no APK file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "android_newversion.apk").exists());
        assertNull(shadowOf(window).getNextStartedActivity());
    }
}
