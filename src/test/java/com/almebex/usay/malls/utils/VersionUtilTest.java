/*
 * Robolectric tests for the app's update flow: checking the server for a version, downloading the
 * package, and handing it to the installer. A MockWebServer answers every plain HTTP request
 * because the JVM proxy properties point at it; its dispatcher returns versionAnswer for version
 * checks and download for anything else. Both fields are mutable per test and must be set before
 * the check or download is triggered. Tests start a check from MainActivity startup or from the
 * settings button, then poll with waitUntil. They assert on the install intent, the saved file,
 * the download dialog, toasts, logs and the recorded requests.
 */
package com.almebex.usay.malls.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almebex.usay.malls.R;
import com.almebex.usay.malls.download.DownloadDialog;
import com.almebex.usay.malls.ui.MainActivity;
import com.almebex.usay.malls.ui.SetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** The update server is a MockWebServer that the JVM's proxy setting sends the app's requests to. */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilTest {

    /**
     * 12 * 1024 = 12288 zero bytes, which the dialog is expected to report as "/12 KB".
     */
    private static final byte[] APK_BYTES = new byte[12 * 1024];

    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Volatile because the dispatcher reads it on the server's thread while test threads write it.
     */
    private volatile String versionAnswer;
    /**
     * Default is a complete successful body; failure tests replace it before the download is
     * requested.
     */
    private volatile MockResponse download = new MockResponse().setBody(new Buffer().write(APK_BYTES));

    @Before
    public void proxyToServer() throws Exception {
        // Through a proxy the request line carries the absolute URL, so matching the path fragment
        // anywhere in it separates checks from downloads whatever host the app uses.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getRequestLine().contains("/CheckAndroidAppVersion/")
                        ? new MockResponse().setBody(versionAnswer) : download;
            }
        });
        server.start();
        // Host names such as updates.example need not resolve, since the connection goes to the
        // proxy address instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Hotel H1 and room R2 become path segments of the check URL; environment "online" selects
        // the updates.example host, while "qa" switches to updates-qa.example.
        MainAppPackagesUtil.setMallData("{\"hotelID\":\"H1\",\"roomNo\":\"R2\",\"environment\":\"online\"}");
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so no later test keeps sending requests to this shut-down server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static String answer(String version) {
        // The Url path lacks "/CheckAndroidAppVersion/", so the dispatcher serves the download
        // response for it.
        return "{\"Result\":true,\"Data\":{\"Version\":\"" + version
                + "\",\"Url\":\"http://updates.example/app/download/malls.apk\"}}";
    }

    private static File apk() {
        // Location the downloaded package is expected to be saved to and installed from.
        return new File(Environment.getExternalStorageDirectory(), "com.almebex.usay.malls.apk");
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 polls of 25 ms, about 10 seconds. Each pass idles the main looper so posted UI
        // work such as toasts and dialog dismissal can run; a timeout fails through the final
        // assert.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Dialog downloadDialog() {
        // Null when the newest dialog is not a DownloadDialog; callers that call isShowing on the
        // result first wait for it to appear.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DownloadDialog ? dialog : null;
    }

    private static String checkFromSettings(SetActivity settings) throws InterruptedException {
        // Reset first so the wait sees only the toast caused by this click.
        ShadowToast.reset();
        settings.findViewById(R.id.btnCheckNewVersion).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startupCheckDownloadsAndInstallsSignedUpdate() throws Exception {
        versionAnswer = answer("1.1");
        // The installed package and the archive at apk() share one signature, the case in which
        // the update is expected to be installed.
        Signature[] signatures = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);

        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk(), new File(install.getData().getPath()));
        // The saved file must match the served body byte for byte.
        assertArrayEquals(APK_BYTES, Files.readAllBytes(apk().toPath()));
        Dialog dialog = downloadDialog();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("/12 KB", ((TextView) dialog.findViewById(R.id.tvFileLength)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pbLarge)).getProgress());
        // takeRequest yields the first recorded request, the version check, with appName set to
        // the package name.
        assertEquals("GET http://updates.example/app/CheckAndroidAppVersion/H1/R2?appName=com.almebex.usay.malls HTTP/1.1",
                server.takeRequest().getRequestLine());
    }

    /** Checks from the settings screen, finds a newer version and waits until its download is asked for. */
    private SetActivity updateFromSettings() throws InterruptedException {
        // Version 2.0 is expected to count as newer; answers of 1.0 are reported as up to date in
        // the later tests.
        versionAnswer = answer("2.0");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(R.id.btnCheckNewVersion).performClick();
        // Two requests mean the check and the download request have both arrived.
        waitUntil(() -> server.getRequestCount() >= 2 && downloadDialog() != null);
        return settings;
    }

    @Test
    public void updateSignedOtherwiseIsDeletedNotInstalled() throws Exception {
        // Unlike the startup test, no signatures or archive info are registered here, and the file
        // is expected to be removed without an install intent.
        updateFromSettings();
        waitUntil(() -> !downloadDialog().isShowing());

        assertFalse(apk().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadIsReportedAndLetsTheNextCheckRun() throws Exception {
        // The connection drops before any response, so the download fails at once.
        download = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        SetActivity settings = updateFromSettings();
        waitUntil(() -> !downloadDialog().isShowing());

        assertTrue(ShadowLog.getLogsForTag("launcher_Mall").stream().anyMatch(log -> log.type == Log.ERROR));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second check must still run and report up to date, so the failure must not leave the
        // check blocked.
        versionAnswer = answer("1.0");
        assertTrue(checkFromSettings(settings).endsWith(" 已是最新版本"));
    }

    @Test
    public void downloadBrokenMidwayIsReportedAndLeavesNoFile() throws Exception {
        // Part of the body is sent before the socket is cut, so a partial file exists until it is
        // cleaned up.
        download = new MockResponse().setBody(new Buffer().write(APK_BYTES))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        SetActivity settings = updateFromSettings();
        waitUntil(() -> !downloadDialog().isShowing());

        assertFalse(apk().exists());
        versionAnswer = answer("1.0");
        assertTrue(checkFromSettings(settings).endsWith(" 已是最新版本"));
    }

    @Test
    public void downloadThatCannotStartClosesItsDialog() throws Exception {
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Removing the scheme leaves a Url the download cannot start from, yet its dialog must
        // still close.
        versionAnswer = answer("2.0").replace("http://", "");
        settings.findViewById(R.id.btnCheckNewVersion).performClick();
        waitUntil(() -> downloadDialog() != null && !downloadDialog().isShowing());

        versionAnswer = answer("1.0");
        assertTrue(checkFromSettings(settings).endsWith(" 已是最新版本"));
    }

    @Test
    public void backCancelsDownload() throws Exception {
        // The server never answers, so the back press arrives while the download is still pending.
        download = new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
        updateFromSettings();
        Dialog dialog = downloadDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cancel toast is checked right away, before the dialog is awaited.
        assertEquals("下载已取消", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !dialog.isShowing());
        assertFalse(apk().exists());
        // Back once the download has ended and cleared its state
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void checkWithoutUpdateToastsWhy() throws Exception {
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();

        MainAppPackagesUtil.setMallData("{\"hotelID\":\"H1\",\"roomNo\":\"R2\",\"environment\":\"qa\"}");
        versionAnswer = answer("1.0");
        assertTrue(checkFromSettings(settings).endsWith(" 已是最新版本"));
        // The qa environment must send the check to the updates-qa.example host.
        assertTrue(server.takeRequest().getRequestLine().startsWith("GET http://updates-qa.example/"));

        versionAnswer = answer("1.0-beta");
        // A version string that is not plainly numeric produces this exact error toast.
        assertEquals("传入版本号错误", checkFromSettings(settings));

        // An unsuccessful result is reported to the user as already up to date.
        versionAnswer = "{\"Result\":false}";
        assertTrue(checkFromSettings(settings).endsWith(" 已是最新版本"));
    }
}
