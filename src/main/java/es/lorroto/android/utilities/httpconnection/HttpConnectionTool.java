/*
 * Sends one HTTP request built from a stored URL and parameter map, and returns the status code
 * while putting the body or an error text into the caller's one-element array. The public
 * GetResponse overloads overwrite the url and params fields and then delegate to the private
 * overload that takes resultHeaders, which does all the work. The shorter path passes null there,
 * so no response headers are collected. Every constructor calls installSSL, which replaces the
 * process-wide default socket factory for HttpsURLConnection. The url and params fields keep the
 * values from the last call.
 */
package es.lorroto.android.utilities.httpconnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnectionTool
{
    /**
     * If this literal is left as it is, GetResponse returns -1 before opening any connection.
     */
    String url = "";
    Map<String, String> params = new HashMap<String, String>();
    /**
     * The TLS context built by installSSL; only its socket factory is used, and it is installed
     * globally.
     */
    SSLContext sc;

    public HttpConnectionTool()
    {
        installSSL();
    }
    public HttpConnectionTool(String url)
    {
        this.url = url;
        installSSL();
    }
    public HttpConnectionTool(String url, Map<String, String> params)
    {
        this.url = url;
        this.params = params;
        installSSL();
    }

    public void installSSL(){
        // Install SSL context using the platform's default trust managers
        try {
            sc = SSLContext.getInstance("TLS");
            // Null key managers and trust managers make init fall back to the defaults, and a
            // fresh SecureRandom seeds it.
            sc.init(null, null, new SecureRandom());
            // The default factory is static, so it applies to every HttpsURLConnection opened
            // later in the process, not only to those opened here.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            // A failure is only printed, and the previous default factory stays in place.
            e.printStackTrace();
        }
    }

    /**
     * The data array must have at least one slot, because data[0] receives the body or a message.
     */
    public int GetResponse(String url, Map<String, String> params, boolean followRedirect, String[] data, String CharSet, Map<String, String> headers, Map<String, String> extraheaders, String method)
    {
        this.url = url;
        this.params = params;
        return GetResponse(followRedirect,data,CharSet,headers,extraheaders,method);
    }
    /**
     * The caller's resultHeaders map is filled only when the status is 200.
     */
    public int GetResponse(String url, Map<String, String> params, boolean followRedirect, Map<String, List<String>> resultHeaders, String[] data, String CharSet, Map<String, String> headers, Map<String, String> extraheaders, String method)
    {
        this.url = url;
        this.params = params;
        return GetResponse(followRedirect,resultHeaders,data,CharSet,headers,extraheaders,method);
    }

    private int GetResponse(boolean followRedirect, String[] data, String CharSet, Map<String, String> headers, Map<String, String> extraheaders, String method)
    {
        Map<String, List<String>> resultHeader = null;
        return GetResponse(followRedirect,resultHeader,data,CharSet,headers,extraheaders,method);
    }
    /**
     * Returns -1 if no URL is set or an exception occurs before a status is read, 405 if UTF-8
     * encoding is unavailable, and otherwise the server's status code.
     */
    private int GetResponse(boolean followRedirect, Map<String, List<String>> resultHeaders, String[] data, String CharSet, Map<String, String> headers, Map<String, String> extraheaders, String method)
    {
        String strParams = "";
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        int responseCode = -1;
        int pairsWritten = 0;

        // params to "get" string
        if (params != null)
        {
            // The entry count is used so that "&" goes between pairs but not after the last one;
            // for example {a:"1", b:"x y"} gives "a=1&b=x+y".
            int paramSize = params.entrySet().size();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    strParams = strParams
                            + URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                            + URLEncoder.encode(entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Returns before data[0] is set, so the caller's array keeps whatever it held.
                    return 405;
                }
                pairsWritten += 1;
                if (pairsWritten < paramSize) {
                    strParams = strParams + "&";
                }
            }
        }
        if (url=="") return responseCode;

        try
        {
            // Create connection. GET carries the parameters as the query string, other methods
            // write them as the request body.
            boolean get = method.equals("GET");
            URL requestUrl = new URL(get && !strParams.isEmpty() ? url + (url.contains("?") ? "&" : "?") + strParams : url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            // When this is false, a 3xx reply comes back as its own code and lands in the default
            // branch below.
            conn.setInstanceFollowRedirects(followRedirect);
            // Output is enabled only for methods other than GET, which write the parameters as the
            // body.
            conn.setDoOutput(!get);
            conn.setRequestMethod(method);
            // Only the read timeout is set to 10 s; the connect timeout keeps its default.
            conn.setReadTimeout(10000);

            // Add headers
            if (headers != null) {
                // Header names and values are sent as given.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // setRequestProperty replaces any earlier value under the same name.
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Add headers
            if (extraheaders != null) {
                for (Map.Entry<String, String> entry : extraheaders.entrySet()) {
                    // addRequestProperty runs after the headers loop and appends, so a name
                    // present in both maps is sent with both values.
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Request
            conn.connect();
            if (!get) {
                // URLEncoder output is ASCII, so the platform default charset of this writer does
                // not change the bytes. An empty parameter string still sends an empty body.
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(strParams);
                wr.flush();
                wr.close();
            }

            // Response code
            responseCode = conn.getResponseCode();
            // The body is read only for 200. Other codes leave the stream unread and report a
            // short text instead.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // Get response headers
                    if (resultHeaders != null) {
                        // getHeaderFields includes a null key that holds the status line, and
                        // putAll copies it too.
                        resultHeaders.putAll(conn.getHeaderFields());
                    }
                    // Get response
                    String line = "";
                    // CharSet chooses how the body bytes are decoded.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(),CharSet));
                    // readLine drops line terminators, so the lines of the body are joined with
                    // nothing between them.
                    while ((line = rd.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    data[0] = sb.toString();
                    break;
                case HttpURLConnection.HTTP_BAD_METHOD:
                    data[0] = "Method not allowed";
                    break;
                default:
                    // Any other code is reported as its number in text, for example 404 gives
                    // "404".
                    data[0] = String.valueOf(responseCode);
                    break;
            }
        } catch (MalformedURLException e) {
            // data[0] gets the exception message, which may be null. If the failure happens after
            // the status was read, for example while reading the body, the real code is still
            // returned.
            data[0] = e.getMessage();
        } catch (ProtocolException e) {
            data[0] = e.getMessage();
        } catch (IOException e) {
            data[0] = e.getMessage();
        }catch (Exception e) {
            data[0] = e.getMessage();
        } finally
        {
            if (conn != null) {
                // Runs on every path once a connection object exists, including after a caught
                // exception.
                conn.disconnect();
            }
        }

        return responseCode;
    }
}
