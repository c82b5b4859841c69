/*
 * Relays connectivity broadcasts to registered listeners through one shared receiver instance.
 * register and unregister attach that instance to a Context for CONNECTIVITY_ACTION. On each such
 * broadcast, onReceive resolves the current NetworkType and dispatchNetworkChange calls either
 * onNoNetwork or onNetworkChanged on every listener. Listeners live in the instance's list, are
 * managed by the static add and remove methods, and stay there until removed.
 */
package com.ralvalor.basic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvalor.basic.util.NetworkType;
import com.ralvalor.basic.util.NetworkTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * This is a plain ArrayList, so a listener must not add or remove listeners from inside its
     * callback; the for-each in dispatch would then throw ConcurrentModificationException.
     */
    private List<NetworkStateListener> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with other actions are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType networkType = NetworkTypeResolver.getNetworkType(context);
            dispatchNetworkChange(networkType);
        }
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same instance is registered each time, so listeners see broadcasts from whichever
        // Context registered it; unregistering an instance that is not registered throws
        // IllegalArgumentException.
        context.registerReceiver(InstanceHolder.INSTANCE, filter);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(InstanceHolder.INSTANCE);
    }

    public static void addListener(NetworkStateListener listener) {
        if (listener == null) {
            return;
        }
        // contains uses equals, so equal listeners are stored only once.
        if (!InstanceHolder.INSTANCE.listeners.contains(listener)) {
            InstanceHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void removeListener(NetworkStateListener listener) {
        if (listener == null) {
            return;
        }
        if (InstanceHolder.INSTANCE.listeners == null) {
            return;
        }
        InstanceHolder.INSTANCE.listeners.remove(listener);
    }

    private void dispatchNetworkChange(NetworkType networkType) {
        if (networkType == NetworkType.NETWORK_NO) {
            for (NetworkStateListener listener : listeners) {
                listener.onNoNetwork();
            }
        }
        else {
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkChanged(networkType);
            }
        }
    }

    public interface NetworkStateListener {
        void onNetworkChanged(NetworkType networkType);

        void onNoNetwork();
    }

    /**
     * The holder class creates the instance when first touched, and JVM class initialization
     * guarantees only one is built.
     */
    private static class InstanceHolder {
        private static final NetWorkStateReceiver INSTANCE = new NetWorkStateReceiver();
    }
}
