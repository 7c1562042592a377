/*
 * Checked exception with a message; FileUtils.deleteFile throws it when a deletion fails.
 */
package com.galnelia.autils.exception;

public class FileException extends Exception {
    public FileException(String message) {
        super(message);
    }
}
