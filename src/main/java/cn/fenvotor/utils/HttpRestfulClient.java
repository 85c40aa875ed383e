/*
 * Static HTTP helpers built on Apache HttpClient. Each call creates its own DefaultHttpClient,
 * sends one GET, POST or DELETE request, and reads the whole response body as UTF-8 text through
 * getUTF8ContentFromEntity. The overloads that take a Type turn that text into an object with
 * JsonSerializeHelper.JsonDeserialize. The cookie-aware methods load cookies from the shared app's
 * persistent store into the client before sending and save the client's cookies back after the
 * response arrives, so a session set by one call carries to the next. Failures inside the request
 * are printed and reported as a null return.
 */
package cn.fenvotor.utils;

import cn.fenvotor.zhantu.common.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class HttpRestfulClient {

	/**
	 * Must be assigned before Get, Delete, Post(url, Type) or Post(url, Object, Type) is called.
	 * Those methods read the cookie store before their try block, so a null app throws
	 * NullPointerException out to the caller instead of giving null.
	 */
	public static App app;

	/**
	 * Sends a cookie-carrying GET and deserializes the JSON reply into returnType; any failure in
	 * sending, reading or parsing yields null.
	 */
	public static Object Get(String url, Type returnType) {
		String strRes = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		Object result = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Saving right after execute, before the body is read, stores any cookies this
			// response set, so even a reply that later fails to parse still updates the session.
			app.getPersistentCookieStore().SaveCookieStore(httpClient);

			strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends the same request as the typed Get but returns the raw body text, or null on failure.
	 */
	public static String Get(String url) {
		String strRes = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
			HttpEntity httpEntity = httpResponse.getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);

			strRes = getUTF8ContentFromEntity(httpEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strRes;
	}

	/**
	 * Form post without the shared cookie store, so no session cookies are sent or kept; a null
	 * params list sends the request with no body.
	 */
	public static Object Post(String url, List<BasicNameValuePair> params, Type returnType) {
		HttpClient httpClient = new DefaultHttpClient();
		Object result = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			// The header declares UTF-8 to match the encoding UrlEncodedFormEntity is given for
			// the pairs below.
			httpPost.addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
			String strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cookie-carrying POST with no body, only the form content type header; the reply is parsed
	 * into returnType.
	 */
	public static Object Post(String url, Type returnType) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		Object result = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			HttpEntity httpEntity = httpClient.execute(httpPost).getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			String strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//POST 提交 Multipart Form-data
	public static Object Post(String url , MultipartEntity mpEntity, Type returnType) {
		// Multipart post that neither sends nor stores cookies; it pins HTTP/1.1 and prints the
		// request line and the response status line to standard output.
		HttpClient httpclient = new DefaultHttpClient();  
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
		HttpPost httppost = new HttpPost(url);  
		httppost.setEntity(mpEntity);  
		System.out.println("executing request " + httppost.getRequestLine());  
		String strRes;
		Object result = null;
		try {  
			HttpResponse response = httpclient.execute(httppost);  
			System.out.println(response.getStatusLine());  
			HttpEntity httpEntity = response.getEntity();  
			strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return result;
	}

	/**
	 * Sends objPram as a JSON body with cookies. A JSONObject goes as its own toString text, any
	 * other object is serialized by JsonSerializeHelper, and null sends no body. "UTF8" is a
	 * charset alias Java accepts for UTF-8.
	 */
	public static Object Post(String url, Object objPram, Type returnType) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		Object result = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			// setHeader replaces rather than adds, so only one Content-type goes out.
			httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			if (objPram != null) {
				if (objPram instanceof JSONObject) {
					httpPost.setEntity(new StringEntity(((JSONObject) objPram).toString(), "UTF8"));
				} else {
					String para2Json = JsonSerializeHelper.JsonSerializer(objPram);
					httpPost.setEntity(new StringEntity(para2Json, "UTF8"));
				}
			}
			HttpEntity httpEntity = httpClient.execute(httpPost, localContext).getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			String strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Form post returning the raw body text; like the other form overload, it uses no cookie
	 * store.
	 */
	public static String Post(String url, List<BasicNameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		String result = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpEntity httpEntity = httpClient.execute(httpPost, localContext).getEntity();
			result = getUTF8ContentFromEntity(httpEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Cookie-carrying DELETE; the JSON content type header goes out even though no body is
	 * attached, and the reply is parsed into returnType.
	 */
	public static Object Delete(String url, Type returnType) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();

		Object result = null;
		try {
			HttpDelete httpDelete = new HttpDelete(url);
			httpDelete.setHeader("Content-type", "application/json; charset=utf-8");
			HttpEntity httpEntity = httpClient.execute(httpDelete, localContext).getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			String strRes = getUTF8ContentFromEntity(httpEntity);
			result = JsonSerializeHelper.JsonDeserialize(strRes, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * android上传文件到服务器
	 * 
	 * @param url
	 *            请求的URL
	 * @param filePath
	 *            需要上传的文件的路径
	 * @param headerMap
	 *            附加的请求头
	 */
	public static String uploadFile(String url, String filePath,
			Map<String, String> headerMap) {
		// Copies every headerMap entry onto the request, then sends the file as a multipart part
		// named "picture" and returns the raw reply text, or null on failure.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httppost = new HttpPost(url);
			if (headerMap != null) {
				for (String key : headerMap.keySet()) {
					httppost.addHeader(key, headerMap.get(key));
				}
			}
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = new File(filePath);
			// A missing file is not an error here: the multipart body is built with no part and
			// the request is still sent.
			if (file.exists()) {
				FileBody bin = new FileBody(file);
				builder.addPart("picture", bin);
			}
			httppost.setEntity(builder.build());
			HttpResponse response = httpClient.execute(httppost, localContext);
			HttpEntity resEntity = response.getEntity();
			return getUTF8ContentFromEntity(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String uploadCompressImage(String url,
			String filePath, float screenWidth, float screenHeight,
			int targetSizeKB, Map<String, String> headerMap) {

		// Unlike uploadFile, a missing file makes this return null before anything is sent.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httppost = new HttpPost(url);
			if (headerMap != null) {
				for (String key : headerMap.keySet()) {
					httppost.addHeader(key, headerMap.get(key));
				}
			}
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// getCompressImage downsamples against the screen size and lowers JPEG quality toward
			// targetSizeKB. When it returns null, the original file is sent unchanged under the
			// same "picture" part name.
			InputStream in = ImageUtils.getCompressImage(filePath, screenWidth,
					screenHeight, targetSizeKB);
			if (in != null) {
				// The file name is passed so the part still carries a filename even though its
				// data comes from a stream.
				InputStreamBody inputStreamBody = new InputStreamBody(in,
						file.getName());
				builder.addPart("picture", inputStreamBody);
			} else {
				FileBody bin = new FileBody(file);
				builder.addPart("picture", bin);
			}

			httppost.setEntity(builder.build());
			HttpResponse response = httpClient.execute(httppost, localContext);
			HttpEntity resEntity = response.getEntity();
			return getUTF8ContentFromEntity(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String uploadFile(String url, InputStream fileStream,
			String contentType) {
		// Streams the whole InputStream as the raw request body with the given content type,
		// without multipart wrapping or cookies.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		String result = null;
		try {
			HttpPost httppost = new HttpPost(url);
			// A length of -1 tells HttpClient the size is unknown, so the body is streamed without
			// a declared Content-Length.
			InputStreamEntity reqEntity = new InputStreamEntity(fileStream, -1);
			reqEntity.setContentType(contentType);
			httppost.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(httppost, localContext);
			HttpEntity resEntity = response.getEntity();
			result = getUTF8ContentFromEntity(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getUTF8ContentFromEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		// A response with no entity makes this throw; every caller in this class catches that and
		// returns null.
		InputStream inputStream = entity.getContent();
		return getUTF8ContentFromInputStream(inputStream);
	}

	/**
	 * readLine drops line terminators, so lines are joined with nothing between them: a body
	 * "a\nb" comes back as "ab", and an empty stream gives "".
	 */
	public static String getUTF8ContentFromInputStream(
			InputStream inputStream) throws IllegalStateException, IOException {
		String result = "";
		String UTF8 = "utf8";
		int BUFFER_SIZE = 8192;
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, UTF8),
				BUFFER_SIZE);
		String line = "";
		while ((line = br.readLine()) != null) {
			result += line;
		}
		return result;
	}
}
