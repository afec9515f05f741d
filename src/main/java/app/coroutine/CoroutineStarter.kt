@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutine

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Runs the coroutine body with [receiver] synchronously on the current thread until
 * the first real suspension point, then resumes [completion] as needed.
 */
fun <R, T> startUndispatched(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    // Every resume below goes through this returned continuation, so coroutine debug probes see
    // both the start and the completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val userContext = completion.context
        // The caller's thread context is installed only for the synchronous part of the body, and
        // the finally block restores it even when the block throws.
        val oldState = updateThreadContext(userContext, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(userContext, oldState)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the completion instead of the
        // caller. The return keeps the completion from being resumed a second time.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // If COROUTINE_SUSPENDED, the block suspended somewhere inside.
    // When it eventually resumes, it will call actualCompletion.resumeWith(value)
    // on its own, so we don't need to do anything here.
    if (result === COROUTINE_SUSPENDED) {
        return
    }
    // The block completed without suspending: resume the outer continuation synchronously.
    @Suppress("UNCHECKED_CAST")
    actualCompletion.resumeWith(Result.success(result as T))
}

/**
 * Returns the finished value or COROUTINE_SUSPENDED. It throws when the final state read from
 * receiver is a CompletedExceptionally.
 */
fun <T, R> startUndispatchedOrReturn(receiver: AbstractCoroutine<T>, start: R, block: suspend R.() -> T): Any? {
    // The receiver joined its parent job when it was made (AbstractCoroutine's constructor).
    val result = try {
        block.startCoroutineUninterceptedOrReturn(start, receiver)
    } catch (e: Throwable) {
        // A thrown exception is wrapped in CompletedExceptionally and passed to receiver.makeCompletingOnce like any other result,
        // rather than escaping here.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED || receiver.makeCompletingOnce(result) === COMPLETING_WAITING_CHILDREN) {
        COROUTINE_SUSPENDED
    } else {
        val state = receiver.state
        if (state is CompletedExceptionally) {
            throw recoverStackTrace(state.cause, receiver)
        }
        state.unboxState()
    }
}
