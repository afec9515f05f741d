package app.media;

import G0.n_2;

import java.io.IOException;

/**
 * Passed to progressive sources; load errors are ignored here.
 */
public final class LoadErrorHandler implements n_2.a_2 {
    @Override
    public void a(IOException error) {
    }

    LoadErrorHandler() {
    }
}
