/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.x4.server.project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads from the project store. Here the store is a folder on this machine, named by the setting
 * project.root (the working directory by default).
 */
public class ProjectExplorer {
	public static final String ROOT_PROPERTY = "project.root";

	private final Path root;

	public ProjectExplorer(Path root) {
		this.root = root;
	}

	/** The store named by the project.root setting. */
	public static ProjectExplorer fromSetting() {
		return new ProjectExplorer(Paths.get(System.getProperty(ROOT_PROPERTY, ".")));
	}

	private Path resolve(ProjectPath path) {
		String relative = path.getPath();
		while (relative.startsWith("/")) {
			relative = relative.substring(1);
		}
		return root.resolve(relative);
	}

	public InputStream read(ProjectPath path) throws IOException {
		return Files.newInputStream(resolve(path));
	}
}
