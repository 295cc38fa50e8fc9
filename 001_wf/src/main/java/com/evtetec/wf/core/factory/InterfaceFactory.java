package com.evtetec.wf.core.factory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one loader by class name (actions, node handlers, rules, plug-ins).
 */
public class InterfaceFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceFactory.class);

	/**
	 * A new instance of the class per call, through its no-arg constructor; null when the name is
	 * empty or the class cannot be loaded or built.
	 */
	public static Object getNewInterface(String className) {
		try {
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (Exception | LinkageError e) {
			LOGGER.debug("cannot build class [{}]: {}", className, e.toString());
			return null;
		}
	}
}
