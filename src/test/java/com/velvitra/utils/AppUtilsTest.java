package com.velvitra.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static void write(File f, String text) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    @Test
    public void readFileTakesAbsolutePathsFromDiskOthersFromAssetsAndCaches() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "config.txt");
        write(f, "first");
        assertEquals("first", AppUtils.readFile(f.getPath(), true));
        write(f, "second");
        assertEquals("first", AppUtils.readFile(f.getPath(), true));
        assertEquals("second", AppUtils.readFile(f.getPath(), false));

        assertTrue(AppUtils.readFile("bunny/config.txt", false).contains("itemList"));
        assertNull(AppUtils.readFile("missing/config.txt", false));
    }
}
