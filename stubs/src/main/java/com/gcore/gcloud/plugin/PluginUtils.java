// Stand-in for GCloud's plugin loader (com.gcore.gcloud.plugin.PluginUtils), which loads a GCloud
// plugin's native library. The plugins' native code is not part of this build: the stand-in
// records the names it was asked to load instead.
package com.gcore.gcloud.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginUtils {
    public static final List<String> loadedLibraries = new ArrayList<>();

    public static void loadLibrary(String libName) {
        if (!loadedLibraries.contains(libName)) {
            loadedLibraries.add(libName);
        }
    }
}
