/*
 * Turns a folder into a tappable list. setDir fills items and a list of labels in the same order,
 * so the position of a tapped row indexes straight into items. A tapped folder, including the
 * parent behind "..", goes back through setDir, and a tapped file goes to the IFolderItemListener,
 * which also hears of each folder shown and of each one that can't be listed.
 */
package com.jalmenix.spritzreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists a folder's subfolders and its book files, with ".." to go up, and tells an
 * IFolderItemListener what is tapped.
 */
public class FolderLayout extends ListView implements AdapterView.OnItemClickListener {
	private IFolderItemListener folderListener = null;
	/**
	 * Entry n is the file behind row n of the adapter set in setDir.
	 */
	private ArrayList<File> items = new ArrayList<File>();
	
	public FolderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}
	
	public void setIFolderItemListener(IFolderItemListener listener) {
		this.folderListener = listener;
	}
	
	/**
	 * Shows the folder, or reports it with OnCannotFileRead when it can't be listed.
	 */
	public void setDir(File dir) {
		// listFiles gives null when the folder can't be listed, and the early return then leaves
		// items and the adapter as they were.
		File[] files = dir.listFiles();
		if (files == null) {
			folderListener.OnCannotFileRead(dir);
			return;
		}
		Arrays.sort(files);
		items.clear();
		ArrayList<String> names = new ArrayList<String>();
		// The root has no parent, so it gets no ".." row.
		if (dir.getParentFile() != null) {
			items.add(dir.getParentFile());
			names.add("..");
		}
		for (File f : files) {
			if (f.isDirectory()) {
				items.add(f);
				names.add(f.getName() + "/");
			}
		}
		for (File f : files) {
			// The extension check ignores case: Book.EPUB is listed, picture.jpg is not.
			if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(txt|epub|pdf|fb2)")) {
				items.add(f);
				names.add(f.getName());
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names));
		folderListener.OnDirectoryChanged(dir);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File f = items.get(position);
		if (f.isFile())
			folderListener.OnFileClicked(f);
		else
			setDir(f);
	}
}
