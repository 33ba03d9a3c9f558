/*
 * Wraps an IOException in an unchecked DirectoryIteratorException; a null cause makes its
 * constructor throw NullPointerException.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.DirectoryIteratorException;

public abstract class DirectoryIteratorExceptions {
    public static DirectoryIteratorException wrap(IOException cause) {
        return new DirectoryIteratorException(cause);
    }
}
