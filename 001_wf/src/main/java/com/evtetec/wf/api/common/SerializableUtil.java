package com.evtetec.wf.api.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java-serialized objects as Base64 text, for the text columns that keep flow data.
 */
public class SerializableUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(SerializableUtil.class);

	/**
	 * null when the object (or a value in it) cannot be serialized.
	 */
	public static String objectToString(Object o) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		} catch (Exception e) {
			LOGGER.warn("cannot serialize: {}", e.toString());
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * The object objectToString wrote; null when the text is not such an object.
	 */
	public static Object stringToObject(String s) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
			return in.readObject();
		} catch (Exception e) {
			LOGGER.warn("cannot deserialize: {}", e.toString());
			return null;
		}
	}
}
