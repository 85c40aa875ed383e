/*
 * Converts between JSON text and objects with Gson; both methods catch any exception, print its
 * stack trace and return null rather than throw, so callers must check for null.
 */
package cn.fenvotor.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class JsonSerializeHelper {

	public static Object JsonDeserialize(String jsonString, Type type) {
		Object o = null;
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			o = gson.fromJson(jsonString, type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return o;
	}

	public static String JsonSerializer(Object t) {
		String jsonString = null;
		try {
			// Serialization skips static, transient and volatile fields, while deserialization
			// uses default Gson settings.
			GsonBuilder builder = new GsonBuilder()
					.excludeFieldsWithModifiers(Modifier.STATIC,
							Modifier.TRANSIENT, Modifier.VOLATILE);
			Gson gson = builder.create();
			jsonString = gson.toJson(t);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonString;
	}

}
