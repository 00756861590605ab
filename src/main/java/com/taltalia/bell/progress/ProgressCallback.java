/*
 * Lifecycle hooks a long request calls to show and hide progress and report its outcome.
 */
package com.taltalia.bell.progress;

public interface ProgressCallback {
    void showProgress();

    void hideProgress();

    void onStart();

    void onSuccess(Object value);

    void onFinish(Object value);

    void onCancelled(Object value);

    void onProgress(Object total);

    void onFailure(Object t);
}
