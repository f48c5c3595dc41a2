/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.engine.context.api;

import java.util.HashMap;
import java.util.Map;

/** Objects kept for one process run, and the user it runs for. */
public interface EngineContext {
	Object getObject(String key);

	void setObject(String key, Object value);

	void removeObject(String key);

	String getUserId();

	/** The plain context of one run: a map of objects. */
	class Default implements EngineContext {
		private final Map<String, Object> objects = new HashMap<>();
		private final String userId;

		public Default(String userId) {
			this.userId = userId;
		}

		@Override
		public Object getObject(String key) {
			return objects.get(key);
		}

		@Override
		public void setObject(String key, Object value) {
			objects.put(key, value);
		}

		@Override
		public void removeObject(String key) {
			objects.remove(key);
		}

		@Override
		public String getUserId() {
			return userId;
		}
	}
}
