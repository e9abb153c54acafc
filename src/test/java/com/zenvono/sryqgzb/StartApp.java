/*
 * Walks through the app and prints each step: it points the update URL at a local UpdateServer,
 * starts MainActivity, confirms the upgrade dialog, runs DownloadPopWindow on the download intent,
 * then asks a SoapServer for the column list. The server reports version 2.0, so the dialog
 * appears, and the download spans many main-looper tasks. Nothing is asserted; the output goes to
 * standard output.
 */
package com.zenvono.sryqgzb;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.SoapServer;
import server.UpdateServer;

/**
 * The start (README): MainActivity on Robolectric against the stand-in servers in stubs/, printing
 * what its screens show. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 3*1024*1024 + 600*1024 = 3,760,128 bytes, about 3.59M in the progress text.
        UpdateServer updates = new UpdateServer("2.0", new byte[3 * 1024 * 1024 + 600 * 1024]);
        // Saved before the activity is built, because the version check runs in onCreate.
        new DataReference(RuntimeEnvironment.getApplication())
                .saveData(DataReference.SHARE_PRE_UPDATE_URL, updates.url("/version"));
        // The APK is written to external storage, so it is marked mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started, version " + UpdateUtil.localVersionName + ", asking " + updates.url("/version"));
        // The version reply comes from another thread, so Idle.until pumps the main looper until a
        // dialog exists.
        AlertDialog dialog = (AlertDialog) Idle.until(ShadowDialog::getLatestDialog);
        System.out.println("dialog: " + ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText()
                + " / " + ((TextView) dialog.findViewById(android.R.id.message)).getText() + " [确定] [取消]");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking 确定 starts DownloadPopWindow with the APK URL as an extra.
        Intent download = Idle.until(() -> shadowOf(main).getNextStartedActivity());
        System.out.println("确定 -> " + download.getComponent().getShortClassName() + " downloadUrl=" + download.getStringExtra("downloadUrl"));

        // Robolectric records but does not start the next activity, so it is built here from the
        // captured intent.
        DownloadPopWindow window = Robolectric.buildActivity(DownloadPopWindow.class, download).setup().get();
        ProgressBar progress = window.findViewById(R.id.about_progress);
        int quarter = -1;
        // The toast marks the end of the download, so the looper runs one task at a time until one
        // shows.
        while (ShadowToast.getLatestToast() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Progress quarter 0 to 4 in integer division; for example 2,000,000 of 3,760,128
            // gives 8,000,000/3,760,128 = 2. A max of 0 means no size yet and gives -1, which
            // never prints.
            int now = progress.getMax() == 0 ? -1 : 4 * progress.getProgress() / progress.getMax();
            // Only a new quarter prints, so at most five progress lines appear.
            if (now > quarter) {
                quarter = now;
                System.out.println("download: " + ((TextView) window.findViewById(R.id.about_jindu)).getText()
                        + "  " + ((TextView) window.findViewById(R.id.about_baifenbi)).getText());
            }
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The install intent follows the toast.
        Intent install = Idle.until(() -> shadowOf(window).getNextStartedActivity());
        System.out.println("install intent: " + install.getAction() + " " + install.getData() + " " + install.getType());
        updates.stop();

        // Builds count columns named prefix plus id, each numbered id times ten: with count 3,
        // columns 1 to 3 with 10, 20 and 30.
        SoapServer soap = new SoapServer((method, params) -> {
            StringBuilder columns = new StringBuilder("<columns>");
            for (int id = 1; id <= Integer.parseInt(params.get("count")); id++) {
                columns.append("<column><myColumnId>").append(id).append("</myColumnId><myColumnName>")
                        .append(params.get("prefix")).append(id).append("</myColumnName><myColumnNum>")
                        .append(id * 10).append("</myColumnNum></column>");
            }
            return columns.append("</columns>").toString();
        });
        // prefix goes as a base parameter; count goes as an extra typed int, read back with
        // parseInt.
        PushLocationService service = new PushLocationService("getMyColumns", "http://tempuri.org", soap.url(),
                Arrays.asList(new String[][] {{"prefix", "栏目"}}));
        service.setOtherparams(Arrays.asList(new String[][] {{"count", "3", "int"}}));
        System.out.println("我的 columns (prefix 栏目, count 3): " + service.getObjectMapForMyColumn());
        soap.stop();
    }
}
