package cn.fenvotor.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one URL into a local file. Runs on the calling thread and sends no cookies.
 */
public class HttpFileDownload {
	private String mUrl;

	public HttpFileDownload(String url) {
		mUrl = url;
	}

	/**
	 * Writes the response body to filePath. Returns false on any failure (no reply, a status other
	 * than 200, an I/O error); a partly written file is removed.
	 */
	public boolean Save(String filePath) {
		HttpClient httpClient = new DefaultHttpClient();
		File file = new File(filePath);
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse response = httpClient.execute(new HttpGet(mUrl));
			HttpEntity entity = response.getEntity();
			// These returns come before the file is opened, so no file is created for them.
			if (response.getStatusLine().getStatusCode() != 200 || entity == null)
				return false;
			in = entity.getContent();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			// Closed inside the try so a failing final write counts as a failure; clearing out
			// marks the file finished so the catch keeps it.
			out.close();
			out = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// out is non-null only for a file that was opened but not finished, so only such a
			// file is deleted.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e1) {
				}
				file.delete();
			}
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
