/*
 * Orders files by last-modified time, newest first, and equal times compare as 0. A non-File
 * argument makes the cast throw ClassCastException.
 */
package org.dorvoria.paint;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        File f1 = (File)obj1;
        File f2 = (File)obj2;
        return (f1.lastModified() > f2.lastModified()) ? -1
                : (f1.lastModified() < f2.lastModified()) ? 1 : 0;
    }
}
