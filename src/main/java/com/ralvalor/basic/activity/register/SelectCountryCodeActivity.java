/*
 * Lists the areas from AppConfig.areas, grouped under the first pinyin letter of each name, and
 * returns the tapped Area to the caller. initData builds one SortModel per area, sorts the list
 * with SortModelComparator and hands that same list to ContactsAdapter, so item positions match
 * list indices. Touching the side bar jumps to the first item of that letter. Tapping an item sets
 * RESULT_OK with the Area under "selectArea" and finishes.
 */
package com.ralvalor.basic.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.adapter.ContactsAdapter;
import com.ralvalor.basic.bean.Area;
import com.ralvalor.basic.bean.SortModel;
import com.ralvalor.basic.util.AppConfig;
import com.ralvalor.basic.util.PinyinConverter;
import com.ralvalor.basic.util.SortModelComparator;
import com.ralvalor.basic.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SelectCountryCodeActivity extends BasicBusinessActivity {
    @BindView(R.id.cur_select) TextView tvSelect;
    @BindView(R.id.country_lvcountry) StickyListHeadersListView lvCountryCode;
    @BindView(R.id.dialog) TextView dialog;
    @BindView(R.id.sidebar) SideBar sidebar;
    /** 根据拼音来排列ListView里面的数据类 */
    private SortModelComparator areaComparator;
    private ContactsAdapter areaAdapter;
    /**
     * The same list the adapter displays; the item click indexes it by position, so its order must
     * match the adapter's.
     */
    private List<SortModel> sortedAreas;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country_code);
        setNavigationTitle(R.string.register_country_area);
        ButterKnife.bind(this);

        // The order matters: initListeners dereferences areaAdapter and sortedAreas, which
        // initData creates.
        bindSidebar();
        initData();
        initListeners();
    }

    private void bindSidebar() {
        sidebar.setTextView(dialog);
        configureStickyList();
    }

    private void configureStickyList() {
        // 列表绘制在悬停头部下方
        lvCountryCode.setDrawingListUnderStickyHeader(true);
        // 头部悬停
        lvCountryCode.setAreHeadersSticky(true);
        lvCountryCode.setStickyHeaderTopOffset(-10);
        // 添加快速滚动条
        lvCountryCode.setFastScrollEnabled(true);
        // 快速滚动条始终可见
        lvCountryCode.setFastScrollAlwaysVisible(true);
        lvCountryCode.setFastScrollEnabled(false);
        lvCountryCode.setVerticalScrollBarEnabled(false);
    }

    private void initData() {
        // The "area" extra is optional; without it the current-selection text keeps its layout
        // value.
        if (getIntent().hasExtra("area")) {
            Area area = (Area) getIntent().getSerializableExtra("area");
            tvSelect.setText(area.toString());
        }

        areaComparator = new SortModelComparator();
        sortedAreas = buildAreaList();
        // Sorting happens before the adapter is built, so the adapter receives the list already in
        // order.
        Collections.sort(sortedAreas, areaComparator);
        areaAdapter = new ContactsAdapter(this, sortedAreas);
        lvCountryCode.setAdapter(areaAdapter);
    }

    private void initListeners() {
        setBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched string is used. A result of -1 means no
                // item has that letter, and the list stays where it is.
                int pos = areaAdapter.getPositionForSection(s.charAt(0));
                if (pos != -1) lvCountryCode.setSelection(pos);
            }
        });

        lvCountryCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sortedAreas directly, and getDataObject returns the Area that
                // buildAreaList stored.
                Area area = (Area) sortedAreas.get(position).getDataObject();
                Intent intent = new Intent();
                intent.putExtra("selectArea", area);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /** 填充数据 */
    private List<SortModel> buildAreaList() {
        List<SortModel> sortModels = new ArrayList<>();
        for (Area area : AppConfig.areas) {
            SortModel sortModel = new SortModel();
            sortModel.setName(area.toString());
            sortModel.setDataObject(area);
            PinyinConverter converter = new PinyinConverter();
            String pinyin = converter.toPinyin(area.getName());
            // The group letter is the first character of the pinyin, upper-cased. Pinyin starting
            // with "z" files the area under "Z", while a first character outside A–Z, such as a
            // digit, files it under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
            } else {
                sortModel.setSortLetters("#");
            }
            sortModels.add(sortModel);
        }
        return sortModels;
    }
}
