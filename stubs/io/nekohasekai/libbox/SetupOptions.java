// Stand-in for libbox's setup options: the stand-in engine keeps no files, so the paths go unused.
package io.nekohasekai.libbox;

public final class SetupOptions {
    public void setBasePath(String basePath) {
    }

    public void setWorkingPath(String workingPath) {
    }

    public void setTempPath(String tempPath) {
    }

    public void setDebug(boolean debug) {
    }
}
