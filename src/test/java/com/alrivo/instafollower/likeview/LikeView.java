package com.alrivo.instafollower.likeview;

import com.alrivo.instafollower.TestSupport;
import com.alrivo.instafollower.callback.CountCallback;

import java.util.function.Consumer;

/** Steps shared by this package's tests. */
final class LikeView {

    private LikeView() {
    }

    /** Sends a request as a screen would and waits for its answer (an error fails the test). */
    static void call(Consumer<CountCallback> request) {
        final boolean[] done = new boolean[1];
        request.accept(new CountCallback() {
            @Override
            public void onCount(int count) {
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }
}
