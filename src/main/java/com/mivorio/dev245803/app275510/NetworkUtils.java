package com.mivorio.dev245803.app275510;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
	/**
	 * Gets an instance of the system's current network information.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
	}

	/**
	 * Determines if the device is connected through a network other than
	 * a non-roaming WiFi or Ethernet connection.
	 *
	 * @return true, if connected and not on non-roaming WiFi or Ethernet; false otherwise
	 */
	@SuppressWarnings("deprecation")
	public static boolean isConnectedOnMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);

		// Roaming WiFi or Ethernet does not count as unmetered here, so it falls through to the
		// connected check.
		if ((info != null) && !info.isRoaming() &&
				((info.getType() == ConnectivityManager.TYPE_ETHERNET) ||
						(info.getType() == ConnectivityManager.TYPE_WIFI))) {
			return false;
		}

		info = getActiveNetworkInfo(context);
		// No active network gives false.
		if ((info != null) && info.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Determines if the device is on a preferred (non-roaming WiFi or Ethernet) connection, or on
	 * none: the polling delays and retry limits are chosen by it.
	 */
	public static boolean isPreferredConnection(Context context) {
		return !isConnectedOnMobileNetwork(context);
	}

	/**
	 * Determines if the specified network/web resource is accessible.
	 *
	 * @param urlString
	 * 		the target URL
	 *
	 * @return {@code true}, if the targeted URL is accessible; {@code false}
	 *    otherwise.
	 */
	public static boolean isUrlReachable(String urlString) {
		boolean isUrlAvailable = false;

		// Null or empty input returns false without any network access.
		if ((urlString != null) && (urlString.length() > 0)) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URI(urlString).toURL();

				urlConnection = (HttpURLConnection) url.openConnection();

				try {
					// HEAD fetches only the status line, so no body is downloaded; this blocks, so
					// keep it off the main thread.
					urlConnection.setRequestMethod("HEAD");

					int code = urlConnection.getResponseCode();

					// Only a 200 counts, so other success codes also give false.
					isUrlAvailable = code == HttpURLConnection.HTTP_OK;
				} finally {
					urlConnection.disconnect();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isUrlAvailable;
	}

	/**
	 * Gets the URL, given a base URL.
	 *
	 * @param url
	 * 		the name of item pointed to in URL format
	 *
	 * @param baseUrl
	 * 		the address of the current hierarchical path in URL format,
	 * 		not including the name of the item pointed to
	 *
	 * @return the complete URL pointed to
	 */
	public static String resolveUrl(String url, String baseUrl) {
        String urlString = "";

		// A null url gives an empty string.
		if (url != null) {
			// already an absolute remote URL
			if (((url.length() > 4) && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
					((url.length() > 5) && "https:".equalsIgnoreCase(url.substring(0, 6))) ||
					((url.length() > 4) && "rtsp:".equalsIgnoreCase(url.substring(0, 5)))) {
				urlString = url;
			} else {
				try {

					URI baseUri = new URI(baseUrl);
					// A relative name is resolved against the base, e.g. a base ending in "dir/"
					// plus "a.mp3" gives a path ending in "dir/a.mp3".
					URI resolvedUri = baseUri.resolve(new URI(url));

					if (resolvedUri != null) {
						urlString = resolvedUri.toString();
						// ensure built URL is valid
						if (!URLUtil.isValidUrl(urlString)) {
							// A resolved result that is not a valid URL also gives an empty
							// string.
							urlString = "";
						}
					}

				} catch (URISyntaxException e) {
					urlString = "";
					e.printStackTrace();
				}
			}
		}

		return urlString;
	}
}
