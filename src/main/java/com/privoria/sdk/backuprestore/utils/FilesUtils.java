package com.privoria.sdk.backuprestore.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class FilesUtils {

    /**
     * Copies the file at source to destination, creating the destination's folder.
     */
    public static void copyFile(String source, String destination) throws IOException {
        // Commons IO creates any missing parent folders, overwrites an existing destination, and
        // throws IOException when the source is missing.
        FileUtils.copyFile(new File(source), new File(destination));
    }
}
