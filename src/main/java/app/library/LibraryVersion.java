/*
 * Immutable name and version pair used as a Library element. Equality and hashing are based on
 * both strings.
 */
package app.library;

import javax.annotation.Nonnull;

/**
 * Immutable value to express a version of a specific library.
 */
public final class LibraryVersion extends Library {

    public final String libraryName;
    public final String version;

    /**
     * Both arguments are checked eagerly, so every getter, equals and hashCode can dereference the
     * fields without null checks.
     */
    public LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    /**
     * Gets the library name.
     */
    @Override
    @Nonnull
    public String getLibraryName() {
        return libraryName;
    }

    /**
     * Gets the version of the library.
     */
    @Override
    @Nonnull
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any Library subclass through its getters, not only LibraryVersion. Two
        // objects are equal only when both name and version match.
        if (o instanceof Library) {
            Library that = (Library) o;
            return libraryName.equals(that.getLibraryName()) && version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines both fields, so objects that are equal under equals get the same hash.
        return ((libraryName.hashCode() ^ 1000003) * 1000003) ^ version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
    }
}
