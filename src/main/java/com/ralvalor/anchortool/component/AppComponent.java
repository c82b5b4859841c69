/*
 * Registers the app's navigation with the framework registry. This runs whenever the registry
 * reports this component as registered, and each run adds a new NavigationImpl.
 */
package com.ralvalor.anchortool.component;

import com.ralvalor.anchortool.navigation.NavigationImpl;
import com.teltaria.framework.component.Component;
import com.teltaria.framework.component.ComponentRegistry;

/**
 * The app's component: once registered it registers the app's navigation, the RoomView the
 * account and live screens open the other screens through.
 */
public class AppComponent implements Component {
    @Override
    public void onRegistered() {
        ComponentRegistry.registerComponent(new NavigationImpl());
    }
}
