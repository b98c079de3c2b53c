/*
 * Wraps Apache HttpClient to send GET requests and URL-encoded form POSTs and to return each
 * response body as a string. A single client is cached in a static field. getHttpClient builds it
 * on first use through makeClient, which reads the static proxy and wifi flags, so those flags
 * must be set before the first request or after closehttpclient drops the client. dohttpget and
 * the doPost chain both send browser-like headers and switch on gzip decoding from the entity's
 * Content-Encoding. In finally they drain the entity so its pooled connection can be reused.
 */
package com.jalmerio.client.api;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {
	/**
	 * These four fields are read only inside makeClient, so changing them affects only clients
	 * built afterwards.
	 */
	public static boolean useProxy = false;
	public static boolean usewifi = false;
	public static String proxyHost = "10.0.0.172";
	public static int proxyPort = 80;

	// 关闭连接收回资源
	public static void closehttpclient() {
		try {
			if (custclient != null) {
				custclient.getConnectionManager().shutdown();
				custclient = null;
			}
		} catch (Exception e) {
		}
	}

	// 获取httpclient
	private static HttpClient custclient = null;

	/**
	 * Returns the cached client, building one with makeClient on the first call or after
	 * closehttpclient has cleared it.
	 */
	public static HttpClient getHttpClient() {
		if (custclient != null) {
			return custclient;
		} else {
			custclient = makeClient();
			return custclient;
		}
	}

	// 建立httpclient
	public static HttpClient makeClient() {
		HttpParams httpParams = new BasicHttpParams();

		// The pool allows 200 connections in total but only 10 per route, so at most 10 requests
		// run at once against any one host.
		ConnManagerParams.setMaxTotalConnections(httpParams, 200);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only the plain http scheme is registered, on default port 80.
		schemeRegistry.register(new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80));

		if (useProxy) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		// Without wifi the client waits up to 20 s for a pooled connection, 20 s to connect and 60
		// s for data; with wifi it waits 1 s for the pool, 20 s to connect and 20 s for data.
		if (!usewifi) {
			ConnManagerParams.setTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		} else {
			ConnManagerParams.setTimeout(httpParams, 1 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		}
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams
				.setUserAgent(httpParams,
						"Mozilla/4.0 (compatible; MSIE 6.1; Windows XP)");
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpClientParams.setCookiePolicy(httpParams, "compatibility");
		// Expect-continue is turned off, here and again by raw parameter name below, so a POST
		// body is sent at once instead of waiting for a 100 Continue reply.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		httpParams.setParameter("http.protocol.handle-redirects", true);
		httpParams.setParameter("http.protocol.expect-continue", false);

		// The thread-safe manager lets the one shared client serve several threads at once within
		// the pool limits set above.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		return new DefaultHttpClient(cm, httpParams);
	}

	/**
	 * 功能: 执行httpget链接 入参: url http链接 返回: String 编码后的对象字符串
	 */
	public static String dohttpget(String url) {
		// Returns the decoded body on 200 and "" if a 200 has no entity. Any other status comes
		// back as its decimal string, so 404 gives "404". If execute throws before a status is
		// read, httpcode stays 0 and the result is "0".
		HttpGet httpGet = new HttpGet(url);
		int httpcode = 0;
		HttpResponse httpResponse = null;
		HttpClient client = null;
		HttpEntity entity = null;

		// add header

		httpGet.setHeader("Accept", " text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpGet.setHeader("Content-Type", "text/html; charset=UTF-8");
		httpGet.setHeader("Accept-Encoding", "gzip, deflate");
		httpGet.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpGet.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

		StringBuffer strBuf = new StringBuffer();
		try {
			client = HttpUtil.getHttpClient();
			httpResponse = client.execute(httpGet);
			httpcode = httpResponse.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == httpcode) {
				entity = httpResponse.getEntity();

				if (entity == null) {
					return "";
				}
				boolean usegzip = false;
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						// Decompression is switched on if any Content-Encoding element is gzip;
						// any other coding, deflate included, is read as raw bytes.
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							usegzip = true;
						}
					}
				}

				InputStream in = entity.getContent();
				BufferedInputStream bin;
				if (usegzip) {
					bin = new BufferedInputStream(new GZIPInputStream(in));
				} else {
					bin = new BufferedInputStream(in);
				}
				// The body is always decoded as UTF-8, whatever charset the server declares.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(bin, "UTF-8"));

				// readLine drops line terminators and the lines are joined with no separator, so a
				// body "a\nb" comes back as "ab".
				for (String line = reader.readLine(); line != null; line = reader
						.readLine()) {
					strBuf.append(line);
				}
				return strBuf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Draining the entity, read or not, lets its connection return to the shared pool.
				if (httpResponse != null && httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
			} catch (Exception ignored) {
			}
		}
		return "" + httpcode;
	}

	public static String doPost(String url, List<NameValuePair> params) {
		// UTF-8 is used both to encode the form fields and to decode the response.
		return doPost(url, params, HTTP.UTF_8);

	}

	public static String doPost(String url, List<NameValuePair> params,
			String encoder) {
		HttpClient httpClient = HttpUtil.getHttpClient();
		return doPost(url, params, encoder, httpClient);

	}

	private static String doPost(String url, List<NameValuePair> params,
			String encoder, HttpClient httpClient) {

		// Returns the decoded body when the final status is 200, and "doPostError" for any other
		// status or for a 301/302 with no Location. If an exception is thrown, it returns the
		// exception's message.
		if (httpClient == null)
			return "";

		HttpEntity entity = null;
		HttpEntity entity1 = null;
		HttpPost httpRequest = null;
		HttpGet httpget = null;

		String responseString = "doPostError";
		// A null encoder falls back to UTF-8; the same charset encodes the form and decodes the
		// reply.
		if (encoder == null)
			encoder = HTTP.UTF_8;
		httpRequest = new HttpPost(url);

		// The host and port are kept to rebuild redirect targets that arrive without a scheme.
		String domain = httpRequest.getURI().getAuthority();

		httpRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=" + encoder);
		httpRequest
				.setHeader(
						"Accept",
						" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		httpRequest.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpRequest.setHeader("Accept-Charset",
				"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		httpRequest.addHeader("Pragma", "no-cache");
		httpRequest.addHeader("Cache-Control", "no-cache");

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, encoder));
			HttpResponse response = httpClient.execute(httpRequest);
			if (response == null)
				return "";

			entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();

			System.out.println("executing request " + statusCode);

			// Only 301 and 302 are handled here. The redirect is followed once, by a GET with the
			// same headers except Content-Type. If that GET returns anything but 200, the result
			// stays "doPostError".
			if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY
					|| statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {
				Header locationHeader = response.getFirstHeader("location");
				if (locationHeader == null) {
					return responseString;
				}
				String location = locationHeader.getValue();
				if (!location.startsWith("http")) {
					location = "http://" + domain + location;
				}
				httpget = new HttpGet(location);
				// add header
				httpget.setHeader(
						"Accept",
						" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpget.setHeader("Accept-Encoding", "gzip, deflate");
				httpget.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
				httpget.setHeader("Accept-Charset",
						"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
				httpget.addHeader("Pragma", "no-cache");
				httpget.addHeader("Cache-Control", "no-cache");

				response = httpClient.execute(httpget);
				if (response == null)
					return "";

				entity1 = response.getEntity();

				statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {

					boolean usegzip = false;
					Header ceheader = entity1.getContentEncoding();
					if (ceheader != null) {
						HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								usegzip = true;
							}
						}
					}
					InputStream is = entity1.getContent();

					// This path uses getStreamAsString with the caller's charset and keeps line
					// breaks, unlike dohttpget.
					responseString = getStreamAsString(is, encoder, usegzip);

				}

			} else if (statusCode == HttpStatus.SC_OK) {

				boolean usegzip = false;
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							usegzip = true;
						}
					}
				}
				InputStream is = entity.getContent();

				responseString = getStreamAsString(is, encoder, usegzip);

			}

		} catch (Exception e) {
			// String.valueOf turns a null message into the string "null" rather than failing.
			responseString = String.valueOf(e.getMessage());
            e.printStackTrace();
		} finally {

			// Both entities are drained because the redirecting response and the followed one may
			// each hold a pooled connection.
			try {
				if (entity != null) {

					entity.consumeContent();

				}
				if (entity1 != null) {

					entity1.consumeContent();

				}
				abort(httpget);
				abort(httpRequest);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

		}

		return responseString;

	}

	public static void abort(final HttpRequestBase httpRequestBase) {
		// intentionally does nothing
	}

	/**
	 * Reads the whole stream in 1024-char chunks into a StringWriter, keeping line breaks, and
	 * stops once read returns -1. The charset must be a name InputStreamReader accepts.
	 */
	private static String getStreamAsString(InputStream stream, String charset,
			boolean usegzip) throws IOException {
		BufferedReader reader;
		if (usegzip) {
			reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(stream), charset));
		} else {
			reader = new BufferedReader(new InputStreamReader(stream, charset));
		}
		StringWriter writer = new StringWriter();
		char[] chars = new char[1024];
		for (int count = 0; (count = reader.read(chars)) > 0;) {
			writer.write(chars, 0, count);
		}
		return writer.toString();
	}

}
