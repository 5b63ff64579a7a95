/*
 * Abstract list fragment that shows items of type T in a RecyclerView, with a search box, an
 * alphabetical side bar and letter section titles. setUpView stores the layout's views in
 * viewManager under the LABEL_ keys, builds the list and adapter, runs the subclass hooks and
 * attaches the adapter last. Typing in the search box filters the adapter, and each filter result
 * rebuilds the section-title keys. Touching a side-bar letter scrolls to that letter's row when an
 * item decoration exists, and filters by first letter otherwise. Two flags record which control is
 * searching; setSearchMode combines them into isSearchMode, and cancelSearchMode clears all three
 * so that back leaves search first.
 */
package basic.common.widget.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.controller.ViewStorageManager;
import basic.common.library.recyclerview.SpringView;
import basic.common.model.AbsModel;
import basic.common.util.AndroidSysUtil;
import basic.common.util.PinyinUtil;
import basic.common.util.PixelUtil;
import basic.common.util.ScreenUtil;
import basic.common.util.StrUtil;
import basic.common.widget.adapter.NormalPersonAdapter;
import basic.common.widget.view.AbsItemDecoration;
import basic.common.widget.view.EmptyRecyclerView;
import basic.common.widget.view.FloatingItemDecoration;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.sidebar.OnQuickSideBarTouchListener;
import basic.common.widget.view.sidebar.QuickSideBarBubbleView;
import basic.common.widget.view.sidebar.SideBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsPersonListFragment<T extends AbsModel> extends AbsBaseFragment implements NormalPersonAdapter.OnAdapterDataFillingListener<T>,
        OnQuickSideBarTouchListener, View.OnClickListener {

    /**
     * Integer keys for views kept in viewManager; they are lookup keys, not layout IDs.
     */
    protected static final int LABEL_TOPBAR = 9000;
    protected static final int LABEL_SEARCH_LAYOUT_FRAME = 9001;
    protected static final int LABEL_SEARCH_EDITTEXT = 9002;
    protected static final int LABEL_SEARCH_BTN_DELETE = 9003;
    protected static final int LABEL_SEARCH_BTN_DELETE_FRAME = 9011;
    protected static final int LABEL_SIDE_BAR = 9005;
    protected static final int LABEL_SIDE_BAR_TOP_COVER_FRAME = 9006;
    protected static final int LABEL_SIDE_BAR_TOP_COVER_EDITTEXT = 9007;
    protected static final int LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE = 9008;
    protected static final int LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME = 9012;
    protected static final int LABEL_SEARCH_BAR_PARENT = 10000;
    protected static final int LABEL_CUS_HIDE_TOP_VIEW = 9010;
    protected static final int LABEL_LIST_PARENT = 9999;
    protected static final int LABEL_BLOCK_TOUCH_ROOT = 9998;

    protected ViewStorageManager viewManager = new ViewStorageManager();
    protected NormalPersonAdapter<T> adapter;
    protected SpringView springView;
    protected RecyclerView recyclerView;
    /**
     * Stays null unless createDefaultItemDecoration or a subclass sets it. While it is null,
     * onLetterChanged filters instead of scrolling and setupItemDecoration does nothing.
     */
    protected AbsItemDecoration itemDecoration;
    protected boolean isSearchMode = false; // 是否正在搜索
    protected boolean isSearchModeEditText = false;
    protected boolean isSearchModeSideBar = false;
    protected InputMethodManager imm;
    protected QuickSideBarBubbleView quickSideBarBubbleView;

    @Override
    protected void setUpView(View rootView) {
        // Must run first, because it fills viewManager and creates the adapter that onSetTopBar,
        // initSearchBar and the subclass code read.
        this.setUpViewInternal();// 设置公共配置
        this.onSetTopBar(viewManager.getView(LABEL_TOPBAR, Topbar.class));// 设置topbar
        this.initSearchBar();
        this.setUpYourView();// 在此完成本界面配置
        // Runs after setUpYourView, so headers and decoration set up by the subclass exist before
        // the adapter is attached.
        this.onSetAdapterToListAfterAllWorkDone();
        // Runs last so the search box does not start out focused.
        this.initFocus();
    }

    protected void initFocus() {
        viewManager.getView(LABEL_SEARCH_EDITTEXT).clearFocus();
    }

    protected void onSetAdapterToListAfterAllWorkDone() {
        this.setItemDecoration();
        recyclerView.setAdapter(adapter);
    }

    protected void createDefaultItemDecoration() {
        itemDecoration = new FloatingItemDecoration(context);
        // Section-title height of 34 dp, converted to pixels for the current screen.
        itemDecoration.setmTitleHeight(PixelUtil.dp2px(context, 34));
        recyclerView.addItemDecoration(itemDecoration);
    }

    protected void addHeader(View header) {
        adapter.addHeaderView(header);
    }

    protected void addFooter(View footer) {
        adapter.addFooterView(footer);
    }

    /** 完成基础配置 */
    private void setUpViewInternal() {
        viewManager.addView($(R.id.topbar), LABEL_TOPBAR);
        viewManager.addView($(R.id.group_search_rl), LABEL_SEARCH_LAYOUT_FRAME);
        viewManager.addView($(R.id.EditText_Search), LABEL_SEARCH_EDITTEXT);
        viewManager.addView($(R.id.btn_del_search), LABEL_SEARCH_BTN_DELETE);
        viewManager.addView($(R.id.sideBar), LABEL_SIDE_BAR);

        viewManager.addView($(R.id.ll_search_side), LABEL_SIDE_BAR_TOP_COVER_FRAME);
        viewManager.addView($(R.id.et_search_side), LABEL_SIDE_BAR_TOP_COVER_EDITTEXT);
        viewManager.addView($(R.id.btn_del_search_side), LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE);

        viewManager.addView($(R.id.search_parent), LABEL_SEARCH_BAR_PARENT);
        viewManager.addView($(R.id.cus_hide_top_view), LABEL_CUS_HIDE_TOP_VIEW);
        viewManager.addView($(R.id.list_parent), LABEL_LIST_PARENT);
        viewManager.addView($(R.id.block_touch_root), LABEL_BLOCK_TOUCH_ROOT);

        viewManager.addView($(R.id.btn_del_search_side_frame), LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME);
        // Only the side-bar cover's delete frame gets this fragment as its click listener, and
        // onClick matches against that single view.
        viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME).setOnClickListener(this);

        // Looked up once here and used by every keyboard-hiding touch listener below.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        initRecyclerView(rootView);

        adapter = onSetAdapter();
        adapter.setOnAdapterDataFillingListener(this);
        adapter.setOnFilterResultCallback(new NormalPersonAdapter.OnFilterResultCallback<T>() {
            @Override
            public void filterOk(List<T> list) {
                // Each filter result rebuilds the section-title keys so the titles match the rows
                // now shown.
                setupItemDecoration(list);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AndroidSysUtil.collapseSoftInputMethod(context, viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class ));
                List<T> data = (List<T>) adapter.getData();
                // Positions outside the adapter's current data are ignored, so a click that
                // arrives after the data changed cannot index out of range.
                if (position < 0 || position >= data.size()) {
                    return;
                }
                AbsPersonListFragment.this.onItemClick(data.get(position));
            }
        });
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setOnTouchingLetterChangedListener(this);
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);
                // Returning false lets the side bar still handle the touch after the keyboard is
                // hidden.
                return false;
            }
        });
        View emptyView = LayoutInflater.from(context).inflate(R.layout.layout_public_empty_view, null);
        // Keeps header views shown while the empty view is displayed.
        adapter.setHeaderAndEmpty(true);
        setEmptyView(emptyView);
        // May be null if the layout lacks the bubble; each use below checks for null.
        quickSideBarBubbleView = (QuickSideBarBubbleView) rootView.findViewById(R.id.sideBarBubble);
    }

    /** 获取emptyView高度(默认350dp),若要修改，请复写该方法 */
    protected int getEmptyViewHeight() {
        return PixelUtil.dp2px(context, 350);
    }

    protected void initRecyclerView(View rootView){
        springView = (SpringView) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);
                return false;
            }
        });
    }

    /** 设置topbar */
    protected abstract void onSetTopBar(Topbar topbar);

    protected abstract ArrayList<T> getData();

    @Override
    public void onClick(View v) {
        if (v == viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME)) {
            viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_FRAME).setVisibility(View.GONE);
            adapter.getFilter().filter("");
            isSearchModeSideBar = false;
            setSearchMode();
        }
    }

    protected SideBar getSideBar() {
        return viewManager.getView(LABEL_SIDE_BAR, SideBar.class);
    }

    protected HashMap<Character, Integer> createPinYinMap(ArrayList<T> data) {
        boolean hasData = false;
        for (int i = 0; i < data.size(); i++) {
            // Only ids above 0 count as real entries. For example, an empty list, or one whose
            // items all have id 0, gives null, so the side bar gets no letter index.
            if (data.get(i).getId() > 0) {
                hasData = true;
                break;
            }
        }
        if (hasData) {
            return PinyinUtil.getAllFirstAlpha(data);
        }
        return null;
    }

    protected void refreshAdapter() {
        ArrayList<T> data = getData();
        if (data == null)
            return;
        HashMap<Character, Integer> alphaIndexer = createPinYinMap(data);
        // Decoration keys are recomputed from getData before the adapter receives the new data.
        setupItemDecoration();
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setListView(null, alphaIndexer);
        adapter.updateSearchDataSource(data);
        adapter.notifyDataSetChanged();
    }

    /** 设置item decoration，主要用于传入需显示title字母的position及字母，覆写传入key的map是key 为 position，value 为 字母 */
    protected void setItemDecoration() {  }

    /** 设置item decoration，主要用于传入需显示title字母的position及字母，推荐使用 */
    protected void setupItemDecoration() {
        setupItemDecoration(getData());
    }

    /** 设置item decoration，主要用于传入需显示title字母的position及字母，推荐使用 */
    protected void setupItemDecoration(List<T> list) {
        if (itemDecoration != null && list != null) {
            // Header rows come before data rows in the adapter, so each list index is shifted by
            // the header count.
            int headerCount = adapter.getHeaderLayoutCount();
            Map<Integer, String> data = new HashMap<Integer, String>();
            String preIsZhuangtai = "";
            for (int k = 0; k < list.size(); k++) {
                String values = list.get(k).getTopChar() + "";
                if (!TextUtils.isEmpty(values)) {
                    // A key is written at the first row of each run of equal top characters.
                    // Example: one header and top chars A, A, B, B, A give {1: A, 3: B, 5: A}.
                    if (preIsZhuangtai.equals("") || !preIsZhuangtai.equals(values)) {
                        data.put(k + headerCount, values);
                        preIsZhuangtai = values;
                    }
                }
            }
            itemDecoration.setKeys(data);
        }
    }

    protected void reSetAdapter() {
        ArrayList<T> data = getData();
        if (data == null)
            return;
        HashMap<Character, Integer> alphaIndexer = createPinYinMap(data);
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setListView(null, alphaIndexer);
        // Unlike refreshAdapter, this leaves the decoration keys alone and calls no
        // notifyDataSetChanged itself.
        adapter.updateDataSource(data);
    }

    /** 设置空页面 */
    protected void setEmptyView(View emptyView) {
        // An EmptyRecyclerView handles the empty view against list_parent; otherwise the adapter
        // shows it and its size is recalculated.
        if (recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) recyclerView).setEmptyView(R.id.list_parent, emptyView);
        } else {
            adapter.setEmptyView(emptyView);
            this.reCalculateEmptyViewSize();
        }
    }

    /** 重新计算empty view大小 */
    protected void reCalculateEmptyViewSize() {
        View emptyView = adapter.getEmptyView();
        if (emptyView == null) {
            return;
        }
        ScreenUtil.reCalculateEmptyViewSize(emptyView);
    }

    protected boolean cancelSearchMode() {
        // Returning false lets onBackPressed fall through when nothing is being searched.
        if (isSearchMode == false) {
            return false;
        }

        isSearchMode = false;
        isSearchModeEditText = false;
        isSearchModeSideBar = false;
        imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);
        // Setting empty text also fires the search TextWatcher, which refilters with empty text
        // and recomputes the flags.
        viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).setText("");
        viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).clearChoose();
        return true;
    }

    protected void setSearchMode() {
        // Search mode holds while the search box has text or a side-bar letter is chosen.
        isSearchMode = isSearchModeEditText || isSearchModeSideBar;
    }

    protected NormalPersonAdapter<T> onSetAdapter() {
        ArrayList<T> data = getData();
        if (data == null)
            data = new ArrayList<>();
        return new NormalPersonAdapter<>(context, data);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_abs_person_list;
    }

    protected abstract void setUpYourView();

    @Override
    public boolean onFillingContentView(BaseViewHolder helper, T t, TextView text) {
        return false;
    }

    protected abstract void onItemClick(T t);

    public void finish() {
        context.finish();
    }

    /** 搜索框收起 */
    protected void hideSearchBar() {
        // The next line places the list parent below the side-bar cover frame; its cast requires
        // the list parent's layout params to be RelativeLayout.LayoutParams.
        viewManager.getView(LABEL_SEARCH_BAR_PARENT).setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) viewManager.getView(LABEL_LIST_PARENT).getLayoutParams()).addRule(RelativeLayout.BELOW, viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_FRAME).getId());
    }

    protected void initSearchBar() {
        // Registers the search views under the same labels again and adds the delete button's
        // clickable parent frame, which setUpViewInternal does not register.
        viewManager.addView($(R.id.group_search_rl), LABEL_SEARCH_LAYOUT_FRAME);
        viewManager.addView($(R.id.EditText_Search), LABEL_SEARCH_EDITTEXT);
        viewManager.addView($(R.id.btn_del_search), LABEL_SEARCH_BTN_DELETE);
        viewManager.addView($(R.id.btn_del_search_parent), LABEL_SEARCH_BTN_DELETE_FRAME);

        View frame = viewManager.getView(LABEL_SEARCH_LAYOUT_FRAME);
        final View delView = viewManager.getView(LABEL_SEARCH_BTN_DELETE);
        View delViewClickable = viewManager.getView(LABEL_SEARCH_BTN_DELETE_FRAME);
        final EditText searchText = viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is skipped until both the adapter and the data exist.
                if (adapter != null && getData() != null) {
                    adapter.getFilter().filter(s);
                }
                // An empty box clears the text-search flag and hides the delete button; otherwise
                // the flag is set and the button shown.
                if (StrUtil.isEmpty(searchText.getText().toString())) {
                    isSearchModeEditText = false;
                    delView.setVisibility(View.INVISIBLE);
                } else {
                    isSearchModeEditText = true;
                    delView.setVisibility(View.VISIBLE);
                }
                setSearchMode();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchText.requestFocus();
                // Clicking anywhere on the search frame focuses the box and opens the keyboard.
                imm.showSoftInput(searchText, 0);
            }
        });
        // An empty box starts with its delete button hidden.
        if (StrUtil.isEmpty(searchText.getText().toString())) {
            delView.setVisibility(View.INVISIBLE);
        }
        delViewClickable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through the TextWatcher, which refilters and resets the
                // text-search flag.
                searchText.setText("");
            }
        });
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        // Choosing a letter enters side-bar search mode and mirrors the letter in the cover field.
        isSearchModeSideBar = true;
        setSearchMode();
        viewManager.getTextView(LABEL_SIDE_BAR_TOP_COVER_EDITTEXT).setText(letter);
        if (itemDecoration != null) {
            String key = letter;
            // This label is looked up under the "*" key in the decoration.
            if ("特别关心的朋友".equals(letter)) {
                key = "*";
            }
            Map<Integer, String> keys = itemDecoration.getKeys();
            // The incoming position is discarded; the target is the row of an entry whose letter
            // matches, or 0 when none does.
            position = 0;
            if (keys != null) {
                for (Map.Entry<Integer, String> entry : keys.entrySet()) {
                    String value = entry.getValue();
                    if (value.equals(key)) {
                        position = entry.getKey();
                        break;
                    }
                }
                // Stopping any fling first keeps a running scroll from overriding the jump; offset
                // 0 puts the target row at the top.
                recyclerView.stopScroll();
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        } else {
            // Without a decoration, the adapter is filtered to the items with that first letter
            // instead.
            adapter.getOnlyFirstAlphaFilter().filter(letter);
        }
        if (quickSideBarBubbleView != null) {
            quickSideBarBubbleView.setVisibility(View.VISIBLE);
            // "#" hides the bubble, "*" shows an image and other letters show their text, before
            // the bubble moves to the touch height.
            if ("#".equals(letter)) {
                quickSideBarBubbleView.setVisibility(View.INVISIBLE);
            } else if ("*".equals(letter)) {
                quickSideBarBubbleView.changeImg();
            } else {
                quickSideBarBubbleView.changeText(letter);
            }
            quickSideBarBubbleView.moveToY(y);
        }
    }

    @Override
    public void onLetterTouching(String letter, boolean isTouching) {
        if (quickSideBarBubbleView != null) {
            // The bubble shows only while a non-empty letter other than "#" is being touched.
            boolean b = "#".equals(letter) || TextUtils.isEmpty(letter) ? false : isTouching;
            quickSideBarBubbleView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        if(cancelSearchMode()){
            return true;
        }
        // The parent's result is returned, so a press it consumes, such as dismissing a popup, is
        // reported as consumed.
        return super.onBackPressed();
    }
}
