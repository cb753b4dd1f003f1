package com.zenbetia.util.convert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class Convert {

	/**
	 * Reads back a Java-serialized object (e.g. a model3d blob); null when the bytes are no
	 * serialized object.
	 */
	public static Object bytes2Object(byte[] bytes) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
