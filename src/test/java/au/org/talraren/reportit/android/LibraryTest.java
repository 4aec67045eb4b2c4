/*
 * Drives the utility library's JSON parser and writer, query and header building, digests,
 * coloured bitmaps and its HTTP OperationManager against a local report server, started by
 * Testing.setUp before each test. Requests complete asynchronously, so each test waits with
 * Testing.waitFor on a flag or value that its result handler sets.
 */
package au.org.talraren.reportit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import au.org.talraren.reportit.server.ReportServer;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.velbeza.android.utilities.BitmapUtils;
import net.velbeza.android.utilities.Holder;
import net.velbeza.android.utilities.Size;
import net.velbeza.android.utilities.Utils;
import net.velbeza.android.utilities.http.Error;
import net.velbeza.android.utilities.http.JsonArrayResultHandler;
import net.velbeza.android.utilities.http.JsonObjectResultHandler;
import net.velbeza.android.utilities.http.JsonRequestSerializer;
import net.velbeza.android.utilities.http.OperationManager;
import net.velbeza.android.utilities.http.Request;
import net.velbeza.android.utilities.http.RequestSerializer;
import net.velbeza.android.utilities.http.Response;
import net.velbeza.android.utilities.http.SecurityPolicy;
import net.velbeza.android.utilities.json.JsonArray;
import net.velbeza.android.utilities.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The utility library's JSON and HTTP layers, against the stand-in report server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = Testing.setUp();
    }

    @Test
    public void jsonReadsAndWritesEveryKindOfValue() {
        // Covers an escaped quote, an integer, a negative fraction, a boolean, an explicit null
        // and objects nested within arrays within objects.
        JsonObject object = JsonObject.fromString("{\"s\":\"a\\\"b\",\"n\":3,\"f\":-2.9,\"b\":true,\"z\":null,"
                + "\"o\":{\"k\":[1,\"x\",null,{\"y\":false}]}}");
        assertEquals("a\"b", object.getString("s"));
        assertEquals(3, object.getInt("n"));
        // getInt truncates toward zero: -2.9 becomes -2.
        assertEquals(-2, object.getInt("f"));
        assertTrue(object.getBoolean("b"));
        // An explicit null still counts as a key, while getString gives null for it; a key absent
        // altogether reads false from getBoolean.
        assertTrue(object.containsKey("z"));
        assertNull(object.getString("z"));
        assertFalse(object.getBoolean("missing"));

        JsonArray<Object> array = object.getObject("o").getArray("k");
        assertEquals(4, array.size());
        assertEquals(1, array.getInt(0));
        assertEquals("x", array.getString(1));
        assertNull(array.get(2));
        assertFalse(array.getObject(3).getBoolean("y"));

        // Round trips through bytes and through text must each give an equal object.
        assertEquals(object, JsonObject.fromBytes(object.toBytes()));
        assertEquals(object, JsonObject.fromString(object.toString()));

        JsonArray<Object> written = new JsonArray<>();
        written.add(7);
        written.add(8L);
        written.add(null);
        written.add("text");
        // Numbers come back from bytes as doubles, so 7 and 8L print as 7.0 and 8.0; the array
        // that was never serialized still returns 7 as a long.
        assertEquals("[7.0, 8.0, null, text]", JsonArray.fromBytes(written.toBytes()).subList(0, 4).toString());
        assertEquals(7L, written.getLong(0));

        // Input that ends mid-value must fail with a RuntimeException rather than yield a partial
        // object.
        assertThrows(RuntimeException.class, () -> JsonObject.fromString("{\"a\":"));
    }

    /**
     * Records what the handler received; done lets waitFor stop even when the result is null.
     */
    private static class ObjectResult extends JsonObjectResultHandler {
        final Holder<JsonObject> result = new Holder<>();
        final Holder<Error> error = new Holder<>();
        boolean done;

        @Override
        public void onResult(Request request, Response response, JsonObject result, Error error) {
            this.result.setValue(result);
            this.error.setValue(error);
            done = true;
        }
    }

    /**
     * Built per call on the server's current port; the JSON serializer makes post send its body as
     * JSON.
     */
    private OperationManager api() {
        OperationManager api = new OperationManager(Uri.parse("http://127.0.0.1:" + server.getPort() + "/v1/"));
        api.setRequestSerializer(new JsonRequestSerializer());
        return api;
    }

    @Test
    public void postsAJsonBodyAndGetsWithAQueryString() {
        JsonObject body = new JsonObject();
        body.put("hazardCategory", "Building");
        body.put("region", "Riverbend");
        body.put("submitterName", "Sam Citizen");
        body.put("media", new JsonArray<>());
        ObjectResult posted = new ObjectResult();
        api().post("report", body, posted);
        Testing.waitFor(() -> posted.done);
        // The uid that the server returns in its reply is used to look up the stored report on the
        // server side.
        String uid = posted.result.getValue().getString("uid");
        assertEquals("Riverbend", server.getReport(uid).get("region"));

        Map<String, String> query = new LinkedHashMap<>();
        query.put("since", "2020-01-01 00:00");
        query.put("a&b", "c=d");
        query.put("place", "café");
        // Worked example of encoding: the space becomes +, the colon %3A, & and = are escaped in
        // names and values alike, and é becomes its two UTF-8 bytes %C3%A9.
        assertEquals("?since=2020-01-01+00%3A00&a%26b=c%3Dd&place=caf%C3%A9", new RequestSerializer().getQueryString(query));

        final Holder<JsonArray> history = new Holder<>();
        api().get("report/" + uid + "/history", query, new JsonArrayResultHandler() {
            @Override
            public void onResult(Request request, Response response, JsonArray result, Error error) {
                history.setValue(result);
            }
        });
        Testing.waitFor(() -> history.getValue() != null);
        // A newly posted report has one history entry, with status 1.
        assertEquals(1, history.getValue().getObject(0).getInt("status"));
        // The query as the server received it ends in the decoded non-ASCII value; the message
        // argument prints that query when the check fails.
        assertTrue(server.getLastQuery(), server.getLastQuery().endsWith("&place=café"));
    }

    @Test
    public void headersAndDigestsAreWellFormedAndACertificatePolicyStaysWithItsOwnRequests() {
        RequestSerializer serializer = new RequestSerializer();
        serializer.setBasicAuthorizationHeader("sam", "secret");
        // Both values are compared against fixed expected strings, so any change to Basic header
        // or digest encoding fails here.
        assertEquals("Basic c2FtOnNlY3JldA==", serializer.getHeaders().get("Authorization"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5Digest("a".getBytes()));

        // Enabling invalid certificates on a new policy must leave the process-wide default socket
        // factory as the very same object.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        new SecurityPolicy().setAllowInvalidCertificates(true);
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void aColourBitmapHasTheSizeAsked() {
        Bitmap bitmap = BitmapUtils.bitmapWithColor(Color.RED, new Size(4, 3));
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(3, 2));
    }

    @Test
    public void failuresReachTheHandlerAsErrors() throws Exception {
        ObjectResult unknown = new ObjectResult();
        api().get("report/no-such-report/history", unknown);
        Testing.waitFor(() -> unknown.done);
        // An HTTP error status reaches the handler as the Error's code, with no result.
        assertEquals(404, unknown.error.getValue().getCode());
        assertNull(unknown.result.getValue());

        int closedPort;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ObjectResult unreachable = new ObjectResult();
        new OperationManager(Uri.parse("http://127.0.0.1:" + closedPort + "/v1/")).get("appdata", unreachable);
        Testing.waitFor(() -> unreachable.done);
        // A connection that never gets a status is reported with code -1.
        assertEquals(-1, unreachable.error.getValue().getCode());
    }
}
