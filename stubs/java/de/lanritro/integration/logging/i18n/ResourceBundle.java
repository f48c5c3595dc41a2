/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.logging.i18n;

/** Messages from a properties bundle on the class path, named like "de/lanritro/x/bundle". */
public final class ResourceBundle {
	private final java.util.ResourceBundle bundle;

	private ResourceBundle(java.util.ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ResourceBundle getInstance(String baseName) {
		return new ResourceBundle(java.util.ResourceBundle.getBundle(baseName.replace('/', '.')));
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
