/*
 * Reads parts of URL strings: whether a URL's scheme and host equal those of a domain URL, a
 * parameter from a query string carried inside the fragment, and a parameter from the normal
 * query. Parse failures are caught and give false or null.
 */
package com.dralatro.linstenspeakteacher.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于从URL中获取参数的工具类
 *
 */
public class UrlUtils {

    public static boolean matchesDomain(String url, String domain) {
        // Both are parsed; the scheme and the host must equal the domain's, so a longer host or
        // user-info before the host does not pass. A URL that can't be parsed doesn't match.
        try {
            URI uri = new URI(url);
            URI domainUri = new URI(domain);
            return domainUri.getScheme().equalsIgnoreCase(uri.getScheme())
                    && domainUri.getHost().equalsIgnoreCase(uri.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Get hash param from url
     *
     * @param url String
     * @param name the param name
     * @return the param value
     */
    public static String getHashParam(String url, String name) {
        try {
            URI urlObj = new URI(url);
            String hash = urlObj.getFragment();
            if (hash != null && hash.contains("?")) {
                String query = hash.substring(hash.indexOf('?') + 1);
                Map<String, String> params = parseQuery(query);
                return params.get(name);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        // Values are kept as written, not URL-decoded; a repeated name keeps its last value, and
        // for "a=b=c" only "b" is kept.
        String[] nameValuePairs = query.split("&");
        for (String nameValuePair : nameValuePairs) {
            String[] nameValue = nameValuePair.split("=");
            if (nameValue.length > 1) {
                map.put(nameValue[0], nameValue[1]);
            } else {
                map.put(nameValue[0], "");
            }
        }
        return map;
    }

    public static String getQueryParam(String url, String param) {
        try {
            // new URL rejects strings without a known protocol, and that exception is caught
            // below, giving null.
            String query = new URL(url).getQuery();
            if (query != null && param != null) {
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    String[] kv = pair.split("=");
                    // A pair must split into exactly two parts, so "a=" (split drops the trailing
                    // empty part) and "a=b=c" are both skipped.
                    if (kv.length == 2) {
                        if (kv[0].equals(param)) {
                            try {
                                // Decodes as form data in UTF-8, so "%20" and "+" both become a
                                // space; the first matching pair wins.
                                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8.toString());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also the result when the parameter is absent or the URL has no query.
        return null;
    }
}
