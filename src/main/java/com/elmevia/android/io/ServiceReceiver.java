package com.elmevia.android.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passed to DataLoader in the request extras; replies are forwarded to the current listener, or
 * dropped while none is set.
 */
public class ServiceReceiver extends ResultReceiver {

    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private ResultListener listener;

    public ServiceReceiver(Handler handler) {
        super(handler);
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }
}
