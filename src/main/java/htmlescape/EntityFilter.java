/*
 * Declares an empty marker type that each entity table stores as its filter.
 */
package htmlescape;

interface EntityFilter {
}
