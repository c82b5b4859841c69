/*
 * Checks the country-code picker. Started with the current area, it shows that area at the top. It
 * lists 21 areas grouped by sort letter, starting at "A" and ending with 中国 at position 20.
 * SortModelComparator treats two "#" entries as equal. Tapping an item through the list that the
 * sticky-header view wraps finishes the screen with RESULT_OK and the tapped Area under
 * "selectArea".
 */
package com.ralvalor.basic.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.bean.SortModel;
import com.ralvalor.basic.util.SortModelComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryCodeActivityTest extends ScreenTest {

    @Test
    public void areasSortedByPinyinAndTheTappedOneReturned() {
        SelectCountryCodeActivity activity = start(SelectCountryCodeActivity.class,
                new Intent().putExtra("area", new Area("+86", "中国")));
        assertEquals("中国 +86", ((TextView) activity.findViewById(R.id.cur_select)).getText().toString());
        StickyListHeadersListView list = activity.findViewById(R.id.country_lvcountry);
        ListAdapter adapter = list.getAdapter();
        assertEquals(21, adapter.getCount());
        assertEquals("A", ((SortModel) adapter.getItem(0)).getSortLetters());
        assertEquals("中国 +86", ((SortModel) adapter.getItem(20)).getName());
        SortModel other = new SortModel();
        other.setSortLetters("#");
        SortModel another = new SortModel();
        another.setSortLetters("#");
        assertEquals(0, new SortModelComparator().compare(other, another));

        // The position is found by name rather than fixed, so the test doesn't depend on where
        // Hong Kong sorts. It stays -1 if no name matches.
        int hongKong = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SortModel) adapter.getItem(i)).getName().startsWith("香港")) hongKong = i;
        }
        // The click is made on the wrapped ListView, with the found index as both position and id.
        list.getWrappedList().performItemClick(null, hongKong, hongKong);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Area area = (Area) shadowOf(activity).getResultIntent().getSerializableExtra("selectArea");
        assertEquals("+852", area.getCode());
        assertEquals("香港", area.getName());
    }
}
