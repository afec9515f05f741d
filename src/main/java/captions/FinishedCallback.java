/*
 * Wraps a one-argument completion callback as a no-argument Kotlin function; invoking it calls the
 * wrapped callback with true and returns Unit.
 */
package captions;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class FinishedCallback extends Lambda implements Function0 {
    final kotlin.jvm.functions.Function1 onFinished;

    FinishedCallback(kotlin.jvm.functions.Function1 function1) {
        super(0);
        this.onFinished = function1;
    }

    public final void notifyFinished() {
        this.onFinished.invoke(Boolean.TRUE);
    }

    @Override
    public Object invoke() {
        notifyFinished();
        return Unit.INSTANCE;
    }
}
