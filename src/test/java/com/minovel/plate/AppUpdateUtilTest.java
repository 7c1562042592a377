/*
 * Drives AppUpdateUtil and AppUtil under Robolectric against an in-process JDK HTTP server that
 * answers each path with bytes from a shared map. startServer runs once and publishes the server's
 * base URL in a static field and in the plate.update.url system property. createActivity leaves
 * only the three-byte APK in the map, builds a fresh activity and deletes any downloaded copy, so
 * each test starts clean. Each test starts a check or a download, then calls waitFor, which sleeps
 * and idles the main looper until a dialog closes, a prompt appears or the file reaches three
 * bytes.
 */
package com.minovel.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The update check and download against a static file server on 127.0.0.1; the current version is 1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {
    /**
     * Shared by the server thread and the test thread, hence concurrent; keys are request paths
     * without the leading slash, so "carOCR.apk" answers /carOCR.apk.
     */
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static String url;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            // An unknown path gets 404 with length -1, which HttpServer takes as no body; a known
            // path gets 200 with its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Also published as a system property, since the autoUpdate calls below pass no URL.
        System.setProperty("plate.update.url", url);
    }

    @Before
    public void createActivity() {
        // Clearing before re-adding the APK keeps version files from earlier tests out of later
        // ones.
        files.clear();
        files.put("carOCR.apk", new byte[]{1, 2, 3});
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Removes any copy an earlier test downloaded, so a length check passes only once a new
        // download lands.
        apk().delete();
    }

    private static void versionFile(String name, String version, boolean force) {
        // Builds the version JSON by concatenation; appName names the APK served above, and note
        // is the text expected under the prompt.
        files.put(name, ("{\"version\":\"" + version + "\",\"appName\":\"carOCR.apk\",\"note\":\"识别更快\","
                + "\"forceUpgrade\":" + force + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // that posted dialog and toast work runs; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private File apk() {
        // The download is expected at Download/carOCR.apk under the app's external files
        // directory.
        return new File(activity.getExternalFilesDir(null), "Download/carOCR.apk");
    }

    @Test
    public void aManualCheckOffersANewerVersionAndItsButtonDownloadsIt() throws Exception {
        versionFile("car.txt", "1.1", false);
        AppUpdateUtil.update(activity, false, url, "car.txt");
        // A manual check shows a progress dialog at once and closes it once the version file has
        // been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing());

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is the fixed question, a blank line, then the note; 1.1 counts as newer than
        // the app's 1.0.
        assertEquals("检测到新版本，是否要升级？\n\n识别更快", shadowOf(confirm).getMessage().toString());
        // The cancel button stays visible because forceUpgrade is false.
        assertEquals(View.VISIBLE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("后台下载中...", ShadowToast.getTextOfLatestToast());
        // Done when the file holds the three bytes served for carOCR.apk.
        waitFor(() -> apk().length() == 3);
    }

    @Test
    public void aManualCheckToastsTheSameVersionAndEachFailure() throws Exception {
        versionFile("car.txt", "1.0", false);
        files.put("bad.txt", "<html>".getBytes(StandardCharsets.UTF_8));
        // update keeps the last url it is given, so the one with no server goes first.
        String[] urls = {"http://127.0.0.1:1/", url, url, url};
        // Cases pair up by index: no server on port 1, an equal version 1.0, a missing file that
        // gives 404, and HTML that is not JSON.
        String[] names = {"car.txt", "car.txt", "missing.txt", "bad.txt"};
        String[] toasts = {"无法连接服务器", "已是最新版本！", "版本检测失败，HTTP 404", "版本文件格式错误"};
        for (int i = 0; i < urls.length; i++) {
            AppUpdateUtil.update(activity, false, urls[i], names[i]);
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            // Compares with startsWith because a failure toast may carry detail after its fixed
            // text; the toast also serves as the assert message.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(toasts[i]));
        }
    }

    @Test
    public void anAutomaticCheckDeletesTheOldApkAndPromptsQuietly() throws Exception {
        versionFile("car.txt", "1.1", false);
        // A leftover APK from an earlier update, which autoUpdate must delete.
        apk().getParentFile().mkdirs();
        assertTrue(apk().createNewFile());
        AppUpdateUtil.autoUpdate(activity);
        // The automatic path shows no progress dialog, so the wait is for the prompt itself.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(apk().exists());
        // One dialog and no toast: apart from the prompt, an automatic check stays quiet.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(0, ShadowToast.shownToastCount());

        // A second check goes through the overload that takes a file name, with version 2.0 and
        // forceUpgrade true.
        versionFile("force.txt", "2.0", true);
        AppUpdateUtil.autoUpdate(activity, "force.txt");
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // A forced upgrade hides the cancel button.
        assertEquals(View.GONE, info.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void downApkTipAsksAndItsButtonDownloads() throws Exception {
        // Skips the version file; the URL points straight at the served APK.
        AppUtil.downApkTip(activity, "carOCR", url + "carOCR.apk");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未安装carOCR,是否下载安装?", shadowOf(tip).getMessage().toString());
        assertEquals("下载", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tip's download lands at the same path as the one from update.
        waitFor(() -> apk().length() == 3);
    }

    @Test
    public void appUtilAnswersForInstalledAndMissingPackages() {
        // The test app's own package counts as installed; com.example.missing does not.
        String self = activity.getPackageName();
        assertTrue(AppUtil.isAppInstalled(activity, self));
        assertFalse(AppUtil.isAppInstalled(activity, "com.example.missing"));
        assertTrue(AppUtil.isApplicationAvilible(activity, self));
        assertFalse(AppUtil.isApplicationAvilible(activity, "com.example.missing"));
        assertEquals("1.0", AppUtil.getAppVersionName(activity));
        assertFalse(AppUtil.isIntentApp(activity, "com.example.NO_SUCH_ACTION"));
        assertEquals("a,b,c", AppUtil.listToString(Arrays.asList("a", "b", "c"), ','));
        // Six digits become year and month joined by a dash: 202103 gives 2021-03.
        assertEquals("2021-03", AppUtil.synfFormat("202103"));
    }
}
