package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the iFlytek speech SDK's TextUnderstander, the cloud's understanding of a text (the
 * SDK and its cloud are not available here). It answers on the main thread, in the cloud's JSON
 * form ({"rc", "text", "service", "semantic": {"slots"}}), by plain rules on the text:
 * a web address in it gives service "website" with that address; a known site's name with a word
 * of opening (打开, 访问, 进入, 网站, 官网) gives "website" with the site's address; anything else
 * gives "websearch" with the text as keywords. It works only after SpeechUtility.createUtility.
 */
public class TextUnderstander {
	private static final Pattern WEB_ADDRESS = Pattern.compile(
			"(https?://)?((?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,})(/[\\x21-\\x7e]*)?");
	private static final Pattern OPENING = Pattern.compile("打开|访问|进入|网站|官网");
	private static final String[][] SITES = {
			{ "百度", "http://www.baidu.com" },
			{ "新浪", "http://www.sina.com.cn" },
			{ "网易", "http://www.163.com" },
			{ "淘宝", "http://www.taobao.com" },
			{ "京东", "http://www.jd.com" } };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mUnderstanding;

	private TextUnderstander() {
	}

	public static TextUnderstander createTextUnderstander(Context context, final InitListener listener) {
		TextUnderstander understander = new TextUnderstander();
		if (listener != null) {
			understander.mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INIT);
				}
			});
		}
		return understander;
	}

	public int understandText(String text, final TextUnderstanderListener listener) {
		if (SpeechUtility.getUtility() == null)
			return ErrorCode.ERROR_NOT_INIT;
		final String json;
		try {
			json = understand(text == null ? "" : text.trim());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mUnderstanding = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mUnderstanding = false;
				if (listener != null)
					listener.onResult(new UnderstanderResult(json));
			}
		});
		return ErrorCode.SUCCESS;
	}

	public boolean isUnderstanding() {
		return mUnderstanding;
	}

	public void cancel() {
		mHandler.removeCallbacksAndMessages(null);
		mUnderstanding = false;
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	static String understand(String text) throws JSONException {
		JSONObject answer = new JSONObject().put("rc", 0).put("text", text);
		JSONObject slots = new JSONObject();
		String siteName = null, siteUrl = null;
		Matcher address = WEB_ADDRESS.matcher(text);
		if (address.find()) {
			siteName = address.group(2);
			siteUrl = address.group(1) == null ? "http://" + address.group() : address.group();
		} else if (OPENING.matcher(text).find()) {
			for (String[] site : SITES) {
				if (text.contains(site[0])) {
					siteName = site[0];
					siteUrl = site[1];
					break;
				}
			}
		}
		if (siteName != null) {
			answer.put("service", "website").put("operation", "OPEN");
			slots.put("name", siteName).put("url", siteUrl);
		} else {
			answer.put("service", "websearch").put("operation", "QUERY");
			slots.put("keywords", text);
		}
		return answer.put("semantic", new JSONObject().put("slots", slots)).toString();
	}
}
