package app.talk;

/**
 * The app-wide history holder that StatefulHostBase creates on first use and drops when cleared;
 * its callers read no members of it.
 */
public final class History {
    public History() {
    }
}
