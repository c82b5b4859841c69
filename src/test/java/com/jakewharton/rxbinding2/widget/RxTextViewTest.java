/*
 * Checks that textChanges emits the current text on subscribe and each later change, and nothing
 * after dispose.
 */
package com.jakewharton.rxbinding2.widget;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class RxTextViewTest {
    @Test
    public void initialTextThenEachChangeUntilDisposed() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("13");
        List<String> seen = new ArrayList<>();
        // The subscription sees "13" at once, before any edit.
        Disposable d = RxTextView.textChanges(edit).subscribe(s -> seen.add(s.toString()));
        edit.append("8");
        d.dispose();
        // This append comes after dispose, so "1380" must not appear in seen.
        edit.append("0");
        assertEquals(Arrays.asList("13", "138"), seen);
    }
}
