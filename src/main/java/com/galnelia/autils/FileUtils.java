/*
 * Thin wrappers over java.io.File; deleteFile turns a false result from delete, including for a
 * missing file, into FileException.
 */
package com.galnelia.autils;

import com.galnelia.autils.exception.FileException;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isExistFile(String path) {
        return new File(path).isFile();
    }

    public static void deleteFile(String path) throws FileException {
        if (!new File(path).delete()) {
            throw new FileException("文件删除失败：" + path);
        }
    }
}
