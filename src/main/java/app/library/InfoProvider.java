package app.library;

/**
 * Provides information about the libraries in use.
 */
public interface InfoProvider {

  /**
   * Gets a string representation of the main library info. It should be in the form of
   * space-separated list of {@code name/version}.
     */
  String getInfo();
}
