/*
 * Runs the web application from src/main/webapp in an embedded Jetty on a free loopback port, so
 * MwsFilter is wired by web.xml as deployed, and sends real HTTP requests through it. Requests are
 * signed with SignatureUtil as a client would sign them, with the key in the Authorization header
 * or in an Authorization query parameter. The tests check that good keys reach the servlet, bad
 * keys get 401 error bodies in XML or JSON, and servlet exceptions become 500 error bodies. The
 * server starts once per class, while the user row is re-seeded before each test.
 */
package com.zalvotor.mws.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvotor.mws.TestDatabase;
import com.zalvotor.mws.core.to.MessageTO;
import com.zalvotor.mws.core.util.SignatureUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MwsFilter as web.xml and the root context join it, in Jetty, before a servlet that answers "ok"
 * on /app/ok, throws on /app/fail and throws with no message on /app/fail-quietly.
 */
public class MwsFilterTest {

    /**
     * Shared by all tests; started in startServer and stopped in stopServer.
     */
    private static Server server;

    /**
     * Scheme, host and the port Jetty chose, with no trailing slash; set only after the server has
     * started.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Classes load from the test classpath first, so the webapp and the test use the same
        // classes.
        webapp.setParentLoaderPriority(true);
        webapp.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // Matched on the end of the URI, so the check works whatever the context path is.
                if (request.getRequestURI().endsWith("/fail")) {
                    throw new IllegalStateException("resource failed");
                }
                if (request.getRequestURI().endsWith("/fail-quietly")) {
                    // An exception with no message, used to check that the 500 body does not
                    // expose the exception class.
                    throw new IllegalStateException();
                }
                response.getWriter().print("ok");
            }
        }), "/app/*");
        server = new Server();
        // No port is set, so Jetty binds a free one that is read back after start.
        ServerConnector connector = new ServerConnector(server);
        // Listens on the loopback interface only.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(webapp);
        server.start();
        // getLocalPort gives the bound port only once start has returned.
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @Before
    public void insertUser() throws Exception {
        // Reset to count 0 before every test so failures from the 401 tests cannot add up to a
        // lock.
        TestDatabase.insertUser("filter-user", null, "s3cret", 0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Signs only the GET method, path and timestamp, with no MD5, type or host, which must agree
     * with what the filter rebuilds from these plain GET requests.
     */
    private static String sign(String path, String timestamp) throws Exception {
        MessageTO messageTO = new MessageTO();
        messageTO.setMethod("GET");
        messageTO.setPath(path);
        messageTO.setTimestamp(timestamp);
        return SignatureUtil.computeSignature("s3cret", messageTO);
    }

    /**
     * Nothing is sent until a response method is called, so headers set here still apply.
     */
    private static HttpURLConnection get(String pathAndQuery, String authorization, String accept) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException {
        // HttpURLConnection throws from getInputStream on 4xx and 5xx codes, so error responses
        // are read from getErrorStream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // body; an empty body gives an empty string.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Test
    public void signedRequestReachesTheResource() throws Exception {
        // The key carries the timestamp as its third part, and the signature covers the same path
        // and timestamp.
        HttpURLConnection connection = get("/app/ok", "MWS filter-user:" + sign("/app/ok", "1700000000") + ":1700000000", null);
        assertEquals(200, connection.getResponseCode());
        assertEquals("ok", body(connection));
    }

    @Test
    public void wrongSignatureGets401AsXmlOrJson() throws Exception {
        // No Accept header, so the error body is XML.
        HttpURLConnection xml = get("/app/ok", "MWS filter-user:d3Jvbmc=:1700000000", null);
        assertEquals(401, xml.getResponseCode());
        String xmlBody = body(xml);
        assertTrue(xmlBody, xmlBody.contains("<code>AUTH-000</code>"));

        // Accept set to application/json switches both the body and the content type to JSON.
        HttpURLConnection json = get("/app/ok", "MWS filter-user:d3Jvbmc=:1700000000", "application/json");
        assertEquals(401, json.getResponseCode());
        assertTrue(json.getContentType().startsWith("application/json"));
        String jsonBody = body(json);
        assertTrue(jsonBody, jsonBody.contains("\"code\":\"AUTH-000\""));
    }

    @Test
    public void exceptionFromTheChainBecomesA500ErrorBody() throws Exception {
        // Correctly signed, so the failure comes from the servlet and not from the filter.
        HttpURLConnection connection = get("/app/fail", "MWS filter-user:" + sign("/app/fail", "1700000000") + ":1700000000", null);
        assertEquals(500, connection.getResponseCode());
        String body = body(connection);
        // The HTTP status becomes the error code and the exception message becomes the
        // description.
        assertTrue(body, body.contains("<code>500</code>"));
        assertTrue(body, body.contains("<description>resource failed</description>"));

        HttpURLConnection quiet = get("/app/fail-quietly", "MWS filter-user:" + sign("/app/fail-quietly", "1700000000") + ":1700000000", null);
        assertEquals(500, quiet.getResponseCode());
        String quietBody = body(quiet);
        // With no message, the body must not fall back to the exception's class name.
        assertFalse(quietBody, quietBody.contains("IllegalStateException"));
    }

    @Test
    public void keyInTheAuthorizationParameterIsChecked() throws Exception {
        String key = "MWS filter-user:" + sign("/app/ok", "1700000000") + ":1700000000";
        // The key is URL-encoded twice before it goes into the query, and the filter is expected
        // to recover it from that form.
        String twiceEncoded = URLEncoder.encode(URLEncoder.encode(key, "UTF-8"), "UTF-8");
        HttpURLConnection signed = get("/app/ok?Authorization=" + twiceEncoded, null, null);
        assertEquals(200, signed.getResponseCode());
        assertEquals("ok", body(signed));

        String wrong = URLEncoder.encode(URLEncoder.encode("MWS filter-user:d3Jvbmc=:1700000000", "UTF-8"), "UTF-8");
        // A wrong key in the parameter is refused just like a wrong key in the header.
        assertEquals(401, get("/app/ok?Authorization=" + wrong, null, null).getResponseCode());
    }
}
