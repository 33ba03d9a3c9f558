/*
 * Builds a FileSystemException that names only the file, which may be null when unknown.
 */
package unnamed;

import java.nio.file.FileSystemException;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class FileSystemExceptions {
    
    public static FileSystemException create(String file) {
        return new FileSystemException(file);
    }
    
}
