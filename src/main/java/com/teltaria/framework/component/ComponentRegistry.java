/*
 * Holds one instance for each component type, keyed by class name, and registers AppComponent when
 * the class is first loaded. registerComponent takes the key from an interface the component's
 * class implements directly, other than Component, and falls back to the class's own name.
 * getComponent must therefore be asked with that interface to find the instance.
 */
package com.teltaria.framework.component;

import android.text.TextUtils;
import android.util.Log;

import com.ralvalor.anchortool.component.AppComponent;

import java.util.Map;

public class ComponentRegistry {
    private static final String TAG = "ComponentRegistry";
    private static final Map<String, Component> components = new android.support.v4.util.ArrayMap<>();

    static {
        registerComponent(new AppComponent());
    }

    public static <T extends Component> T getComponent(Class<T> tClass) {
        String key = tClass.getName();
        // Unchecked cast; returns null when nothing is registered under that name.
        return (T) components.get(key);
    }

    public static void registerComponent(Component component) {
        if (component == null)
            return;
        Class<?> key = null;
        // If several interfaces qualify, the last one from getInterfaces wins. Only interfaces
        // declared on the class itself are seen, not those of its superclasses.
        for (Class<?> interfaceClass : component.getClass().getInterfaces()) {
            if (!interfaceClass.equals(Component.class)) {
                key = interfaceClass;
            }
        }
        String name;
        if (key != null)
            name = key.getName();
        else
            name = component.getClass().getName();
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "register: empty component name");
            return;
        }

        // A second registration under the same name replaces the first and logs an error.
        // onRegistered still runs for the new component.
        Component oldComponent = components.put(name, component);
        if (oldComponent != null) {
            Log.e(TAG, "register: component has been replaced!");
        }
        component.onRegistered();
    }


}
