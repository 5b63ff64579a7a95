/*
 * Lets the user pick several contacts from the friend list that is read from file, on top of
 * AbsPersonListActivity. Setup builds a search bar holding a horizontal strip of logos for the
 * selected contacts. It then loads the friends, drops the take-out contacts and refreshes the
 * list. Tapping a row adds or removes that contact in selectedDataList, matched by account id, and
 * tapping a logo removes it. Each add or remove rebinds both adapters, re-checks the strip's width
 * cap and updates the "完成" count and its enabled state. Confirming returns selectedDataList under
 * RETURN_KEY_SELECTED.
 */
package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.model.CloudContact;
import basic.common.util.GlideImgManager;
import basic.common.util.PixelUtil;
import basic.common.util.ScreenUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsPersonListActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.image.CircularImage;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/*
 * usage
 *
 * final Intent intent = new Intent(this, SelectContactListPublicAct.class);
 * intent.putExtra(SelectContactListPublicAct.KEY_TAKE_OUT, takeOutDataList);
 * intent.putExtra(SelectContactListPublicAct.KEY_SELECTED, preSelectedDataList);
 * startActivityForResult(intent, requestCode);
 * return_key: SelectContactListPublicAct.RETURN_KEY_SELECTED  //ArrayList<CloudContact>
 *
 *
 * */
public class SelectContactListPublicAct extends AbsPersonListActivity<CloudContact> {
    public static final String KEY_EXTRA_1 = "KEY_EXTRA_1";
    public static final String KEY_EXTRA_2 = "KEY_EXTRA_2";
    public static final String KEY_EXTRA_3 = "KEY_EXTRA_3";
    public static final String KEY_EXTRA_4 = "KEY_EXTRA_4";
    public static final String KEY_SELECTED = "KEY_SELECTED";
    public static final String KEY_TAKE_OUT = "KEY_TAKE_OUT";
    public static final String RETURN_KEY_SELECTED = "RETURN_KEY_SELECTED";
    private RecyclerView recyclerView;
    /**
     * Full contact list behind the main list; getData sorts it in place on every call.
     */
    protected ArrayList<CloudContact> dataList = new ArrayList<CloudContact>();
    /**
     * Selected contacts, compared by account id rather than object identity; createSearchTopLayout
     * hands this same list to MyLogoAdapter, so logo positions index into it directly.
     */
    protected ArrayList<CloudContact> selectedDataList = new ArrayList<CloudContact>();
    /**
     * Replaced wholesale in getBundle and becomes null when the extra is absent, which is why
     * takeOffSomeData checks for null.
     */
    protected ArrayList<CloudContact> takeOutDataList = new ArrayList<CloudContact>();
    private MyLogoAdapter logoAdapter;
    /**
     * Created lazily on the first onSortData call and reused afterwards, including by subclasses
     * that sort with it.
     */
    protected Comparator<CloudContact> comparator;

    @Override
    protected void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Pre-selected contacts are appended to the existing list instead of replacing the
            // field, so the initial instance stays in use.
            ArrayList as_temp = (ArrayList) bundle.getSerializable(KEY_SELECTED);
            if (as_temp != null) {
                selectedDataList.addAll(as_temp);
            }
            takeOutDataList = (ArrayList) bundle.getSerializable(KEY_TAKE_OUT);
        }
    }

    @Override
    protected void onSetTopBar(Topbar topbar) {
        topbar.showConfig(getTopbarTitle(), true, false, true);
        topbar.showButtonText("完成", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton3Click(View view) {
                confirmSelection();
            }

            @Override
            public void onButton1Click(View view) {
                // The search field registered as view 9002 in createSearchTopLayout owns the
                // keyboard focus, so its window token is used to hide the keyboard before leaving.
                imm.hideSoftInputFromWindow(viewManager.getView(9002).getWindowToken(), 0); //强制隐藏键盘
                finish();
            }

            @Override
            public void onButton2Click(View view) {

            }
        });
        // The label carries the count once something is selected, e.g. three picks give "完成(3)";
        // with none it shows the bare label and the button is disabled.
        topbar.showButtonText("完成" + (selectedDataList.size() > 0 ? String.format("(%d)", selectedDataList.size()) : ""), 4);
        topbar.setRightAreaTextBtnClickable(selectedDataList.size() > 0); //默认完成按钮 禁用状态

    }

    protected void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(RETURN_KEY_SELECTED, selectedDataList);
        // -1 is the value of Activity.RESULT_OK.
        final int RETURN_OK = -1;
        setResult(RETURN_OK, intent);
        finish();
    }


    protected void createSearchTopLayout() {
        // Container 10000 is emptied first so that calling this again does not stack a second
        // search bar.
        viewManager.getViewGroup(10000).removeAllViews();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.layout_search_top_bar_with_logos_public, viewManager.getViewGroup(10000));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        logoAdapter = new MyLogoAdapter(selectedDataList);
        logoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position comes from the logo adapter, whose data is selectedDataList itself,
                // so it maps straight to the contact to remove.
                removeContactFromList(selectedDataList.get(position));
            }
        });
        recyclerView.setAdapter(logoAdapter);

        // Views are registered under ids 9001 (search frame), 9002 (edit text) and 9003 (clear
        // button); other methods fetch them by these numbers.
        viewManager.addView($(R.id.group_search_rl), 9001);

        final View frame_edit = viewManager.getView(9001);
        viewManager.addView(frame_edit.findViewById(R.id.EditText_Search), 9002);
        viewManager.addView(frame_edit.findViewById(R.id.btn_del_search_parent), 9003);
        final View delView = viewManager.getView(9003);
        final EditText searchText = viewManager.getView(9002, EditText.class);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the list adapter; the getData check also re-sorts
                // dataList as a side effect.
                if (adapter != null && getData() != null) {
                    adapter.getFilter().filter(s);
                }

                //设置删除按钮的显示与隐藏
                if (StrUtil.isEmpty(searchText.getText().toString())) {
                    // An empty query leaves search mode and hides the clear button; any text
                    // enters search mode, and setSearchMode then applies the flag.
                    isSearchModeEditText = false;
                    delView.setVisibility(View.INVISIBLE);
                } else {
                    isSearchModeEditText = true;
                    delView.setVisibility(View.VISIBLE);
                }
                setSearchMode();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter, hides this
                // button and leaves search mode.
                searchText.setText("");
            }
        });

        frame_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap anywhere on the frame moves focus to the field and opens the keyboard.
                searchText.requestFocus();
                imm.showSoftInput(searchText, 0);
            }
        });

        // 设置删除按钮的初始显示状态
        if (StrUtil.isEmpty(searchText.getText().toString())) {
            delView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onItemClick(CloudContact itemData) {
        clickContactItem(itemData);
    }

    @Override
    protected ArrayList<CloudContact> getData() {
        onSortData(dataList);
        return dataList;
    }

    @Override
    protected void setUpYourView() {
        createSearchTopLayout();
        loadData();
        takeOffSomeData();
        refreshAdapter();
        getSideBar().setVisibility(View.VISIBLE);
    }

    @Override
    protected void setItemDecoration() {
        createDefaultItemDecoration();
        refreshAdapter();
    }

    protected void loadData() {
        // Friends come keyed by account id. If the file yields null, dataList keeps its current
        // contents; order from the map is arbitrary until the list is sorted.
        HashMap<Long, CloudContact> hs = ContactHandler.getFriendListFromFile(LXApplication.getInstance());
        if (hs != null) {
            dataList.clear();
            dataList.addAll(hs.values());
        }
    }

    private void takeOffSomeData() {
        if (takeOutDataList != null) {
            // For each take-out contact only the first entry with the same account id is removed.
            // An id not present in dataList is ignored.
            for (int i = 0; i < takeOutDataList.size(); i++) {
                CloudContact item = takeOutDataList.get(i);
                for (int j = 0; j < dataList.size(); j++) {
                    if (dataList.get(j).getAccountId() == item.getAccountId()) {
                        dataList.remove(j);
                        break;
                    }
                }
            }
        }
    }

    private void clickContactItem(CloudContact cc) {
        // Toggle: an already selected account id is removed, otherwise the contact is added; this
        // check is what keeps addContactToList from adding duplicates.
        boolean isContains = false;
        for (int i = 0; i < selectedDataList.size(); i++) {
            if (selectedDataList.get(i).getAccountId() == cc.getAccountId()) {
                isContains = true;
                break;
            }
        }
        if (isContains) {
            for (int i = 0; i < selectedDataList.size(); i++) {
                if (selectedDataList.get(i).getAccountId() == cc.getAccountId()) {
                    removeContactFromList(cc);
                    break;
                }
            }
        } else {
            addContactToList(cc);
        }
    }

    protected void removeContactFromList(CloudContact cc) {
        // Removal is by account id, so a different CloudContact object for the same account still
        // removes the selected one, and only the first match goes.
        for (int j = 0; j < selectedDataList.size(); j++) {
            if (selectedDataList.get(j).getAccountId() == cc.getAccountId()) {
                selectedDataList.remove(j);
                break;
            }
        }
        logoAdapter.notifyDataSetChanged();
        refreshAdapter();
        // The strip shrinks, so its width is recomputed; the Topbar is looked up as view 9000.
        reqCheckValidWidth(selectedDataList.size());
        Topbar topbar = viewManager.getView(9000, Topbar.class);
        topbar.showButtonText("完成" + (selectedDataList.size() > 0 ? String.format("（%d）", selectedDataList.size()) : ""), 4);
        topbar.setRightAreaTextBtnClickable(selectedDataList.size() > 0); //默认完成按钮 禁用状态

    }

    private void addContactToList(CloudContact cc) {
        selectedDataList.add(cc);
        logoAdapter.notifyDataSetChanged();
        refreshAdapter();
        // Posted so the scroll runs after the strip lays out the new item, which keeps the newest
        // logo in view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(selectedDataList.size() - 1);
            }
        });
        reqCheckValidWidth(selectedDataList.size());
        Topbar topbar = viewManager.getView(9000, Topbar.class);
        topbar.showButtonText("完成" + (selectedDataList.size() > 0 ? String.format("(%d)", selectedDataList.size()) : ""), 4);
        topbar.setRightAreaTextBtnClickable(selectedDataList.size() > 0); //默认完成按钮 禁用状态
    }

    /**
     * Renders the selected contacts as round logos in the horizontal strip.
     */
    private class MyLogoAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public MyLogoAdapter(@Nullable List<CloudContact> data) {
            super(R.layout.item_select_contact_list_public_selected_list_logo, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CircularImage cimg = helper.getView(R.id.logo);
            GlideImgManager.getInstance().showImg(context, cimg, item.getLogo());

            // Only the last logo drops its 15dp right margin. Appending moves the "last" position,
            // so callers rebind the whole adapter rather than one item.
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                ((ViewGroup.MarginLayoutParams) cimg.getLayoutParams()).rightMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) cimg.getLayoutParams()).rightMargin = PixelUtil.dp2px(context, 15);
            }
            cimg.requestLayout();
        }
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        // The box is checked exactly when the row's account id is in selectedDataList; true is
        // returned either way, while the section, logo, icon, name and tail-image hooks below all
        // return false.
        checkBox.setVisibility(View.VISIBLE);
        for (int i = 0; i < selectedDataList.size(); i++) {
            if (selectedDataList.get(i).getAccountId() == item.getAccountId()) {
                checkBox.setChecked(true);
                return true;
            }
        }
        checkBox.setChecked(false);
        return true;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact data, CloudContact preItem, TextView v) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder holder, CloudContact data, LXContactLogo logo) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView icon) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView tv_name) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView icon) {
        return false;
    }


    @Override
    public boolean onSortData(ArrayList<CloudContact> list) {
        if (comparator == null) {
            comparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact lhs, CloudContact rhs) {
                    // Contacts whose top char is an uppercase A–Z letter sort before all others;
                    // within each group the char code decides. E.g. 'B' vs '#' gives -1, so 'B'
                    // comes first; 'a' vs '#' are both non-letters and 97 > 35 gives 1.
                    if (((lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z')) && ((rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'))) {
                        return -1;
                    } else if (((rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')) && ((lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'))) {
                        return 1;
                    } else if (lhs.getTopChar() > rhs.getTopChar()) {
                        return 1;
                    } else if (lhs.getTopChar() < rhs.getTopChar()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        // Collections.sort is stable, so contacts with the same top char keep their relative
        // order.
        Collections.sort(dataList, comparator);
        return false;
    }

    protected String getTopbarTitle() {
        return "选择联系人";
    }

    /**
     * The strip may widen until it spans this fraction of the device width; the width and item
     * count at that point are then kept as the cap.
     */
    private final float RECYCLER_MAX_WIDTH_PERCENT = 0.55f;
    private int confirmedRecyclerMaxWidth = 0;
    private int confirmedRecyclerMaxItemCount = 0;

    private synchronized void checkValidWidth(int count) {
        // Once a cap has been recorded this does nothing, and under-cap counts stay at
        // WRAP_CONTENT.
        if (confirmedRecyclerMaxWidth > 0) {
            return;
        }
        int recyclerHeight = recyclerView.getWidth();
        // Here the cap is still 0, so this skips a strip that has not been measured yet.
        if (recyclerHeight <= confirmedRecyclerMaxWidth) {
            return;
        }
        // E.g. on a 1080px screen a 600px strip gives about 0.556, which is at least 0.55, so
        // 600px and the current count become the cap; at 500px (about 0.46) the width is only
        // pinned to 500.
        float percent = (float) recyclerHeight / ScreenUtil.getDeviceWidth(context);
        if (percent >= RECYCLER_MAX_WIDTH_PERCENT) {
            if (confirmedRecyclerMaxWidth == 0) {
                confirmedRecyclerMaxWidth = recyclerHeight;
                confirmedRecyclerMaxItemCount = count;
            } else {
                recyclerHeight = confirmedRecyclerMaxWidth;
            }
        }
        recyclerView.getLayoutParams().width = recyclerHeight;
        recyclerView.requestLayout();
    }

    private void reqCheckValidWidth(final int count) {
        // Below the recorded count, or with no cap yet, the strip goes back to WRAP_CONTENT and is
        // measured after layout via the posted check. At or above the count it is fixed at the cap
        // width, e.g. cap reached at 7 logos keeps 8 or more at that width.
        if (confirmedRecyclerMaxItemCount == 0 || (count < confirmedRecyclerMaxItemCount)) {
            recyclerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    checkValidWidth(count);
                }
            });
        } else {
            recyclerView.getLayoutParams().width = confirmedRecyclerMaxWidth;
        }
        recyclerView.requestLayout();
    }
}
