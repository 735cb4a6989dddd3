package es.telnotra.osiris.maskdesigner.coregui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter of the file choosers: shows the directories and the files with the
 * given extension (ignoring case)
 */
public class MDPFileFilter extends FileFilter {

	/**
	 * The extension of the accepted files, without the dot
	 */
	private final String extension;

	/**
	 * The description shown by the file chooser
	 */
	private final String description;

	/**
	 * @param extension
	 *            the extension of the accepted files, without the dot (e.g.
	 *            "mdp")
	 * @param description
	 *            the description shown by the file chooser
	 */
	public MDPFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return f.getName().toLowerCase().endsWith(
				"." + this.extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return this.description + " (*." + this.extension + ")";
	}
}
