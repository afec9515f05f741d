package app.ui;

/**
 * Empty abstract base with no members.
 */
public abstract class AbstractStub {
}
