package com.branevex.aeeparser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Lays out an install for the tests: <tmp>/modules/MediatekLogView with prebuilt/ and
 * plugin-scripts/ from stubs/ beside modules/, and makes AEEParser take it as its root. Call it
 * before the first use of a class that reads the root in a static field.
 */
public final class TestInstall {
	private static Path sRoot;

	public static synchronized Path setUp() throws IOException {
		if (sRoot == null) {
			Path top = Files.createTempDirectory("logview-install");
			sRoot = Files.createDirectories(top.resolve("modules/MediatekLogView"));
			Path stubs = Paths.get(System.getProperty("logview.stubs")).toAbsolutePath();
			Files.createSymbolicLink(top.resolve("prebuilt"), stubs.resolve("prebuilt"));
			Files.createSymbolicLink(top.resolve("plugin-scripts"), stubs.resolve("plugin-scripts"));
			AEEParser._rootFolder = new org.eclipse.core.runtime.Path(sRoot.toString());
		}
		return sRoot;
	}

	/** A new empty folder for one test's files. */
	public static File newFolder(String name) throws IOException {
		return Files.createTempDirectory(name).toFile();
	}
}
