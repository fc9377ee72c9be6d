/*
 * File filter that accepts only directories.
 */
package org.dorvoria.paint;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {

	@Override
	public final boolean accept(File file) {
		return file.isDirectory();
	}

}
