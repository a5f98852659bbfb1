package cm.pass.sdk.net;

import cm.pass.service.SignInService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the SDK's requests to the sign-in service. Requests are grouped by request id, so one
 * cancelRequest drops every answer still due for that id; a request sent later with the same id is
 * not affected.
 */
public class NetClient {

    public interface Callback {
        void onResponse(JSONObject response);
    }

    private static final NetClient instance = new NetClient();
    private final Map<String, List<Object>> pending = new HashMap<String, List<Object>>();

    public static NetClient getInstance() {
        return instance;
    }

    /**
     * The answer comes back on the main thread; a null callback sends without waiting for one.
     */
    public void send(String requestId, String api, JSONObject request, final Callback callback) {
        if (callback == null) {
            SignInService.handle(api, request, null);
            return;
        }
        final String id = requestId == null ? "" : requestId;
        final Object call = new Object();
        synchronized (this) {
            List<Object> calls = pending.get(id);
            if (calls == null) {
                calls = new ArrayList<Object>();
                pending.put(id, calls);
            }
            calls.add(call);
        }
        SignInService.handle(api, request, new Callback() {
            @Override
            public void onResponse(JSONObject response) {
                if (takePending(id, call)) {
                    callback.onResponse(response);
                }
            }
        });
    }

    private synchronized boolean takePending(String id, Object call) {
        List<Object> calls = pending.get(id);
        if (calls == null || !calls.remove(call)) {
            return false;
        }
        if (calls.isEmpty()) {
            pending.remove(id);
        }
        return true;
    }

    public synchronized void cancelRequest(String requestId) {
        pending.remove(requestId == null ? "" : requestId);
    }
}
