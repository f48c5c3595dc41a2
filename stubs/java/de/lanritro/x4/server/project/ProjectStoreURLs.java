/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.x4.server.project;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Opens the server's store URLs, xstore: and x4db:, as files of the project store named by the
 * project.root setting. Registered in META-INF/services.
 */
public class ProjectStoreURLs extends URLStreamHandlerProvider {

	/** The store path of a URL: xstore:/A/b and xstore://A/b both give A/b. */
	static String pathOf(URL url) {
		String host = url.getHost() == null ? "" : url.getHost();
		return host.isEmpty() ? url.getPath() : host + url.getPath();
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!"xstore".equals(protocol) && !"x4db".equals(protocol)) {
			return null;
		}
		return new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					@Override
					public void connect() {
						connected = true;
					}

					@Override
					public InputStream getInputStream() throws IOException {
						return ProjectExplorer.fromSetting().read(new ProjectPath(false, pathOf(url)));
					}
				};
			}
		};
	}
}
