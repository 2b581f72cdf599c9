/*
 * Tests an XXNet upgrade. After a normal launch, an init answer offering version 2 is served and
 * handed to InternalConfigCallback. It has two URLs (junk first, the real archive second) and the
 * archive's MD5, and then CheckUpgradeTask runs. The downloaded file is expected to equal the
 * archive, not the junk bytes. ProxyUtils.init then installs it, and a second check with version 2
 * installed downloads nothing.
 */
package app.raltatra.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.raltatra.host.Launch;
import app.raltatra.lib.HostLib;
import app.raltatra.lib.http.AceOkHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import splash.CheckUpgradeTask;
import splash.InternalConfigCallback;

@RunWith(RobolectricTestRunner.class)
public class ProxyUpgradeTest {

    @Test
    public void anotherXXNetVersionIsDownloadedCheckedAndUnpackedByTheNextInit() throws Exception {
        byte[] archive = xxnetArchive("2");
        File answers = Launch.answers("answers-proxy");
        Files.writeString(new File(answers, "bad.bin").toPath(), "not the archive");
        Files.write(new File(answers, "xx2.bin").toPath(), archive);
        try (Launch.Server server = new Launch.Server(answers)) {
            Launch.start();
            Launch.awaitIdle();
            String host = HostLib.getHost();
            Files.writeString(new File(answers, "a/i").toPath(), "{\"status\":1,\"result\":{\"pythonBean\":"
                    + "{\"version\":\"2\",\"urls\":[\"" + host + "/bad.bin\",\"" + host + "/xx2.bin\"],\"md5\":\""
                    + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(archive)))
                    + "\"}}}");
            AceOkHttp.getInstance().get(host + "/a/i", new InternalConfigCallback());
            new CheckUpgradeTask().run();
        }
        File marker = new File(ProxyRuntime.get().getRunningPath(), "Version_1");
        File download = new File(ProxyRuntime.get().getXXNetUpgradePath());
        // Before init, the Version_1 marker is absent and the archive is still at the upgrade
        // path, not yet unpacked.
        assertFalse(marker.exists());
        assertArrayEquals(archive, Files.readAllBytes(download.toPath()));

        ProxyUtils.get().init();
        assertEquals("2", ProxyRuntime.get().getInstalledXXVersion());
        assertTrue(marker.exists());
        assertFalse(download.exists());

        // The version now installed: nothing to download.
        new CheckUpgradeTask().run();
        assertFalse(download.exists());
        assertTrue(marker.exists());
    }

    /**
     * Builds a gzip-compressed tar with one entry, xxnet/code/default/version.txt, whose text is
     * the version; for example, "2" gives a one-byte entry.
     */
    private static byte[] xxnetArchive(String version) throws Exception {
        byte[] data = version.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            TarArchiveEntry entry = new TarArchiveEntry("xxnet/code/default/version.txt");
            // The size goes into the entry header, so it must be set before putArchiveEntry;
            // writing a different number of bytes than declared makes the tar stream throw.
            entry.setSize(data.length);
            tar.putArchiveEntry(entry);
            tar.write(data);
            tar.closeArchiveEntry();
        }
        // This is read only after the try block has closed the tar and gzip streams, which writes
        // the tar end blocks and the gzip trailer.
        return bytes.toByteArray();
    }
}
