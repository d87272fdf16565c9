package com.elmevia.android.io;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs API requests off the UI thread and answers the "receiver" in the extras with code 1 and
 * {"results": body, "task_id": id}, or with the HTTP status (-1 when no answer) on failure.
 */
public class DataLoader {

    private static DataLoader instance;
    private final AtomicInteger lastTaskId = new AtomicInteger();

    public static synchronized DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    /**
     * Returns the task id (>= 1) that the reply carries as "task_id".
     */
    public int load(Context context, final int type, final Bundle extras) {
        final int taskId = lastTaskId.incrementAndGet();
        final Context appContext = context.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(appContext, type, extras, taskId);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    private void execute(Context context, int type, Bundle extras, int taskId) {
        int method = 1;
        String path;
        switch (type) {
            case 0: case 5: path = "/suggest"; break;
            case 1: path = "/topic"; break;
            case 2: path = "/results"; break;
            case 4: path = "/feedback"; method = 2; break;
            case 7: path = "/detail"; break;
            case 9: path = "/reviews"; break;
            case 18: path = "/compare"; break;
            case 19: path = "/sync"; break;
            case 20: path = "/stories"; break;
            default: path = null;
        }

        Map<String, String> params = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !key.equals("receiver") && !key.equals("filters")) {
                params.put(key, String.valueOf(value));
            }
        }
        // The filter query is already encoded and starts with "&", so it goes onto the URL as is.
        String filters = extras.getString("filters");
        if (path != null && filters != null && filters.length() > 0) {
            path += "?" + filters.substring(1);
        }

        ApiClient.ApiResponse response = path == null ? null : ApiClient.request(context, method, path, params);
        int resultCode = response == null ? -1 : response.statusCode;
        if (resultCode >= 200 && resultCode < 300) {
            resultCode = 1;
        }

        Bundle result = new Bundle();
        result.putString("results", response == null ? null : response.body);
        result.putInt("task_id", taskId);
        ResultReceiver receiver = extras.getParcelable("receiver");
        if (receiver != null) {
            receiver.send(resultCode, result);
        }
    }
}
