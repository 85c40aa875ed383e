/*
 * Sends HTTP requests through Apache HttpClient and returns the reply either as text or, through
 * JsonSerializeHelper, as an object of a caller-given Type. Every call builds its own
 * DefaultHttpClient. Both Get methods, Post(url, Type) and the object-body Post load cookies from
 * the app's persistent store into that client before executing, then save them back after the
 * response arrives. Failures inside each try block are printed and turn into a null return, so
 * callers must treat null as a failed request.
 */
package cn.fenvotor.network;

import cn.fenvotor.utils.ImageUtils;
import cn.fenvotor.utils.JsonSerializeHelper;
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
	 * Must be assigned before any cookie-handling method runs. Those methods read app outside
	 * their try block, so a null app throws to the caller instead of yielding null.
	 */
	public static App app;

	/**
	 * Reads line by line through an 8192-char buffer and joins the lines with no separator. For
	 * example, a body "{\"a\":\n1}" comes back as "{\"a\":1}". An empty stream gives an empty
	 * string.
	 */
	public static String getUTF8ContentFromInputStream(InputStream input) throws IllegalStateException, IOException {
		String response = "";
		String UTF8 = "utf8";
		int BUFFER_SIZE = 8192;
		BufferedReader br = new BufferedReader(new InputStreamReader(input, UTF8), BUFFER_SIZE);
		String line = "";
		while ((line = br.readLine()) != null)
			response += line;
		return response;
	}

	/**
	 * A null entity throws NullPointerException here; the request methods catch it and return
	 * null.
	 */
	public static String getUTF8ContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
		InputStream input = entity.getContent();
		return getUTF8ContentFromInputStream(input);
	}

	/**
	 * GET whose JSON reply is deserialized into returnType. The cookie save runs before the body
	 * is read, so a body that fails to parse does not skip it.
	 */
	public static Object Get(String url, Type returnType) {
		Object result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			String json = getUTF8ContentFromEntity(entity);
			result = JsonSerializeHelper.JsonDeserialize(json, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same GET and cookie handling as the typed overload, but returns the raw body text and leaves
	 * parsing to the caller.
	 */
	public static String Get(String url) {
		String jsonString = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet, localContext);

			HttpEntity entity = response.getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			jsonString = getUTF8ContentFromEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Form-encoded POST that never touches the cookie store, so no session cookies are sent or
	 * saved. A null params list sends the request with no body. The reply is deserialized into
	 * returnType.
	 */
	public static Object Post(String url, List<BasicNameValuePair> params, Type returnType) {
		Object result = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = getUTF8ContentFromEntity(entity);
			result = JsonSerializeHelper.JsonDeserialize(json, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Body-less POST that loads cookies before the call and saves them after it; the reply is
	 * deserialized into returnType.
	 */
	public static Object Post(String url, Type returnType) {
		Object result = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);

			String json = getUTF8ContentFromEntity(entity);
			result = JsonSerializeHelper.JsonDeserialize(json, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends a caller-built multipart entity over HTTP/1.1 without cookies. It prints the request
	 * line and status line to standard output, then deserializes the reply into returnType.
	 */
	@SuppressWarnings("deprecation")
	public static Object Post(String url, MultipartEntity mpEntity, Type returnType) {
		Object result = null;
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(url);

        httppost.setEntity(mpEntity);
        
        System.out.println( "executing request " + httppost.getRequestLine( ) );
        try {
	    	HttpResponse response = httpclient.execute(httppost);
	    	System.out.println( response.getStatusLine( ) );
			HttpEntity entity = response.getEntity();

			String json = getUTF8ContentFromEntity(entity);
			result = JsonSerializeHelper.JsonDeserialize(json, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POST with a JSON body; null objPram sends no body. Cookies are loaded before the call and
	 * saved after it, and the reply is deserialized into returnType.
	 */
	public static Object Post(String url, Object objPram, Type returnType) {
		Object result = null;
		String para2Json;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		app.getPersistentCookieStore().SetCookieStore(httpClient);
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-type", "application/json; charset=utf-8");
			if (objPram != null) {
				// Checked first so an org.json object goes out as its own text instead of passing
				// through JsonSerializeHelper.
				if (objPram instanceof org.json.JSONObject)
					httpPost.setEntity(new StringEntity(((JSONObject) objPram).toString(), "UTF8"));
				else {
					para2Json = JsonSerializeHelper.JsonSerializer(objPram);
					httpPost.setEntity(new StringEntity(para2Json, "UTF8"));
				}
			}
			HttpResponse response = httpClient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();
			app.getPersistentCookieStore().SaveCookieStore(httpClient);
			String json = getUTF8ContentFromEntity(entity);
			result = JsonSerializeHelper.JsonDeserialize(json, returnType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Form-encoded POST without cookies that returns the raw reply text. A null params list sends
	 * no body.
	 */
	public static String Post(String url, List<BasicNameValuePair> params) {
		String jsonString = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();

			jsonString = getUTF8ContentFromEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

    /**
     * Uploads the file at filePath as a multipart part named "picture", after adding each
     * headerMap entry as a request header. A null headerMap adds nothing. No cookies are attached,
     * and the result is the reply text or null.
     */
    public static String uploadFile(String url, String filePath, Map<String, String> headerMap)
    {
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpContext localContext = new BasicHttpContext();
        try
        {
            HttpPost httppost = new HttpPost(url);
        	if(headerMap!=null){
        		for(String header : headerMap.keySet()){
        			httppost.addHeader(header,headerMap.get(header));
        		}
        	}
        	
        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();	       
	        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	        
	        File file = new File(filePath);
	        // A missing file is not an error here: the request is still sent, just with no
	        // "picture" part.
	        if(file.exists()){	        	
	            FileBody bin = new FileBody(file);	        	
	            builder.addPart("picture", bin);
	        }

	        httppost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httppost, localContext);
            HttpEntity resEntity = response.getEntity();

            return getUTF8ContentFromEntity(resEntity);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Works like the path-based uploadFile but first passes newWidth, newHeight and targetKB to
     * ImageUtils.getCompressImage, and sends the stream it returns. Unlike uploadFile, a missing
     * file returns null before any request is sent.
     */
    public static String uploadCompressImage(String url, String filePath, float newWidth, float newHeight, 
    		int targetKB, Map<String, String> headerMap)
    {
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpContext localContext = new BasicHttpContext();
        try
        {
            HttpPost httppost = new HttpPost(url);
        	if(headerMap!=null){
        		for(String header : headerMap.keySet()){
        			httppost.addHeader(header,headerMap.get(header));
        		}
        	}

 	        File file = new File(filePath);
 	        if(!file.exists())
 	        	return null;

 	        MultipartEntityBuilder builder = MultipartEntityBuilder.create();	       
 	        
	        InputStream compressStream = ImageUtils.getCompressImage(filePath, newWidth, newHeight, targetKB);

	        // A null stream from the compressor falls back to sending the original file, so an
	        // upload still happens under the same "picture" part name.
	        if(compressStream!=null){
	        	// The original file name is kept as the part's filename, so the server sees the
	        	// same name whichever body is sent.
	        	InputStreamBody fileBody  = new InputStreamBody(compressStream, file.getName());	       
	        	builder.addPart("picture", fileBody);
	        }
	        else{
	            FileBody bin = new FileBody(file);	        	
	            builder.addPart("picture", bin);
	        }

	        httppost.setEntity(builder.build());
            HttpResponse response = httpClient.execute(httppost, localContext);
            HttpEntity resEntity = response.getEntity();

            return getUTF8ContentFromEntity(resEntity);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

	/**
	 * Streams inputStream as the raw request body with the given content type and no cookies. The
	 * result is the reply text or null.
	 */
	public static String uploadFile(String url, InputStream inputStream, String contentType) {
		String jsonString = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		try {
			HttpPost httppost = new HttpPost(url);
			// Length -1 marks the size as unknown, so HttpClient sends the body chunked instead of
			// needing the length up front.
			InputStreamEntity entity = new InputStreamEntity(inputStream, -1);
			entity.setContentType(contentType);
			httppost.setEntity(entity);
			HttpResponse response = httpClient.execute(httppost, localContext);
			HttpEntity resEntity = response.getEntity();

			jsonString = getUTF8ContentFromEntity(resEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

}
