/*
 * Tests RequestUtil's asynchronous GET and POST, its synchronous POST and its file download
 * against a local MockWebServer. Each callback completes a CompletableFuture, with either the
 * result or the exception, so the test thread can wait up to ten seconds for the answer.
 * takeRequest then shows what actually went over the wire. The server is shut down after every
 * test.
 */
package com.almebex.usay.malls.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class RequestUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server per test instance, so queued responses and recorded requests never carry over
     * between tests.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Both outcomes complete the same future, so a caller tells success from failure by the type
     * of the value it gets.
     */
    private static RequestCallBack.CallBackString strings(CompletableFuture<Object> result) {
        return new RequestCallBack.CallBackString() {
            @Override
            public void onSuccess(String data) {
                result.complete(data);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                result.complete(e);
            }
        };
    }

    @Test
    public void getAndPostSendParamsAndToken() throws Exception {
        // MockWebServer serves queued responses in order, so these three answer the GET, the async
        // POST and the sync POST in that order.
        server.enqueue(new MockResponse().setBody("goods"));
        server.enqueue(new MockResponse().setResponseCode(201));
        server.enqueue(new MockResponse().setBody("synced"));

        CompletableFuture<Object> got = new CompletableFuture<>();
        RequestUtil.asyncGet(server.url("/goods").toString(), "token-1",
                Collections.singletonMap("id", "7"), strings(got));
        assertEquals("goods", got.get(10, TimeUnit.SECONDS));
        RecordedRequest get = server.takeRequest();
        // The parameter map is sent as the query string of a GET. For example, id=7 becomes
        // "?id=7".
        assertEquals("GET /goods?id=7 HTTP/1.1", get.getRequestLine());
        // The token is sent unchanged as the authorization header.
        assertEquals("token-1", get.getHeader("authorization"));

        CompletableFuture<Object> posted = new CompletableFuture<>();
        RequestUtil.asyncPost(server.url("/order").toString(), null,
                Collections.singletonMap("goods", "U Say"), new RequestCallBack.CallBackDefault() {
                    @Override
                    public void onSuccess(Response data) {
                        posted.complete(data);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        posted.complete(e);
                    }
                });
        // A CallBackDefault receives the raw Response, so the status 201 is visible to the caller.
        assertEquals(201, ((Response) posted.get(10, TimeUnit.SECONDS)).code());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // The map is sent as a form body, with the space in "U Say" encoded as %20.
        assertEquals("goods=U%20Say", post.getBody().readUtf8());
        // A null token sends no authorization header at all.
        assertNull(post.getHeader("authorization"));

        // The synchronous call hands back the Response itself, and try-with-resources closes its
        // body.
        try (Response response = RequestUtil.syncPost(server.url("/sync").toString(), "token-2", null)) {
            assertEquals("synced", response.body().string());
        }
        assertEquals("token-2", server.takeRequest().getHeader("authorization"));
    }

    @Test
    public void fileDownloadWritesFileAndReportsProgress() throws Exception {
        byte[] content = new byte[10_000];
        // A nonzero last byte means that a file of the right length whose tail was never written,
        // and so stayed zero, would fail the comparison.
        content[9_999] = 9;
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        // Neither folder exists yet, so the download has to create the missing directories before
        // it writes.
        File dir = new File(folder.getRoot(), "new/dir");
        CompletableFuture<Object> got = new CompletableFuture<>();
        // Each progress callback overwrites this array, so after the download it holds the final
        // report.
        long[] lastProgress = new long[2];

        RequestUtil.asyncGet(server.url("/app.apk").toString(), null, null,
                new RequestCallBack.CallBackFile(dir.getPath(), "app.apk") {
                    @Override
                    public void onSuccess(File file) {
                        got.complete(file);
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        got.complete(e);
                    }

                    @Override
                    public void onProgress(long readSum, long total) {
                        lastProgress[0] = readSum;
                        lastProgress[1] = total;
                    }
                });
        File file = (File) got.get(10, TimeUnit.SECONDS);
        assertEquals(new File(dir, "app.apk"), file);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // The final report must show all 10,000 bytes read out of a total of 10,000.
        assertArrayEquals(new long[]{10_000, 10_000}, lastProgress);
    }

    @Test
    public void unreachableServerReachesOnFailure() throws Exception {
        // Starting the server and then shutting it down leaves a URL whose port no longer accepts
        // connections.
        server.start();
        String url = server.url("/goods").toString();
        server.shutdown();
        CompletableFuture<Object> got = new CompletableFuture<>();
        RequestUtil.asyncGet(url, null, null, strings(got));
        // The connection failure must reach onFailure as an IOException.
        assertTrue(got.get(10, TimeUnit.SECONDS) instanceof java.io.IOException);
    }
}
