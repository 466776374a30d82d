/*
 * Writes the content of a byte buffer to a file, replacing what was there before.
 */
package org.alnoza.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class HelpersReadWrite {

	// missing folders of the file are created
	public static void writeOutputStream(String file, ByteArrayOutputStream bos) throws Exception {
		File out = new File(file);
		// A bare file name has no parent folder, so no folder is created for it.
		if (out.getParentFile() != null) out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bos.writeTo(fos);
		fos.close();
	}
}
