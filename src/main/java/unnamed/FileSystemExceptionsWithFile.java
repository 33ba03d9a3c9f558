/*
 * Builds a FileSystemException from a file, a second file and a reason, any of which may be null.
 */
package unnamed;

import java.nio.file.FileSystemException;

@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class FileSystemExceptionsWithFile {
    
    public static FileSystemException create(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }
    
}
