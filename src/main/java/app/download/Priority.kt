/*
 * Three download priorities, declared from LOW to HIGH, so their ordinals rise in that order.
 */
package app.download

/** Order in which queued downloads start: higher first, equal ones in the order they were enqueued. */
enum class Priority {
    LOW,
    NORMAL,
    HIGH
}
