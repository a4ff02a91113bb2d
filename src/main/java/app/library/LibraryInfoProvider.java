/*
 * Builds the space-separated name/version string that InfoProvider describes. It joins the Library
 * set given at construction, fixed once in libraryInfo, with whatever the shared LibraryRegistry
 * holds when getInfo is called. The registry set is read while holding its own monitor, the same
 * lock other users of LibraryRegistry are expected to take.
 */
package app.library;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides information about libraries used by an application.
 */
public class LibraryInfoProvider implements InfoProvider {

    public final String libraryInfo;

    public final LibraryRegistry registry;

    public LibraryInfoProvider(Set<Library> libraries, LibraryRegistry registry) {
        this.libraryInfo = formatLibraries(libraries);
        this.registry = registry;
    }

    /**
     * Example: libraries {a/1, b/2} give "a/1 b/2", in set iteration order. The separator goes in
     * only while more elements remain, so there is no trailing space. An empty set gives "".
     */
    public static String formatLibraries(Set<Library> libraries) {
        StringBuilder info = new StringBuilder();
        for (Iterator<Library> iterator = libraries.iterator(); iterator.hasNext(); ) {
            Library library = iterator.next();
            info.append(library.getLibraryName()).append('/').append(library.getVersion());
            if (iterator.hasNext()) {
                info.append(' ');
            }
        }
        return info.toString();
    }

    /**
     * If the registry is empty, only the fixed string is returned. Otherwise one space and the
     * registry's libraries are appended, for example "a/1 b/2 c/3".
     */
    @Override
    public String getInfo() {
        Set<Library> frameworks;
        synchronized (registry.libraries) {
            frameworks = Collections.unmodifiableSet(registry.libraries);
        }
        if (frameworks.isEmpty()) {
            return this.libraryInfo;
        } else {
            Set<Library> registered;
            synchronized (registry.libraries) {
                registered = Collections.unmodifiableSet(registry.libraries);
            }
            return this.libraryInfo + ' ' + formatLibraries(registered);
        }
    }
}
