/*
 * Static shortcuts that build y values through the a overloads of y.a_3, one per argument shape.
 * The shapes are a single key, a key and value with or without a boolean, and a name with an f.a
 * operation and varargs, optionally flagged.
 */
package unnamed;

import io.renbeza.client.meta.format2.f;
import io.renbeza.client.meta.format2.y;

public abstract class MetaKeyFactory {
	static {
		y.a companion = y.a_3;
	}

	public static y of(String key) {
		return y.a_3.a(key);
	}

	/**
	 * Because args is varargs, a call with no trailing strings passes an empty array, not null.
	 */
	public static y ofFlagged(String name, f.a operation, boolean allFlag, String... args) {
		return y.a_3.a(name, operation, allFlag, args);
	}

	public static y ofArgs(String name, f.a operation, String... args) {
		return y.a_3.a(name, operation, args);
	}

	public static y ofPair(String key, String value) {
		return y.a_3.a(key, value);
	}

	public static y ofPairFlagged(String key, String value, boolean type) {
		return y.a_3.a(key, value, type);
	}
}
