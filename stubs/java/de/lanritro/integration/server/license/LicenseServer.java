/*
 * Stand-in for the integration server's licence server. It holds no licences: every request is
 * refused, and nothing (no key, setting or call) makes it grant one.
 */
package de.lanritro.integration.server.license;

/** Answers whether a licensed class may run: never. */
public final class LicenseServer {
	private LicenseServer() {
	}

	public static boolean isLicensed(Class<?> licensedClass) {
		return false;
	}
}
