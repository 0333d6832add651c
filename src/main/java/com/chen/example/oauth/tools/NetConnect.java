/*
 * Performs an HTTP GET, a form POST and two multipart POSTs with HttpURLConnection. All of them go
 * through open for 20-second timeouts and through read for the response text. read uses the error
 * stream for status 400 or above, so callers get server error bodies as ordinary strings and must
 * inspect them. Multipart bodies use XWeiboApi's boundary markers and paramToUpload, and the
 * boundary in the Content-Type header must match them.
 */
package com.chen.example.oauth.tools;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.chen.example.oauth.api.TWeiboApi;
import com.chen.example.oauth.api.XWeiboApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/** 网络请求，返回服务器的回复内容(错误回复也一并返回) */
public class NetConnect {
	private static final String MULTIPART = "multipart/form-data; boundary=" + XWeiboApi.BOUNDARY;

	/**
	 * A plain GET; IOException propagates here, unlike in postUrlExecute.
	 */
	public static String GetUrl(String url, Context context) throws IOException {
		return read(open(url));
	}

	/** 表单 POST，失败时为 null */
	public static String postUrlExecute(String url, List<NameValuePair> params,
			List<Header> headers, Context context) {
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// headers must be non-null. Each header replaces any property of the same name,
			// including the Content-Type set above.
			for (Header header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			// The body is the params encoded by TWeiboApi.getQueryString, sent as UTF-8 bytes.
			out.write(TWeiboApi.getQueryString(params).getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 新浪带图片的 multipart POST，图片字段为 pic */
	public static String postFileExecute(String url, List<NameValuePair> params,
			String filePath, Context context) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", MULTIPART);
		OutputStream out = conn.getOutputStream();
		XWeiboApi.paramToUpload(out, params);
		// The file is first decoded into a Bitmap; decodeFile returns null for a file it cannot
		// decode.
		XWeiboApi.imageContentToUpload(out, BitmapFactory.decodeFile(filePath));
		out.close();
		return read(conn);
	}

	/** 腾讯带图片的 multipart POST：queryString 中的参数加上 files (字段名=文件路径) */
	public static String httpPostWithFile(Context context, String url,
			String queryString, List<NameValuePair> files) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", MULTIPART);
		OutputStream out = conn.getOutputStream();
		// The query string is split back into name/value pairs, so its fields go out as multipart
		// parts ahead of the files.
		XWeiboApi.paramToUpload(out, TWeiboApi.getQueryParamsList(queryString));
		for (NameValuePair file : files) {
			File f = new File(file.getValue());
			// Each file part is a boundary line, a disposition with the field name and the file's
			// base name, the octet-stream type, a blank line, the raw bytes, and then CRLF before
			// the next boundary.
			out.write((XWeiboApi.MP_BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ file.getName() + "\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(f), out);
			out.write("\r\n".getBytes());
		}
		// The closing boundary is written once, even when files is empty.
		out.write((XWeiboApi.END_MP_BOUNDARY + "\r\n").getBytes());
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the body written earlier; status 400 or above reads the error
		// stream instead of the input stream.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			// getErrorStream can be null when the server sent no error body, so callers may get
			// null.
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		conn.disconnect();
		// The bytes are decoded as UTF-8 whatever charset the response declares.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until end of stream, then closes only the input, so the
		// caller still owns out.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
