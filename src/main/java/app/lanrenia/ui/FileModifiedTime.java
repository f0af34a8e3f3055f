/*
 * Maps a File to its last-modified time, used to sort cached posters oldest first.
 */
package app.lanrenia.ui;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTime implements ToLongFunction {
    @Override
    public final long applyAsLong(Object file) {
        return ((File) file).lastModified();
    }
}
