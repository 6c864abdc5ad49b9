/*
 * Rewrites URLs for integration testing so that requests to a fixed set of known hosts go to a
 * proxy server named in a string resource. mapUrl(String) splits a URL into scheme, known host and
 * path, and the three-argument mapUrl rebuilds it as the proxy, a short prefix from mapPath, and
 * the path.
 */
package com.pelnenix.util.testing;

import com.pelnenix.appTNsKg3FqhT.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;

public class CalabashHelper
{
    /**
     * Read once, when the class is first loaded, and true only when the integer resource equals 1;
     * the application context must already be available then.
     */
    public static final boolean TESTING_INTEGRATION = ApplicationDelegate.getContext().getResources().getInteger(R.integer.integration_testing) == 1;
    
    public static String mapUrl(String url)
    {
        String scheme = null;
        String host = null;
        String path = "";

        // https is tested first because every https URL also starts with http.
        if (url.startsWith("https"))
        {
            scheme = "https";
        }
        else if (url.startsWith("http"))
        {
            scheme = "http";
        }

        // The first known host found anywhere in the URL wins, in the order listed.
        if (url.contains(CompassUriBuilder.ACCOUNTS_URL))
        {
            host = CompassUriBuilder.ACCOUNTS_URL;
        }
        else if (url.contains(CompassUriBuilder.EVENT_CENTER_URL))
        {
            host = CompassUriBuilder.EVENT_CENTER_URL;
        }
        else if (url.contains(CompassUriBuilder.EVENT_GUIDE_URL))
        {
            host = CompassUriBuilder.EVENT_GUIDE_URL;
        }
        else if (url.contains(CompassUriBuilder.HUB_URL))
        {
            host = CompassUriBuilder.HUB_URL;
        }
        else if (url.contains("s3.amazonaws.com"))
        {
            host = "s3.amazonaws.com";
        }

        // A URL with no recognised scheme or host is returned unchanged.
        if (scheme != null && host != null)
        {
            if (url.length() > url.indexOf(host) + host.length())
            {
                path = url.substring(url.indexOf(host) + host.length() + 1);
            }
            url = mapUrl(scheme, host, path);
        }

        return url;
    }

    public static String mapUrl(final String scheme, final String host, final String path)
    {
        final String proxyServer = ApplicationDelegate.getContext().getResources().getString(com.pelnenix.bearing.R.string.proxy_server);

        // The result always uses http toward the proxy; the scheme argument does not appear in it.
        return String.format("http://%s/%s/%s", proxyServer, mapPath(host), path);
    }

    public static boolean isProxied(final String host)
    {
        // The four base URLs must match exactly, while s3.amazonaws.com only has to appear
        // somewhere in the host.
        return host.equals(CompassUriBuilder.getHubBaseUrl())
                || host.equals(CompassUriBuilder.getAccountAuthBaseUrl())
                || host.equals(CompassUriBuilder.getEventCenterBaseUrl())
                || host.equals(CompassUriBuilder.getOnlineEventGuideBaseUrl())
                || host.contains("s3.amazonaws.com");
    }

    public static String mapPath(final String host)
    {
        // An unmatched host gives an empty prefix, which leaves two slashes in the mapped URL.
        return host.equals(CompassUriBuilder.getHubBaseUrl()) ? "hub"
                : host.equals(CompassUriBuilder.getAccountAuthBaseUrl()) ? "accounts"
                : host.equals(CompassUriBuilder.getEventCenterBaseUrl()) ? "ec"
                : host.equals(CompassUriBuilder.getOnlineEventGuideBaseUrl()) ? "eg"
                : host.equals("s3.amazonaws.com") ? "s3" : "";
    }
}
