package app.library;

import c.c.d.g.e;
import c.c.d.g.f;
import c.c.d.g.v;

import java.util.Set;

/** Creates the library info provider. */
public final class LibraryVersionComponent implements f {

    /**
     * Single shared factory; it keeps no state of its own.
     */
    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override
    public Object a(e container) {
        @SuppressWarnings("unchecked")
        Set<Library> set = ((v) container).b(Library.class);
        LibraryRegistry registry = LibraryRegistry.INSTANCE;
        // Double-checked lazy creation. The second read under the class lock makes sure only one
        // registry is created when threads race.
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                registry = LibraryRegistry.INSTANCE;
                if (registry == null) {
                    registry = new LibraryRegistry();
                    LibraryRegistry.INSTANCE = registry;
                }
            }
        }
        return new LibraryInfoProvider(set, registry);
    }
}
