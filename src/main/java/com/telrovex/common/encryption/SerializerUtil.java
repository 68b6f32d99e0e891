package com.telrovex.common.encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializerUtil {

	public static byte[] serialize(Object object) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();
		return bos.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public static <T> T deserialize(byte[] bytes) throws Exception {
		return (T) readObjectFromStream(new ByteArrayInputStream(bytes));
	}

	// Reads exactly one object, as written by serialize, so the next call on the same stream reads the next one
	public static Object readObjectFromStream(InputStream inputStream) throws Exception {
		return new ObjectInputStream(inputStream).readObject();
	}
}
