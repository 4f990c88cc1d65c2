/*
 * Sends one HTTP request with the given method, putting the pairs in the query string after '?'
 * with each name and value URL-encoded as UTF-8, and parses the whole answer as a JSONObject.
 */
package gov.pelrovik.com.boesl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// Sends a request with URL-encoded params and parses the answer as JSON
class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair p : params) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            conn.setRequestMethod(method);
            try (InputStream in = conn.getInputStream()) {
                // \\A matches only at the start of input, so next() returns the whole body.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            // Any failure, an error status or an empty or non-JSON body included, gives null.
            return null;
        }
    }
}
