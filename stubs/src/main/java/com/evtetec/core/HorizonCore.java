// Stand-in for the maker's platform library: per-thread request context (com.evtetec.core.HorizonCore).
package com.evtetec.core;

/** Values bound to the current thread; a caller sets them before calling the engine. */
public enum HorizonCore {
	USER_ID;

	private final ThreadLocal<String> value = new ThreadLocal<String>();

	public String value() {
		return value.get();
	}

	public void set(String v) {
		value.set(v);
	}
}
