/*
 * Builds a NoSuchFileException from a file, another file and a reason string.
 */
package unnamed;

import java.nio.file.NoSuchFileException;

public abstract class FileExceptions {
    public static NoSuchFileException noSuchFile(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
