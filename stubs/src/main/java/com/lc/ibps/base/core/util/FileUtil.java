// Stand-in for the platform's file helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.BaseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写（UTF-8）。
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new BaseException(BaseException.DEFAULT_STATE, "read file failed: " + path, e);
		}
	}

	public static void writeFile(String path, String content) {
		try {
			File file = new File(path);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new BaseException(BaseException.DEFAULT_STATE, "write file failed: " + path, e);
		}
	}
}
