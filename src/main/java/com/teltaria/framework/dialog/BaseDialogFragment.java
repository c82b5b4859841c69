package com.teltaria.framework.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the framework's dialog fragments: a support DialogFragment, shown with
 * show(FragmentManager, String).
 */
public class BaseDialogFragment extends DialogFragment {
}
