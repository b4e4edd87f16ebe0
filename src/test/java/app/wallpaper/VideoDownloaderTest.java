/*
 * Runs VideoDownloader's shared instance against a local MockWebServer and checks the Range header
 * it sends, the bytes it leaves on disk and what it reports to its listener. Each test queues one
 * response, starts one download into a temporary folder and blocks in Listener.await until
 * onComplete or onFailure releases the latch. Resume is chosen by the third argument of download:
 * with it set, the bytes already on disk set where the range starts.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoDownloaderTest {

    /**
     * Each test gets its own directory, so a file left by one test is never taken as a partial
     * download by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MockWebServer server;

    /** Records what the downloader reports and waits for the end. */
    static class Listener implements VideoDownloader.DownloadListener {
        /**
         * Released by onComplete or onFailure; onProgress never releases it, so await returns only
         * once the download has ended.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new ArrayList<>();
        String error;
        /**
         * Minus one means onComplete never ran; the error-page case checks pos for that.
         */
        long pos = -1, total = -1;

        public void onFailure(int p, String e) { error = e; done.countDown(); }
        public void onProgress(double fraction, int percent) { progress.add(percent); }
        public void onComplete(long pos, long total) { this.pos = pos; this.total = total; done.countDown(); }

        /**
         * Fails the test after ten seconds instead of hanging when neither end callback fires.
         */
        Listener await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Byte i is (i * 31 + seed) cut to a byte, so seed 1 starts 1, 32, 63. Different seeds keep
     * the old part and the new part apart, which makes misplaced or duplicated bytes show up in
     * the array comparisons.
     */
    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    @Before
    public void start() throws Exception {
        // A new server for each test, so takeRequest returns only this test's request.
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsWholeFileWithProgress() throws Exception {
        byte[] body = bytes(50000, 1);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        File f = new File(tmp.getRoot(), "v.mp4");

        Listener l = new Listener();
        VideoDownloader.getInstance().download(server.url("/v.mp4").toString(), f.getPath(), false, l);
        l.await();

        assertEquals(null, l.error);
        // A fresh download still sends a range, starting at zero.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(body, Files.readAllBytes(f.toPath()));
        assertEquals(50000, l.pos);
        assertEquals(50000, l.total);
        assertFalse(l.progress.isEmpty());
        // Only asks that the last percent reported reaches 90, not exactly 100.
        assertTrue(l.progress.get(l.progress.size() - 1) >= 90);
    }

    @Test
    public void resumeAsksForTheRestAndAppends() throws Exception {
        byte[] head = bytes(500, 2), rest = bytes(2000, 3);
        File f = new File(tmp.getRoot(), "r.mp4");
        Files.write(f.toPath(), head);
        // A 206 status means the server sends only the requested range.
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(rest)));

        Listener l = new Listener();
        VideoDownloader.getInstance().download(server.url("/r.mp4").toString(), f.getPath(), true, l);
        l.await();

        assertEquals("bytes=500-", server.takeRequest().getHeader("Range"));
        byte[] all = Files.readAllBytes(f.toPath());
        assertArrayEquals(head, Arrays.copyOf(all, 500));
        assertArrayEquals(rest, Arrays.copyOfRange(all, 500, all.length));
        // pos counts what is now in the file (500 + 2000 = 2500), while total is only this
        // response's length (2000).
        assertEquals(2500, l.pos);
        assertEquals(2000, l.total);
    }

    @Test
    public void wholeFileForARangeReplacesThePartAndAnErrorPageFails() throws Exception {
        byte[] whole = bytes(2500, 4);
        File f = new File(tmp.getRoot(), "w.mp4");
        Files.write(f.toPath(), bytes(500, 2));
        // A plain 200 with the whole body in reply to a range request: the file must end up as
        // these 2500 bytes, not 500 + 2500.
        server.enqueue(new MockResponse().setBody(new Buffer().write(whole)));
        Listener l = new Listener();
        VideoDownloader.getInstance().download(server.url("/w.mp4").toString(), f.getPath(), true, l);
        l.await();
        assertEquals(null, l.error);
        assertArrayEquals(whole, Files.readAllBytes(f.toPath()));

        File page = new File(tmp.getRoot(), "e.mp4");
        // The body is as long as the one that resumed fine, yet the 404 status alone must make the
        // download fail.
        server.enqueue(new MockResponse().setResponseCode(404).setBody(new Buffer().write(bytes(2000, 5))));
        Listener e = new Listener();
        VideoDownloader.getInstance().download(server.url("/e.mp4").toString(), page.getPath(), true, e);
        e.await();
        assertEquals(-1, e.pos);
        // Removal may follow the failure callback, so this waits up to about a second for the file
        // to go.
        for (int i = 0; i < 100 && page.exists(); i++) Thread.sleep(10);
        assertFalse(page.exists());
    }

    @Test
    public void freshBodyOfUnknownLengthIsKept() throws Exception {
        byte[] body = bytes(5000, 6);
        // Sent in 1000-byte chunks with no Content-Length, so the downloader has to write all 5000
        // bytes without knowing the length up front.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(body), 1000));
        File f = new File(tmp.getRoot(), "c.mp4");
        Listener l = new Listener();
        VideoDownloader.getInstance().download(server.url("/c.mp4").toString(), f.getPath(), false, l);
        l.await();
        assertEquals(null, l.error);
        assertArrayEquals(body, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void smallFreshBodyFailsAsQuotaAndRemovesFile() throws Exception {
        // A short JSON body on a fresh download is reported as a quota failure instead of being
        // saved as media.
        server.enqueue(new MockResponse().setBody("{\"error\":\"quota\"}"));
        File f = new File(tmp.getRoot(), "q.mp4");

        Listener l = new Listener();
        VideoDownloader.getInstance().download(server.url("/q.mp4").toString(), f.getPath(), false, l);
        l.await();

        assertEquals("Quota has been exceeded", l.error);
        // The file is deleted right after the listener hears of the failure.
        for (int i = 0; i < 100 && f.exists(); i++) Thread.sleep(10);
        assertFalse(f.exists());
    }

    @Test
    public void badUrlFailsAtOnce() throws Exception {
        Listener l = new Listener();
        VideoDownloader.getInstance().download("ftp://host/v.mp4", new File(tmp.getRoot(), "b").getPath(), false, l);
        // The latch is already down when download returns, so a URL with an unsupported scheme
        // fails on the calling thread, before any request is sent.
        assertEquals(0, l.done.getCount());
        assertEquals("download:url error", l.error);
        assertEquals(0, server.getRequestCount());
    }
}
