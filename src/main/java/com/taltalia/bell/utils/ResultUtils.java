/*
 * Turns a message string into an RxJava error for an ObservableEmitter, wrapped in a plain
 * Exception so subscribers get only the text.
 */
package com.taltalia.bell.utils;

import io.reactivex.ObservableEmitter;

public class ResultUtils {
    /**
     * Ends the emitter with an error; an emitter already disposed drops it.
     */
    public static void emitError(ObservableEmitter<?> emitter, String msg) {
        emitter.tryOnError(new Exception(msg));
    }
}
