package app.library;

import javax.annotation.Nonnull;

/**
 * A library name and version.
 */
public abstract class Library {

    /**
     * Neither name nor version may be null.
     */
    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();
}
