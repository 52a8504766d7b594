/*
 * Collects broadcast actions and an optional data scheme through chained calls, then registers a
 * single receiver for them at the highest filter priority. The registered receiver is a static
 * inner class holding only a weak reference to the helper, forwarding each intent to the helper's
 * own onReceive, which checks the action again and passes the intent to the listener. Add actions
 * before registerBroadcast; unregisterReceiver clears the receiver so the same helper can be
 * registered again.
 */
package com.lee.strom.stormutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BroadCastReceiverHelper {

    private List<String> actions = new ArrayList<>();
    private InnerReceiver receiver;
    private OnBroadcastReceiveListener receiveListener;
    private String schema;

    /**
     * Private so instances come only from create().
     */
    private BroadCastReceiverHelper() {
    }


    public static BroadCastReceiverHelper create() {
        return new BroadCastReceiverHelper();
    }


    public BroadCastReceiverHelper addAction(String action) {
        this.actions.add(action);
        return this;
    }

    public BroadCastReceiverHelper schema(String schema) {
        this.schema = schema;
        return this;
    }


    public BroadCastReceiverHelper receiveListener(OnBroadcastReceiveListener receiver) {
        this.receiveListener = receiver;
        return this;
    }

    /**
     * Throws if no action was added or if this helper is already registered, so one helper owns at
     * most one live receiver.
     */
    public BroadCastReceiverHelper registerBroadcast(Context context) {
        if (actions.size() == 0) {
            throw new RuntimeException("broadcast with no action.");
        }
        if (receiver != null) {
            throw new RuntimeException("broadcast already registered.");
        }
        receiver = new InnerReceiver(this);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Maximum priority puts this filter first when an ordered broadcast is delivered to
        // several receivers.
        filter.setPriority(Integer.MAX_VALUE);
        // With a scheme set, the filter matches only intents whose data uses that scheme.
        if (schema != null) {
            filter.addDataScheme(schema);
        }
        context.registerReceiver(receiver, filter);
        return this;
    }

    public void unregisterReceiver(Context context) {
        if (receiver == null) {
            return;
        }
        if (context == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        // Clearing the field lets registerBroadcast run again and makes a second unregister call a
        // no-op.
        receiver = null;
    }


    public interface OnBroadcastReceiveListener {
        void onReceiveBroadcast(Intent intent);
    }


    /**
     * An intent whose action is not in the list, or one arriving with no listener set, is dropped.
     */
    private void onReceive(Intent intent) {
        if (actions.contains(intent.getAction())) {
            if (receiveListener != null) {
                receiveListener.onReceiveBroadcast(intent);
            }
        }
    }


    /**
     * Static, holding the helper weakly, so the registered receiver does not keep the helper
     * alive; once the helper is collected, broadcasts are ignored.
     */
    static class InnerReceiver extends BroadcastReceiver {
        private WeakReference<BroadCastReceiverHelper> helper;

        InnerReceiver(BroadCastReceiverHelper helper) {
            this.helper = new WeakReference<>(helper);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BroadCastReceiverHelper helper = this.helper.get();
            if (helper == null) {
                return;
            }
            helper.onReceive(intent);
        }
    }
}
