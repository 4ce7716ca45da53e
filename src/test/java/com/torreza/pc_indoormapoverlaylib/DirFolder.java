/*
 * Adapts a java.io directory to the library's AbstractFolder and AbstractFile types so tests can
 * load a venue from disk. listFiles wraps each entry as a DirFile, file(name) resolves a child
 * path, and a stream opens only when it is asked for.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The README's venue folder: the files of one directory.
 */
class DirFolder extends AbstractFolder {
	private final File m_dir;

	DirFolder(File dir) {m_dir = dir;}

	@Override
	public AbstractFile[] listFiles() {
		// m_dir must exist as a readable directory, because File.listFiles returns null otherwise;
		// the order of the entries is not specified.
		File[] files = m_dir.listFiles();
		AbstractFile[] ret = new AbstractFile[files.length];
		for (int i = 0; i < files.length; i++)
			ret[i] = new DirFile(files[i]);
		return ret;
	}

	@Override
	public AbstractFile file(String name) {return new DirFile(new File(m_dir, name));}

	static class DirFile extends AbstractFile {
		private final File m_file;

		DirFile(File file) {m_file = file;}

		@Override
		public String getName() {return m_file.getName();}

		@Override
		public InputStream getInputStream() {
			try {
				return new FileInputStream(m_file);
			}
			catch (IOException ex) {
				// A file that cannot be opened yields null instead of an exception; the caller
				// owns a returned stream and must close it.
				return null;
			}
		}
	}
}
