/*
 * Builds a FileSystemLoopException naming the file at which a directory cycle was met.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class FileSystemLoopExceptions {
    
    public static FileSystemLoopException create(String file) {
        return new FileSystemLoopException(file);
    }
    
}
