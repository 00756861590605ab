/*
 * Turns messages posted to this Handler into ProgressCallback calls on the handler's thread,
 * choosing the method by msg.what and passing the Bundle's "result" value. Code -1 hides progress
 * before onFinish, so the indicator is gone when the result arrives.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taltalia.bell.progress.ProgressCallback;

public class CallbackHandler extends Handler {
    /**
     * Null when built with the no-argument constructor; each case checks it, so messages are then
     * dropped.
     */
    private ProgressCallback callback;

    public CallbackHandler(ProgressCallback callback) {
        this.callback = callback;
    }

    public CallbackHandler() {}

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle bundle = msg.getData();
        // Stays null when the Bundle lacks a "result" key, so callbacks must accept null.
        Object obj = null;
        // Codes other than 0, -1, 1, 2 and 3 match no case and trigger no callback.
        switch (msg.what) {
            case 0: // start
                if (callback != null) callback.showProgress();
                break;
            case -1: // finish: hide progress, then deliver the result
                if (callback != null) {
                    if (bundle != null) obj = bundle.get("result");
                    callback.hideProgress();
                    callback.onFinish(obj);
                }
                break;
            case 1: // success
                if (callback != null) {
                    if (bundle != null) obj = bundle.get("result");
                    callback.onSuccess(obj);
                }
                break;
            case 2: // failure
                if (callback != null) {
                    if (bundle != null) obj = bundle.get("result");
                    callback.onFailure(obj);
                }
                break;
            case 3: // progress
                if (callback != null) {
                    if (bundle != null) obj = bundle.get("result");
                    callback.onProgress(obj);
                }
                break;
        }
    }
}
