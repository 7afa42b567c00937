/*
 * Tests the HTTP and XML helper classes without Android. A local MockWebServer answers a scripted
 * series of requests, and a short pollen XML document is parsed from three kinds of source. The
 * HTTP test checks the status code GetResponse returns, the body it writes into a one-element out
 * array, and the request the server recorded. The XML helper is checked with the same assertions
 * for every source.
 */
package es.lorroto.asthma_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import es.lorroto.android.utilities.httpconnection.HttpConnectionTool;
import es.lorroto.android.utilities.xml.XMLParserTool;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.w3c.dom.Element;

/** The HTTP and XML tools the app's web services rest on. */
public class ToolsTest {

    @Test
    public void httpToolSendsParamsAndHeadersAndReportsTheStatus() throws Exception {
        // The server hands out the queued responses in order, one per request: 200, 405, 404, then
        // 200.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("line 1\nline 2").setHeader("X-Answer", "yes"));
        server.enqueue(new MockResponse().setResponseCode(405));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("got"));
        server.start();
        String url = server.url("/api").toString();
        HttpConnectionTool tool = new HttpConnectionTool();
        // LinkedHashMap keeps insertion order, so the encoded parameters come out as name, then
        // lang.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", "Anna M");
        params.put("lang", "de");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        Map<String, List<String>> answerHeaders = new HashMap<String, List<String>>();
        // A one-element array that receives the response body as an out parameter.
        String[] out = new String[1];

        assertEquals(200, tool.GetResponse(url, params, true, answerHeaders, out, "UTF-8", headers, null, "POST"));
        // The body's lines are joined without their newlines.
        assertEquals("line 1line 2", out[0]);
        assertEquals("[yes]", String.valueOf(answerHeaders.get("X-Answer")));
        RecordedRequest request = server.takeRequest();
        // POST sends the parameters form-encoded in the body, with the space written as "+".
        assertEquals("name=Anna+M&lang=de", request.getBody().readUtf8());
        assertEquals("text/plain; charset=utf-8", request.getHeader("Content-Type"));

        assertEquals(405, tool.GetResponse(url, null, true, out, "UTF-8", null, null, "POST"));
        // A 405 reports the text "Method not allowed" in out, while a 404 reports just its code.
        assertEquals("Method not allowed", out[0]);
        assertEquals(404, tool.GetResponse(url, null, true, out, "UTF-8", null, null, "POST"));
        assertEquals("404", out[0]);
        // An empty URL returns -1 and sends nothing, so the server has still seen only three
        // requests.
        assertEquals(-1, tool.GetResponse("", params, true, out, "UTF-8", null, null, "POST"));
        assertEquals(3, server.getRequestCount());

        assertEquals(200, tool.GetResponse(url + "?id=1", params, true, out, "UTF-8", null, null, "GET"));
        assertEquals("got", out[0]);
        // Discards the recorded 405 and 404 requests to reach the GET.
        server.takeRequest();
        server.takeRequest();
        request = server.takeRequest();
        // For GET the parameters are appended to the existing query with "&", and no body is sent.
        assertEquals("GET /api?id=1&name=Anna+M&lang=de HTTP/1.1", request.getRequestLine());
        assertEquals(0, request.getBodySize());
        server.shutdown();
    }

    /**
     * Two stations: only the first has a klasse element, nested inside datum, and neither has an
     * anzeigedatum.
     */
    static final String XML = "<pollen><station station_bez=\"PBE\"><datum><klasse wert=\"2\"/></datum></station>"
            + "<station station_bez=\"PZH\"/></pollen>";

    static void assertStations(XMLParserTool tool) {
        Element root = tool.GetRootNode();
        assertEquals("pollen", root.getTagName());
        assertEquals(2, tool.GetNodeList(root, "station").getLength());
        Element first = tool.GetElementFromNodeList(tool.GetNodeList(root, "station"), 0);
        assertEquals("PBE", first.getAttribute("station_bez"));
        // GetElementFromElement finds klasse even though it sits inside datum, and returns null
        // when nothing matches.
        assertEquals("2", tool.GetElementFromElement(first, "klasse").getAttribute("wert"));
        assertNull(tool.GetElementFromElement(first, "anzeigedatum"));
    }

    @Test
    public void xmlToolParsesAStringAnInputSourceAndAFile() throws Exception {
        XMLParserTool fromString = new XMLParserTool();
        fromString.LoadSource(XML);
        assertStations(fromString);
        assertStations(new XMLParserTool(XMLParserTool.StringToInputSource(XML)));
        // A temporary file exercises the File constructor and is deleted after parsing.
        File file = File.createTempFile("pollen", ".xml");
        Files.write(file.toPath(), XML.getBytes("UTF-8"));
        assertStations(new XMLParserTool(file));
        file.delete();
    }
}
