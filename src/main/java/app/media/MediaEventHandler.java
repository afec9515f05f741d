package app.media;

import G0.q_2;
import G0.r_2;

import java.io.IOException;

/**
 * Passed to HLS sources; every media event, including load errors and cancellations, is ignored.
 */
public final class MediaEventHandler implements r_2 {
    MediaEventHandler() {
    }

    @Override
    public void l(int windowIndex, q_2.a_2 mediaPeriodId, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void A(int windowIndex, q_2.a_2 mediaPeriodId) {
    }

    @Override
    public void h(int windowIndex, q_2.a_2 mediaPeriodId, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void v(int windowIndex, q_2.a_2 mediaPeriodId, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void F(int windowIndex, q_2.a_2 mediaPeriodId, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void D(int windowIndex, q_2.a_2 mediaPeriodId, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void x(int windowIndex, q_2.a_2 mediaPeriodId) {
    }

    @Override
    public void G(int windowIndex, q_2.a_2 mediaPeriodId) {
    }

    /**
     * Load failures are dropped here, so any handling must come through the player callbacks.
     */
    @Override
    public void B(int windowIndex, q_2.a_2 mediaPeriodId, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
    }
}
