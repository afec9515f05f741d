package app.ui;

/**
 * The sender of a navigation request; it is kept as the app's pending navigation arguments until
 * the next request replaces it.
 */
public interface NavArgs {
}
