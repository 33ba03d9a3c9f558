package unnamed;

import java.nio.file.Path;

public abstract class PathUtils {

    /**
     * Returns the relative path from {@code path} to {@code other}.
     */
    public static Path relativize(Path path, Path other) {
        // Path from path to other; both paths must be of the same kind, both relative or both
        // absolute.
        return path.relativize(other);
    }

}
