/*
 * Tests HTTP sending and downloading against a plain HttpServer: multipart closing delimiters,
 * reuse of RequestParams after a send, a multipart post that fails before sending, and
 * FileDownloader resuming when the server sends the whole file. The Before method points
 * HostManager.currentHost at this server. Its handler stores the last request's Content-Type and
 * body in fields the tests read. The After method stops it.
 */
package app.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import app.api.ApiRequests;
import app.api.ApiResult;
import app.net.api.ApiRequest;
import app.net.host.HostManager;
import app.server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class HttpTransferTest {
    @Rule
    public LocalServers servers = new LocalServers();
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Every path except /long answers with file; longer begins with the same bytes and adds one
     * more line.
     */
    byte[] file = "package 1.0.2\n".getBytes();
    byte[] longer = "package 1.0.2\nsigned\n".getBytes();
    HttpServer http;
    String type, body;

    /**
     * A plain server that keeps the last request and answers 200 with the whole file, whatever
     * Range asks; on /chunked it sends no length, on /long a longer file.
     */
    @Before
    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            type = ex.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps each byte to one char, so a binary multipart body survives
            // conversion to a String.
            body = new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1");
            byte[] answer = ex.getRequestURI().getPath().equals("/long") ? longer : file;
            // With HttpServer a length of 0 selects chunked transfer with no Content-Length, which
            // is what /chunked is meant to exercise.
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().equals("/chunked") ? 0 : answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        http.start();
        HostManager.currentHost = "127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    @Test
    public void multipartPostsEndWithTheClosingDelimiter() throws Exception {
        File log = dir.newFile("debug.log");
        Files.write(log.toPath(), "E/app: crash".getBytes());

        ApiRequests.uploadLog("key", log.getPath(), 100);
        // The boundary is taken from Content-Type after "boundary=" (9 characters), and the body
        // must end with CRLF, two dashes, that boundary, two dashes and CRLF.
        assertTrue(body.endsWith("\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--\r\n"));

        RequestParams params = ApiRequests.params("app/uploadLog");
        // Flagging the file makes the generic requestApi path send it multipart as well, so both
        // upload routes are checked for the delimiter.
        params.putFlagged("file", log.getPath(), true);
        new ApiRequest().requestApi(ApiRequests.getHost(), params);
        assertTrue(body.endsWith("\r\n--" + type.substring(type.indexOf("boundary=") + 9) + "--\r\n"));
    }

    @Test
    public void paramsChangedAfterASendGoOutInTheNextSend() {
        RequestParams params = ApiRequests.params("app/deviceInfo", "info", "old");
        params.remove("token");
        new ApiRequest().requestApi(ApiRequests.getHost(), params);
        assertTrue(body, body.contains("info=old"));

        // The same params object is changed and sent again; the second body must carry both the
        // new value and the added key.
        params.put("info", "new");
        params.put("scene", 1);
        new ApiRequest().requestApi(ApiRequests.getHost(), params);
        assertTrue(body, body.contains("info=new") && body.contains("scene=1"));
    }

    @Test
    public void multipartPostWithANullTextValueFailsAndSendsNothing() throws Exception {
        File log = dir.newFile("debug.log");
        Files.write(log.toPath(), "E/app: crash".getBytes());

        // a value that cannot be written: no session key
        ApiResult result = ApiRequests.uploadLog(null, log.getPath(), 100);
        // The null key makes the request fail with status 500, and body stays null because no
        // request ever reached the handler.
        assertEquals(500, result.statusCode);
        assertNull(body);
    }

    @Test
    public void partialDownloadEndsAsTheServersFileWhenTheServerSendsItWhole() throws Exception {
        for (String path : new String[] {"/sized", "/chunked"}) {
            File apk = dir.newFile(path.substring(1) + ".apk");
            // Each target starts as the first five bytes of file, as if a download had stopped
            // partway; configure with resume set and the full length asks for it to be continued.
            Files.write(apk.toPath(), Arrays.copyOf(file, 5));
            FileDownloader downloader = new FileDownloader(ApiRequests.getHost() + path, null);
            downloader.configure(apk.getPath(), true, file.length);
            downloader.start();
            // Joining downloadThread makes sure the download has finished before the file is read.
            downloader.downloadThread.join();
            // The server ignores Range and answers 200 with all of file, so the result must equal
            // file exactly and not the five bytes followed by the whole file again.
            assertArrayEquals(path, file, Files.readAllBytes(apk.toPath()));
        }

        // a single-pass download of another url leaves its length, which the resumed file has
        for (String path : new String[] {"/sized", "/long"}) {
            File apk = new File(dir.getRoot(), "new" + path.substring(1) + ".apk");
            // Only /long gets an existing file, so it is the resumed download, while /sized runs
            // first with no file and a length of 0.
            if (path.equals("/long")) Files.write(apk.toPath(), file);
            FileDownloader downloader = new FileDownloader(ApiRequests.getHost() + path, null);
            downloader.configure(apk.getPath(), true, 0);
            downloader.start();
            downloader.downloadThread.join();
        }
        // newlong.apk, resumed from file, must end as the server's longer content and not be cut
        // at the length the /sized download left behind.
        assertArrayEquals(longer, Files.readAllBytes(new File(dir.getRoot(), "newlong.apk").toPath()));
    }
}
