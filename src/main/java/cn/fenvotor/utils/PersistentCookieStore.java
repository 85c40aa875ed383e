package cn.fenvotor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cookie jar kept in SharedPreferences, so the login session survives a restart of the app.
 * Session cookies (no expiry) are kept as well; expired ones are dropped.
 */
public class PersistentCookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String COOKIES_KEY = "cookies";

	private final SharedPreferences mPrefs;
	private final BasicCookieStore mStore = new BasicCookieStore();

	public PersistentCookieStore(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// An empty string means nothing was saved yet; a value that gives no list starts the jar
		// empty.
		String json = mPrefs.getString(COOKIES_KEY, "");
		if (!json.isEmpty()) {
			@SuppressWarnings("unchecked")
			List<StoredCookie> list = (List<StoredCookie>) JsonSerializeHelper.JsonDeserialize(json,
					new TypeToken<List<StoredCookie>>() {
					}.getType());
			if (list != null) {
				for (StoredCookie c : list)
					mStore.addCookie(c.toCookie());
			}
		}
	}

	/**
	 * Gives the client the stored cookies before a request.
	 */
	public synchronized void SetCookieStore(DefaultHttpClient httpClient) {
		mStore.clearExpired(new Date());
		// The client gets its own copy, so cookies the server sets during a request reach mStore
		// only through SaveCookieStore.
		BasicCookieStore store = new BasicCookieStore();
		for (Cookie c : mStore.getCookies())
			store.addCookie(c);
		httpClient.setCookieStore(store);
	}

	/**
	 * Takes over the client's cookies after a reply (the client already holds the stored ones
	 * plus what the server set or removed) and writes them to the preferences.
	 */
	public synchronized void SaveCookieStore(DefaultHttpClient httpClient) {
		CookieStore store = httpClient.getCookieStore();
		// Replaced, not merged: the client's store is the full set, so cookies the server removed
		// disappear here too.
		mStore.clear();
		if (store != null) {
			for (Cookie c : store.getCookies())
				mStore.addCookie(c);
		}
		// Expired cookies are dropped before writing, so the preferences never get them.
		mStore.clearExpired(new Date());
		save();
	}

	/**
	 * Forgets all cookies (logout).
	 */
	public synchronized void clear() {
		mStore.clear();
		// commit writes synchronously, so the cookies are gone from storage when this returns.
		mPrefs.edit().remove(COOKIES_KEY).commit();
	}

	private void save() {
		List<StoredCookie> list = new ArrayList<StoredCookie>();
		for (Cookie c : mStore.getCookies())
			list.add(new StoredCookie(c));
		mPrefs.edit().putString(COOKIES_KEY, JsonSerializeHelper.JsonSerializer(list)).commit();
	}

	/**
	 * Plain fields for Gson, with a no-argument constructor for reading back. Expiry is epoch
	 * milliseconds, null for a session cookie.
	 */
	private static class StoredCookie {
		String Name;
		String Value;
		String Domain;
		String Path;
		Long Expiry;
		boolean Secure;
		int Version;

		StoredCookie() {
		}

		StoredCookie(Cookie c) {
			Name = c.getName();
			Value = c.getValue();
			Domain = c.getDomain();
			Path = c.getPath();
			Expiry = c.getExpiryDate() == null ? null : c.getExpiryDate().getTime();
			Secure = c.isSecure();
			Version = c.getVersion();
		}

		/**
		 * Only these fields are restored; anything else the original cookie carried is not saved.
		 */
		Cookie toCookie() {
			BasicClientCookie c = new BasicClientCookie(Name, Value);
			c.setDomain(Domain);
			c.setPath(Path);
			c.setExpiryDate(Expiry == null ? null : new Date(Expiry));
			c.setSecure(Secure);
			c.setVersion(Version);
			return c;
		}
	}
}
