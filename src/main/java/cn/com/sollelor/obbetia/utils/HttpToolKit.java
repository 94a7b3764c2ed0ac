/*
 * Sends POST requests and returns the response body decoded as UTF-8. The body is built fully in
 * memory as JSON text, URL-encoded form fields or a multipart upload. Each public method builds
 * its bytes and content type and hands them to request, which writes the body with a fixed length,
 * checks the status and reads the reply; exceptions are printed and turned into null.
 */
package cn.com.sollelor.obbetia.utils;

import cn.com.sollelor.obbetia.bean.URLs;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求工具类：向服务端 POST 数据并返回应答文本（UTF-8）。
 * Every method returns null when the request fails or the server does not answer HTTP 200.
 */
public class HttpToolKit {

	private static final String CHARSET = "UTF-8";
	/**
	 * Separates the multipart parts, so it must not occur inside any uploaded content.
	 */
	private static final String BOUNDARY = "----ObbeTiaFormBoundary7MA4YWxkTrZu0gW";

	public static String post(String url, JSONObject json) {
		// Same as post2; both JSON overloads go through the String version.
		return post2(url, json.toString());
	}

	public static String post2(String url, JSONObject json) {
		return post2(url, json.toString());
	}

	/**
	 * 以 JSON 文本（对象或数组）作为请求体
	 */
	public static String post2(String url, String body) {
		try {
			return request(url, "application/json; charset=" + CHARSET, body.getBytes(CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 表单方式提交 (application/x-www-form-urlencoded)
	 */
	public static String requestByPostWithHeader(String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				// Joins pairs with '&' and percent-encodes names and values: name "a b" with value
				// "1&2" becomes a+b=1%262. A null value makes encode throw, and the call returns
				// null.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
			return request(url, "application/x-www-form-urlencoded; charset=" + CHARSET,
					sb.toString().getBytes(CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * multipart/form-data 上传：params 为文本字段，files 的键为表单字段名，值为要上传的文件
	 */
	public static String postImage(String url, Map<String, Object> params, Map<String, File> files) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Each text part is a boundary line, a Content-Disposition header, a blank line,
				// the value's toString, and a CRLF.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				// File bytes are copied whole into the in-memory body, so the upload size is
				// bounded by available memory.
				InputStream in = new FileInputStream(file);
				try {
					copy(in, body);
				} finally {
					in.close();
				}
				body.write("\r\n".getBytes(CHARSET));
			}
			// The closing boundary ends with an extra -- to mark the end of the body.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
			return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String request(String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(URLs.CONNECT_TIME_OUT);
			conn.setReadTimeout(URLs.READ_TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode sends Content-Length up front and streams without buffering
			// internally, which is why every caller builds the whole body as a byte array first.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
			} finally {
				os.close();
			}
			// Any status other than 200, including other 2xx codes, is logged and yields null
			// without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.printLoge_WEB_HQX(HttpToolKit.class, "HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// Decodes as UTF-8 whatever charset the server declares.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies until end of stream; closing either stream is left to the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
