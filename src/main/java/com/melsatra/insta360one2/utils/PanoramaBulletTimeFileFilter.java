/*
 * File filter that accepts non-empty, non-hidden .insv files whose embedded metadata marks them as
 * bullet-time video.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaBulletTimeFileFilter implements FileFilter, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean accept(File file) {
		// length() is 0 both for empty and for nonexistent files, so both are rejected before the
		// name is read.
		if (null == file || 0 == file.length()) return false;
		char c = file.getName().charAt(0);
		if ('.' == c) {
			return false;
		}
		return isBulletTime(file);
	}

	public static boolean isBulletTime(File file) {
		if (!file.getName().toLowerCase().endsWith(".insv")) {
			return false;
		}
		// Parses the file with ARObject on each call, so filtering a folder reads every .insv
		// file's metadata.
		int subMediaType = ARObject.create(file.getAbsolutePath()).getSubMediaType();
		return ExtraMetadata.SubMediaType.VIDEO_BULLETTIME.getValue() == subMediaType;
	}
}
