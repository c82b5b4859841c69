package robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric (named in robolectric.properties): the
 * default shadow keeps tabs in a list of its own, puts the indicators outside the TabWidget, never
 * switches tab contents and reports selecting the current tab again as a change.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's own TabSpec, to go with it. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
