package captions;

import O1.r_2;

import Y1.a_2;

import Z1.m_2;

final class FinishedCallback extends m_2 implements a_2 {
    final Y1.l_2 onFinished;

    FinishedCallback(Y1.l_2 function1) {
        super(0);
        this.onFinished = function1;
    }

    /**
     * The callback always receives Boolean.TRUE. No failure value is ever passed.
     */
    public final void notifyFinished() {
        this.onFinished.invoke(Boolean.TRUE);
    }

    @Override
    public Object invoke() {
        notifyFinished();
        return r_2.a;
    }
}
