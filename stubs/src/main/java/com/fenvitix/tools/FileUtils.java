// Stand-in for the INTL SDK host's file helper.
package com.fenvitix.tools;

import java.io.File;

public class FileUtils {
    /** Deletes the directory at path with everything in it; false if something remains. */
    public boolean deleteDir(String path) {
        if (path == null) return false;
        return delete(new File(path));
    }

    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return !file.exists() || file.delete();
    }
}
