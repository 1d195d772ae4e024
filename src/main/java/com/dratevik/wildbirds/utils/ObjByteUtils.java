/*
 * Turns a Serializable object into Java serialization bytes and back using in-memory streams, so
 * output from serialize can be stored and later passed to deserialize. Neither method throws: any
 * failure is logged through WBLog and the result is null.
 */
package com.dratevik.wildbirds.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjByteUtils {
	public static byte[] serialize(Serializable obj) {
		byte[] buf = null;
		// A null object gives null without opening any stream.
		if (obj != null) {
			ObjectOutputStream oos = null;
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				oos.flush();
				buf = bos.toByteArray();
			} catch (Exception e) {
				WBLog.logException(e);
			} finally {
				try {
					if (oos != null)
						oos.close();
				} catch (Exception e) {
					WBLog.logException(e);
				}
				try {
					if (bos != null)
						bos.close();
				} catch (Exception e) {
					WBLog.logException(e);
				}
			}
		}
		return buf;
	}

	public static Object deserialize(byte[] buf) {
		Object obj = null;
		// Null or zero-length input gives null. So does any read failure, including a class in the
		// stream that cannot be found.
		if (buf != null && buf.length != 0) {
			ObjectInputStream ois = null;
			ByteArrayInputStream bis = null;
			try {
				bis = new ByteArrayInputStream(buf);
				ois = new ObjectInputStream(bis);
				obj = ois.readObject();
			} catch (Exception e) {
				WBLog.logException(e);
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (Exception e) {
					WBLog.logException(e);
				}
				try {
					if (bis != null)
						bis.close();
				} catch (Exception e) {
					WBLog.logException(e);
				}
			}
		}
		return obj;
	}
}
