package com.jalmezo.multimobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FileScannerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void walksATreeAndTakesAPlainFileAlone() throws Exception {
        File root = folder.newFolder("music");
        File album = new File(root, "album");
        assertTrue(new File(album, "empty").mkdirs());
        File a = new File(root, "a.mp3");
        File b = new File(album, "b.flac");
        assertTrue(a.createNewFile());
        assertTrue(b.createNewFile());

        FileScanner.ScanResult result = FileScanner.scan(root);
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(result.getFiles()));
        assertEquals(new HashSet<>(Arrays.asList(root, album, new File(album, "empty"))),
                new HashSet<>(result.getDirectories()));

        FileScanner.ScanResult single = FileScanner.scan(a);
        assertEquals(Arrays.asList(a), single.getFiles());
        assertTrue(single.getDirectories().isEmpty());
        assertTrue(FileScanner.scan(new File(root, "missing")).getFiles().isEmpty());
    }
}
