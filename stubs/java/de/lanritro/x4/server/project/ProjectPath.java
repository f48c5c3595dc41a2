/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.x4.server.project;

import java.net.URL;

/** A path in the project store, such as "Project/Folder/descriptor.xml". */
public class ProjectPath {
	private final String path;

	/**
	 * @param folder whether the path names a folder rather than a file (this store reads files only)
	 * @param path the path below the store's root
	 */
	public ProjectPath(boolean folder, String path) {
		this.path = path;
	}

	/** A store URL such as xstore:/Project/file or xstore://Project/file. */
	public ProjectPath(URL url) {
		this(false, ProjectStoreURLs.pathOf(url));
	}

	public String getPath() {
		return path;
	}
}
