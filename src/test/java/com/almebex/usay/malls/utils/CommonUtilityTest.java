/*
 * Covers the smaller utilities under Robolectric. These include the mall data cache file on
 * external storage, the device number kept encrypted in deviceNo.txt, AES round trips, version
 * comparison and various one-line helpers. Robolectric gives each test fresh external storage and
 * preferences, so a test can assume nothing was written before it starts.
 */
package com.almebex.usay.malls.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.almebex.usay.malls.adapter.MallPagerAdapter;
import com.almebex.usay.malls.bean.InfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilityTest {

    @Test
    public void mallDataIsCachedOnExternalStorage() {
        // Nothing is cached yet, so the read must give null rather than fail.
        assertNull(MainAppPackagesUtil.getMallDatas());
        MainAppPackagesUtil.setMallData("{\"hotelID\":\"h1\",\"roomNo\":\"r1\",\"environment\":\"online\"}");
        // The cache goes to a Malldata file under a usay folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "usay/Malldata").exists());
        assertEquals("{\"hotelID\":\"h1\",\"roomNo\":\"r1\",\"environment\":\"online\"}", MainAppPackagesUtil.getMallDatas());
    }

    @Test
    public void deviceNoIsKeptEncryptedAcrossCalls() throws Exception {
        String first = CommonUtility.getDeviceNo();
        // The device number has the 36-character shape of a UUID string: hex digits and dashes.
        assertTrue(first.matches("[0-9a-f-]{36}"));
        String stored = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "deviceNo.txt").toPath()), StandardCharsets.UTF_8);
        // The file must not hold the number in plain text, only the form that decrypts back to it
        // with the configured aesSeed.
        assertFalse(stored.contains(first));
        assertEquals(first, SecurityUtil.decrypt(CommonUtility.getGlobalConfig("aesSeed"), stored));
        // A second call must return the same number rather than create a new one.
        assertEquals(first, CommonUtility.getDeviceNo());
    }

    @Test
    public void encryptionRoundTripsOnlyWithTheSameSeed() throws Exception {
        String secret = SecurityUtil.encrypt("seed-a", "设备 device-1");
        assertEquals("设备 device-1", SecurityUtil.decrypt("seed-a", secret));
        String other;
        // Decrypting with the wrong seed may throw or may return other text, and either outcome
        // passes as long as the original text is not returned.
        try {
            other = SecurityUtil.decrypt("seed-b", secret);
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals("设备 device-1", other);
    }

    @Test
    public void compareVersionsTellsNewerEqualOlderAndMalformed() {
        assertEquals(1, VersionUtils.compareVersions("1.0", "1.1"));
        // Parts are compared as numbers, so 10 is greater than 9, even though "10" sorts before
        // "9" as text.
        assertEquals(1, VersionUtils.compareVersions("1.9", "1.10"));
        assertEquals(1, VersionUtils.compareVersions("1.0", "1.0.1"));
        assertEquals(0, VersionUtils.compareVersions("1.0", "1.0.0"));
        assertEquals(-1, VersionUtils.compareVersions("2.0", "1.99"));
        assertEquals(-2, VersionUtils.compareVersions("1.0", "v1.1"));
        // An empty part between two dots fails the pattern, so the result is -2 and not a
        // comparison.
        assertEquals(-2, VersionUtils.compareVersions("1.0", "1..1"));
        assertEquals(-2, VersionUtils.compareVersions(null, "1.0"));
    }

    @Test
    public void smallHelpersDoWhatTheyAreNamedFor() throws Exception {
        // The milliseconds are dropped: 1_700_000_000_123 becomes 1_700_000_000_000.
        assertEquals(1_700_000_000_000L, CommonUtility.getDateByTimestamp(1_700_000_000_123L).getTime());

        File file = new File(Environment.getExternalStorageDirectory(), "bytes.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, CommonUtility.fileToBytes(file));
        // A missing file yields null rather than an exception.
        assertNull(CommonUtility.fileToBytes(new File(file.getParent(), "absent")));

        // An empty message shows no toast, and a non-empty one is shown as the toast text.
        CommonUtility.handleException(RuntimeEnvironment.getApplication(), "t", new Exception("x"), "");
        assertNull(ShadowToast.getTextOfLatestToast());
        CommonUtility.handleException(RuntimeEnvironment.getApplication(), "t", new Exception("x"), "出错了");
        assertEquals("出错了", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonUtility.getVideoFilePath(RuntimeEnvironment.getApplication()).endsWith("/usay"));

        assertTrue(TitleViewUtil.getDate().matches("\\d{2}月\\d{2}日"));
        assertTrue(TitleViewUtil.getTime().trim().matches("\\d{2}:\\d{2}"));
        assertFalse(TitleViewUtil.getWeek().isEmpty());

        // ASCII letters, digits and punctuation map to their full-width forms, and the space maps
        // to the ideographic space.
        assertEquals("ＡＢ　１！", MallPagerAdapter.ToSBC("AB 1!"));

        InfoBean service = InfoBean.newServiceInfoBeanInstance("空调", "AC", 7);
        assertEquals("空调", service.getServiceName());
        assertEquals("AC", service.getServiceCode());
        assertEquals(7, service.getServiceIcon());
    }
}
