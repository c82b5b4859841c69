/*
 * Checks the game category picker. The test seeds the ObjectBox store with recently used
 * categories and starts the screen with a type and the caller's last category id. It waits until
 * the full list has loaded and bound its first row, then checks both lists. The recent list shows
 * only stored categories that the full list also offers. A tap on a row finishes the screen with
 * the chosen GameCategory as a parcelable result.
 */
package com.ralvalor.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.bean.GameCategory;
import com.ralvalor.basic.util.BoxStoreHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.objectbox.Box;

@RunWith(RobolectricTestRunner.class)
public class SelectGameCategoryActivityTest extends ScreenTest {

    /**
     * The store id is set equal to the category id, so each put writes its own row, and the
     * timestamp records when the category was used.
     */
    private static GameCategory used(int id, String name, long when) {
        GameCategory category = new GameCategory(0, id, name, "");
        category.setStoreId(id);
        category.setTimstamp(when);
        return category;
    }

    private static TextView item(RecyclerView list, int position) {
        // The holder is null for a row not yet bound, which is why the test waits for position 0
        // before reading any item.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_category);
    }

    @Test
    public void recentAndAllCategoriesReturnTheChosenOne() {
        Box<GameCategory> recent = BoxStoreHolder.getBoxStore().boxFor(GameCategory.class);
        // Clears rows left by earlier tests, so the store holds exactly the two records put below.
        recent.removeAll();
        recent.put(used(3, "棋牌桌游", 200));
        recent.put(used(99, "已下线的分类", 300));   // no longer offered by the server: not shown
        SelectGameCategoryActivity activity = start(SelectGameCategoryActivity.class,
                new Intent().putExtra("type", 0).putExtra("lastGameCategoryId", 1));
        RecyclerView all = activity.findViewById(R.id.rv_category);
        RecyclerView last = activity.findViewById(R.id.rv_last);
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 3
                && all.findViewHolderForAdapterPosition(0) != null);
        // Of the two stored categories only id 3 is also offered, so the recent list has one row.
        assertEquals(1, last.getAdapter().getItemCount());
        assertEquals("棋牌桌游", item(last, 0).getText().toString());
        assertEquals("手机游戏", item(all, 0).getText().toString());
        assertTrue(item(all, 0).isSelected());   // the caller's last category

        // The click goes to the text view's parent, the row itself. Row 1 returns the category
        // with id 2.
        click((android.view.View) item(all, 1).getParent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GameCategory chosen = shadowOf(activity).getResultIntent().getParcelableExtra("selectGameCategory");
        assertEquals(2, chosen.getId());
        assertEquals("单机游戏", chosen.getName());
    }
}
