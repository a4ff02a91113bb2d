/*
 * Process-wide set of libraries registered at runtime, created lazily by LibraryVersionComponent.
 */
package app.library;

import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {

    public static volatile LibraryRegistry INSTANCE;

    /**
     * Users synchronize on this set itself.
     */
    public final Set<Library> libraries = new HashSet<>();
}
