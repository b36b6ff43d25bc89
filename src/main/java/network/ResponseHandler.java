/*
 * Adapts Ion's completion callback to Callback. A failed request arrives as null, so receivers
 * must handle a null body, as MoreAppsListener does.
 */
package network;

import com.koushikdutta.async.future.FutureCallback;

import callbacks.Callback;

/**
 * Hands an Ion response body to the callback, or null when the request failed.
 */
public class ResponseHandler implements FutureCallback<String> {
    public final Callback callback;

    public ResponseHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(Exception e, String result) {
        callback.onResult(e == null ? result : null);
    }
}
