/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.core;

import de.lanritro.integration.engine.context.api.EngineContext;

/**
 * The context of the running process. Its objects live for the whole run, so an iterating operation
 * continues where its previous call stopped.
 */
public final class ProcessContext {
	private static EngineContext engineContext = new EngineContext.Default(System.getProperty("user.name"));

	private ProcessContext() {
	}

	public static EngineContext getEngineContext() {
		return engineContext;
	}

	/** Starts a new process context; the server does this once per run. */
	public static void setEngineContext(EngineContext context) {
		engineContext = context;
	}

	public static Object get(String key) {
		return engineContext.getObject(key);
	}

	public static void set(String key, Object value) {
		engineContext.setObject(key, value);
	}

	public static void remove(String key) {
		engineContext.removeObject(key);
	}
}
