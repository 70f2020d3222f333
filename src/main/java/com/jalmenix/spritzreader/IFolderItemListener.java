/*
 * Declares three callbacks, each receiving a File, for folder item events.
 */
package com.jalmenix.spritzreader;

import java.io.File;

public interface IFolderItemListener
	{
	  void OnDirectoryChanged(File f);
	  void OnCannotFileRead(File f);
	  void OnFileClicked(File f);
	}
