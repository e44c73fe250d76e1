/*
 * A recursive, depth-first walk fills one ScanResult. scan is the only entry point, and the
 * getters return the very lists the walk filled.
 */
package com.jalmezo.multimobile.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks a picked path: every directory under it, the path itself included, and every plain file.
 */
public class FileScanner {

    public static ScanResult scan(File file) {
        ScanResult result = new ScanResult();
        walk(file, result);
        return result;
    }

    /**
     * A path that is neither directory nor file, such as one that does not exist, adds nothing. A
     * directory whose listing comes back null is kept but not entered. Scanning /a holding
     * /a/b/c.jpg gives directories [/a, /a/b] and files [/a/b/c.jpg].
     */
    private static void walk(File file, ScanResult result) {
        if (file.isDirectory()) {
            result.directories.add(file);
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    walk(child, result);
                }
            }
        } else if (file.isFile()) {
            result.files.add(file);
        }
    }

    public static class ScanResult {
        private final List<File> directories = new ArrayList<>();
        private final List<File> files = new ArrayList<>();

        public List<File> getDirectories() {
            return directories;
        }

        public List<File> getFiles() {
            return files;
        }
    }
}
