/*
 * Component factory for InfoProvider. It takes the container's full set of Library components and
 * pairs it with the single LibraryRegistry. The registry is created on first use with
 * double-checked locking on the volatile INSTANCE, so concurrent create calls share one registry.
 */
package app.library;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

/** Creates the library info provider. */
public final class LibraryVersionComponent implements ComponentFactory<InfoProvider> {

    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override
    public InfoProvider create(ComponentContainer container) {
        Set<Library> set = container.setOf(Library.class);
        LibraryRegistry registry = LibraryRegistry.INSTANCE;
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                // Re-read under the lock, so a registry another thread created after the first
                // check is reused rather than replaced.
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
