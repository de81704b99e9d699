/*
 * Unpacks the zip file already downloaded for the view's item into a directory in the app files
 * directory, named through getHexaMD5 of the zip path. It then finds an HTML file in that
 * directory and, on the UI thread, loads it into the view.
 */
package fr.rennomex.task;

import fr.rennomex.io.FileUtils;
import fr.rennomex.io.StringUtils;
import fr.rennomex.parse.EGSObject;
import fr.rennomex.view.EGSView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZipTask implements IOTask {

	protected String htmlfilepath;

	protected SoftReference<EGSView> view;

	public ZipTask(EGSView view) {
		this.view = new SoftReference<EGSView>(view);
	}

	@Override
	public void doInBackground() {
		if (view != null && view.get() != null && view.get().getEGSObject() != null) {

			EGSObject object = view.get().getEGSObject();
			if (object != null && object.getFilePath() != null
					&& new File(object.getFilePath()).exists()) {
				String dirname = StringUtils.getHexaMD5(object.getFilePath());
				File destfile = new File(view.get().getContext().getFilesDir(), dirname);
				// A plain file in the way is deleted before the directory is created; an existing
				// directory is reused, and extraction writes into it.
				if (!destfile.isDirectory()) {
					destfile.delete();
					destfile.mkdirs();
				}
				FileUtils.unZipspec(object.getFilePath(), destfile.getPath());
				htmlfilepath = findHtml(destfile.getPath());
			}
		}
	}

	/**
	 * Collects every file path breadth-first, top-level files before those in subdirectories, and
	 * returns the last path that ends with "html", which also matches ".xhtml". Returns null when
	 * there is no match or the directory cannot be listed.
	 */
	public static String findHtml(String strPath) {

		List<String> paths = new ArrayList<String>();
		String pathhtml = null;
		LinkedList<File> list = new LinkedList<File>();
		File dir = new File(strPath);
		File[] file = dir.listFiles();
		int i;
		if (file != null) {
			for (i = 0; i < file.length; i++) {
				if (file[i].isDirectory())
					list.add(file[i]);
				else {
					paths.add(file[i].getAbsolutePath());
				}
			}
		}
		File tmp;
		while (!list.isEmpty()) {
			tmp = list.removeFirst();
			if (tmp.isDirectory()) {
				file = tmp.listFiles();
				// listFiles returns null for a directory it cannot read, and such directories are
				// skipped.
				if (file == null)
					continue;
				for (i = 0; i < file.length; i++) {
					if (file[i].isDirectory())
						list.add(file[i]);
					else
						paths.add(file[i].getAbsolutePath());
				}
			} else {
				paths.add(tmp.getAbsolutePath());
			}
		}
		for (String path : paths) {
			if (path.endsWith("html"))
				pathhtml = path;
		}
		return pathhtml;
	}

	@Override
	public void onPostExecute() {
		if (htmlfilepath != null && view != null && view.get() != null)
			view.get().loadHtmlFile(htmlfilepath);
	}

	@Override
	public void onCancel() {
	}

}
