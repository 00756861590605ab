/*
 * Checks that CallbackHandler turns message codes into ProgressCallback calls. A Proxy records
 * each call as the method name plus its first argument. All seven messages are queued first, and
 * one idle of the main looper then delivers them in order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.taltalia.bell.progress.ProgressCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackHandlerTest {

    @Test
    public void handsEachCodeToItsCallbackAndDropsOthers() {
        List<String> calls = new ArrayList<>();
        CallbackHandler handler = new CallbackHandler((ProgressCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ProgressCallback.class}, (p, m, a) -> {
                    // Methods without arguments get a null array, so they are recorded by name
                    // alone.
                    calls.add(m.getName() + (a == null ? "" : "=" + a[0]));
                    return null;
                }));
        for (int code : new int[]{0, -1, 1, 2, 3, 4, -2}) {
            Message msg = handler.obtainMessage(code);
            Bundle data = new Bundle();
            data.putString("result", "r" + code);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Codes 0 and -1 give showProgress, hideProgress and onFinish with the -1 result. Codes 1,
        // 2 and 3 give onSuccess, onFailure and onProgress with their "result" string. Codes 4 and
        // -2 give nothing.
        assertEquals(Arrays.asList("showProgress", "hideProgress", "onFinish=r-1", "onSuccess=r1",
                "onFailure=r2", "onProgress=r3"), calls);
    }
}
