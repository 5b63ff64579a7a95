/*
 * Base screen for a contact-style list: a RecyclerView fed by a NormalPersonAdapter, a text search
 * bar that filters the adapter, and a letter side bar that jumps to or filters by first letter.
 * setUpView wires everything in a fixed order. It registers layout views in a ViewStorageManager
 * under the LABEL_ ids, so later code finds them by label, then lets the subclass fill the top bar
 * and its own views, and attaches the adapter last. Subclasses supply rows through getData and
 * react to taps through onItemClick. The flags isSearchModeEditText and isSearchModeSideBar
 * combine into isSearchMode, which the back key uses to leave a search before closing the screen.
 */
package basic.common.widget.activity;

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

/**
 * <p>此类的排版成了显示【联系人类的界面】
 * <br><b>继承自 {@link AbsBaseFragmentActivity}</b></p>
 *
 */
public abstract class AbsPersonListActivity<T extends AbsModel> extends AbsBaseFragmentActivity
        implements NormalPersonAdapter.OnAdapterDataFillingListener<T>, OnQuickSideBarTouchListener, View.OnClickListener {
    /**
     * 全局唯一Topbar id标志码
     */
    protected static final int LABEL_TOPBAR = 9000;
    /**
     * 全局唯一搜索条外框 id标志码
     */
    protected static final int LABEL_SEARCH_LAYOUT_FRAME = 9001;
    /**
     * 全局唯一搜索编辑框 id标志码
     */
    protected static final int LABEL_SEARCH_EDITTEXT = 9002;
    /**
     * 全局唯一删除按钮id标志码
     */
    protected static final int LABEL_SEARCH_BTN_DELETE = 9003;

    /**
     * 右边快速搜索栏 id标志码（字母搜索条）
     */
    protected static final int LABEL_SIDE_BAR = 9005;

    /**
     * 全局唯一【手指按住快速搜索条滑动时的】搜索条外框 id标志码
     */
    protected static final int LABEL_SIDE_BAR_TOP_COVER_FRAME = 9006;

    /**
     * 全局唯一【手指按住快速搜索条滑动时的】搜索条编辑框 id标志码
     */
    protected static final int LABEL_SIDE_BAR_TOP_COVER_EDITTEXT = 9007;

    /**
     * 全局唯一【手指按住快速搜索条滑动时的】搜索条的删除按钮 id标志码
     */
    protected static final int LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE = 9008;

    /**
     * 整个列表的父layout的id标志码
     */
    protected static final int LABEL_LIST_PARENT = 9999;

    /**
     * 整个搜索条的父layout的id标志码
     */
    protected static final int LABEL_SEARCH_BAR_PARENT = 10000;
    /**
     * 自定义隐藏的上部的layout
     */
    protected static final int LABEL_CUS_HIDE_TOP_VIEW = 9010;

    /**
     * 自定义拦截整个Activity点击事件的id标志码
     */
    protected static final int LABEL_BLOCK_TOUCH_ROOT = 9998;

    /**
     * 删除按钮的点击区域外框 id标志码
     */
    protected static final int LABEL_SEARCH_BTN_DELETE_FRAME = 9011;

    /**
     * 第二删除按钮的点击区域外框 id标志码
     */
    protected static final int LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME = 9012;

    /**
     * RecyclerView的适配器
     */
    protected NormalPersonAdapter<T> adapter;

    /**
     * Holds registered views by label; a LABEL_ id must be added here before getView or
     * getTextView can find its view.
     */
    protected ViewStorageManager viewManager = new ViewStorageManager();
    /**
     * Input method service, fetched in setUpViewInternal; the touch listeners and cancelSearchMode
     * use it to close the keyboard.
     */
    protected InputMethodManager imm;
    /**
     * 标志是否进入搜索模式（2种搜索模式均有一个进入标志）
     */
    protected boolean isSearchMode = false;
    /**
     * 标志是否进入第一种搜索模式（编辑框搜索模式）
     */
    protected boolean isSearchModeEditText = false;
    /**
     * 标志是否进入第二种搜索模式（按住侧边栏快速搜索）
     */
    protected boolean isSearchModeSideBar = false;
    /**
     * Bubble showing the letter under the finger; it is null when the layout has no sideBarBubble
     * view, so every use checks it first.
     */
    protected QuickSideBarBubbleView quickSideBarBubbleView;

    /**
     * Group header decoration; it stays null unless a subclass sets it, for example through
     * createDefaultItemDecoration. While it is null, side bar letters filter the adapter instead
     * of scrolling, and setupItemDecoration does nothing.
     */
    protected AbsItemDecoration itemDecoration;
    protected SpringView springView;
    protected RecyclerView recyclerView;


    @Override
    protected void setUpView(View convertView) {
        // Views must be registered first because onSetTopBar, initSearchBar and initFocus all look
        // them up by label; the adapter is attached only after the subclass has added its own
        // views.
        setUpViewInternal();
        onSetTopBar(viewManager.getView(LABEL_TOPBAR, Topbar.class));
        initSearchBar();
        setUpYourView();
        onSetAdapterToListAfterAllWorkDone();
        initFocus();
    }

    /**
     * 初始化焦点（清除搜索编辑框的焦点）
     */
    protected void initFocus() {
        // Relies on LABEL_SEARCH_EDITTEXT already being registered, which is why it runs last in
        // setUpView.
        viewManager.getView(LABEL_SEARCH_EDITTEXT).clearFocus();
    }

    /**
     * 当所有工作完成的后,最后设置适配器到列表
     */
    protected void onSetAdapterToListAfterAllWorkDone() {
        // Gives a subclass the chance to install its decoration before the adapter is attached to
        // the list.
        setItemDecoration();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 创建默认样式分组头部
     */
    protected void createDefaultItemDecoration() {
        itemDecoration = new FloatingItemDecoration(this);
        // Group headers are 34 dp tall, converted to pixels for the current screen density.
        itemDecoration.setmTitleHeight(PixelUtil.dp2px(this, 34));
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 添加头部View
     */
    protected void addHeader(View headerView) {
        adapter.addHeaderView(headerView);
    }

    /**
     * 添加尾部View
     */
    protected void addFooter(View footer) {
        adapter.addFooterView(footer);
    }

    protected void setItemDecoration() {

    }


    /**
     * 设置view并且存储下来方便引用
     */
    private void setUpViewInternal() {
        // Each layout view is stored under its label here; the adapter setup, the listeners below
        // and all later lookups depend on these entries.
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
        // Taps on the side-bar cover's delete frame go to this activity's own onClick.
        viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME).setOnClickListener(this);

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        initRecyclerView();
        // A subclass may return its own adapter; the listeners below are attached to whatever
        // adapter it returns.
        adapter = onSetAdapter();
        adapter.setOnAdapterDataFillingListener(this);
        adapter.setOnFilterResultCallback(new NormalPersonAdapter.OnFilterResultCallback<T>() {
            @Override
            public void filterOk(List<T> filterItemLists) {
                // After each text filter, group headers are rebuilt from the filtered list so
                // header positions match the visible rows.
                setupItemDecoration(filterItemLists);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //关闭键盘
                AndroidSysUtil.collapseSoftInputMethod(context, viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class));
                List<T> data = adapter.getData();
                // Positions outside the current data are ignored instead of reaching data.get and
                // throwing.
                if (position < 0 || position >= data.size()) {
                    return;
                }
                AbsPersonListActivity.this.onItemClick(data.get(position));
            }
        });

        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setOnTouchingLetterChangedListener(this);
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //搜索的时候收回键盘
                imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the side bar still handles
                // letter selection after the keyboard closes.
                return false;
            }
        });

        View otherViewParent = LayoutInflater.from(context).inflate(R.layout.layout_public_empty_view, null);
        // Header views stay visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true);
        setEmptyView(otherViewParent);
        quickSideBarBubbleView = (QuickSideBarBubbleView) findViewById(R.id.sideBarBubble);
    }

    protected int getEmptyViewHeight() {
        // 350 dp converted to pixels for the current screen density.
        return PixelUtil.dp2px(context, 350);
    }

    protected void initRecyclerView() {
        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //搜索的时候收回键盘
                imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);
                // Returns false so scrolling still works; any touch on the list only closes the
                // keyboard first.
                return false;
            }
        });


    }

    /**
     * 获得快速搜索条的对象
     */
    protected SideBar getSideBar() {
        return viewManager.getView(LABEL_SIDE_BAR, SideBar.class);
    }

    /**
     * 创建首字母到位置的map（没有id大于0的数据时返回null）
     */
    protected HashMap<Character, Integer> createPinYinMap(ArrayList<T> filterList) {
        // A map is built only if at least one item has an id above zero. For example, ids 0, 0, 5
        // build the map, while ids 0, 0 or an empty list return null.
        boolean isLocalContact = false;
        for (int i = 0; i < filterList.size(); ++i) {
            if (filterList.get(i).getId() > 0) {
                isLocalContact = true;
                break;
            }
        }
        HashMap<Character, Integer> pinyinMap = null;
        if (isLocalContact) {
            pinyinMap = PinyinUtil.getAllFirstAlpha(filterList);
        }
        return pinyinMap;
    }

    /**
     * 重新刷新适配器,并且重新设置数据到SideBar列表里去
     */
    protected void refreshAdapter() {

        // Nothing is refreshed while the subclass has no data.
        ArrayList<T> filterList = getData();
        if (filterList == null) {
            return;
        }
        HashMap<Character, Integer> pinyinMap = createPinYinMap(filterList);
        // Headers are rebuilt from a fresh getData call, not from filterList.
        setupItemDecoration();
        //设置到侧边栏
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setListView(null, pinyinMap);

        //刷新适配器数据源
        adapter.updateSearchDataSource(filterList);
        // Forces a full redraw after the data source is replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取显示到列表的数据源
     */
    protected abstract ArrayList<T> getData();

    protected void setupItemDecoration() {
        setupItemDecoration(getData());
    }

    /**
     * Maps adapter positions to the letter that starts each group, shifted by the header count.
     * For example, one header and items with top chars A, A, B give {1: "A", 3: "B"}. Only the
     * first item of each run of equal letters gets a key, so a letter that returns after a
     * different one starts a new group.
     */
    protected void setupItemDecoration(List<T> filterList) {
        if (itemDecoration != null) {
            if (filterList == null) {
                return;
            }
            // Header views come before data rows in the adapter, so item i sits at position i +
            // headerCount.
            int headerCount = adapter.getHeaderLayoutCount();
            HashMap detectPinyinHase = new HashMap<>();
            String lastPinyin = "";
            String tmp;
            for (int i = 0; i < filterList.size(); ++i) {
                tmp = filterList.get(i).getTopChar() + "";
                if (!TextUtils.isEmpty(tmp)) {
                    if (lastPinyin.equals("")||!lastPinyin.equals(tmp)) {
                        lastPinyin = tmp;
                        detectPinyinHase.put(i + headerCount, lastPinyin);
                    }
                }
            }
            itemDecoration.setKeys(detectPinyinHase);
        }
    }

    /**
     * 在原来的列表基础上重新设置列表的适配器，不会影响到编辑框里的内容
     */
    protected void reSetAdapter() {
        // Unlike refreshAdapter, this leaves the group headers untouched and calls
        // updateDataSource instead of updateSearchDataSource.
        ArrayList<T> filterList = getData();
        if (filterList == null) {
            return;
        }
        HashMap<Character, Integer> pinyinMap = createPinYinMap(filterList);
        //设置到侧边栏
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).setListView(null, pinyinMap);
        //刷新适配器数据源
        adapter.updateDataSource(filterList);
    }

    /**
     * 设置空界面
     */
    protected void setEmptyView(View otherViewParent) {
        // An EmptyRecyclerView switches between the list_parent container and its own empty view;
        // any other list hands the empty view to the adapter.
        if (recyclerView instanceof EmptyRecyclerView) {
            ((EmptyRecyclerView) recyclerView).setEmptyView(R.id.list_parent, otherViewParent);
        } else {
            adapter.setEmptyView(otherViewParent);
        }
    }

    /**
     * 重新计算空界面的高度
     */
    protected void reCalculateEmptyViewSize() {
        // Returns early when the adapter holds no empty view.
        View emptyView = adapter.getEmptyView();
        if (emptyView == null) {
            return;
        }
        ScreenUtil.reCalculateEmptyViewSize(emptyView);
    }

    /**
     * 子Activity继承实现方法可以实现填充自定义的TopBar事件
     */
    protected abstract void onSetTopBar(Topbar topbar);

    /**
     * 子Activity继承实现方法可以实现填充自定义的View
     */
    protected abstract void setUpYourView();

    /**
     * 子Activity继承实现方法可以实现自定的列表适配器（列表中的内容是在getData()方法里）
     */
    protected NormalPersonAdapter<T> onSetAdapter() {
        // A null list from getData becomes an empty list, so the adapter is always built with a
        // list.
        ArrayList<T> filterList = getData();
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        return new NormalPersonAdapter<>(context, filterList);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_abs_person_list;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 隐藏搜索框
     */
    protected void hideSearchBar() {
        // GONE also frees the space the search bar took in the layout.
        viewManager.getView(LABEL_SEARCH_BAR_PARENT).setVisibility(View.GONE);
    }

    /**
     * 初始化搜索条
     */
    protected void initSearchBar() {
        // The delete frame label is registered only here, so an override that does not call this
        // method leaves LABEL_SEARCH_BTN_DELETE_FRAME unset.
        viewManager.addView($(R.id.group_search_rl), LABEL_SEARCH_LAYOUT_FRAME);
        viewManager.addView($(R.id.EditText_Search), LABEL_SEARCH_EDITTEXT);
        viewManager.addView($(R.id.btn_del_search), LABEL_SEARCH_BTN_DELETE);
        viewManager.addView($(R.id.btn_del_search_parent), LABEL_SEARCH_BTN_DELETE_FRAME);


        //操作删除搜索按钮
        View searchFrameView = viewManager.getView(LABEL_SEARCH_LAYOUT_FRAME);
        final View delView = viewManager.getView(LABEL_SEARCH_BTN_DELETE);
        View delViewFrame = viewManager.getView(LABEL_SEARCH_BTN_DELETE_FRAME);
        final EditText searchText = viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // 模糊搜索核心代码
                if (adapter != null && getData() != null) {
                    // Each change reruns the adapter filter on the whole text; its result comes
                    // back through the filterOk callback set in setUpViewInternal.
                    adapter.getFilter().filter(s);
                }
                // 模糊搜索核心代码结束
                if (StrUtil.isEmpty(searchText.getText().toString())) {
                    isSearchModeEditText = false;
                    // 因删除的按钮时有调整位置的，所以不可以设置gone,而是设置invisible
                    delView.setVisibility(View.INVISIBLE);
                } else {
                    isSearchModeEditText = true;
                    delView.setVisibility(View.VISIBLE);
                }
                setSearchMode();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchFrameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取焦点强制弹出输入法
                searchText.requestFocus();
                // Focus is requested first because the input method is shown for the focused view.
                imm.showSoftInput(searchText, 0);
            }
        });
        // 初始无内容时隐藏删除按钮
        if (StrUtil.isEmpty(searchText.getText().toString())) {
            delView.setVisibility(View.INVISIBLE);
        }
        delViewFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which resets the filter and hides the
                // delete button.
                searchText.setText("");
            }
        });
    }

    /**
     * 监听搜索条移动搜索字母的两个事件 点击选中字母或者手指按住滑动
     */
    @Override
    public void onLetterChanged(String s, int index, float y) {
        // Touching any letter enters side-bar search mode and copies the letter into the top cover
        // box.
        isSearchModeSideBar = true;
        setSearchMode();
        viewManager.getTextView(LABEL_SIDE_BAR_TOP_COVER_EDITTEXT).setText(s);
        //如果是RecyclerView实现定点搜索
        if (itemDecoration != null) {
            // Scans the header keys for the first group whose letter equals s and scrolls that
            // position to the top of the list. Keys are visited in the map's iteration order. If
            // no group matches, pos keeps the last key visited, or 0 when the map is empty.
            Map<Integer, String> keys = itemDecoration.getKeys();
            if (keys != null) {
                int pos = 0;
                for (Map.Entry<Integer, String> entry : keys.entrySet()) {
                    pos = entry.getKey();
                    if (entry.getValue().equals(s)) {
                        break;
                    }
                }
                recyclerView.stopScroll();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(pos, 0);
            }
        } else {
            // Without a decoration, the adapter's first-letter filter is applied with s instead of
            // scrolling.
            adapter.getOnlyFirstAlphaFilter().filter(s);
        }
        if (quickSideBarBubbleView != null) {
            quickSideBarBubbleView.setVisibility(View.VISIBLE);
            // "#" hides the bubble, "*" shows an image and any other letter is shown as text; the
            // bubble then moves to the finger's y.
            if ("#".equals(s)) {
                quickSideBarBubbleView.setVisibility(View.INVISIBLE);
            } else if ("*".equals(s)) {
                quickSideBarBubbleView.changeImg();
            } else {
                quickSideBarBubbleView.changeText(s);
            }
            quickSideBarBubbleView.moveToY(y);
        }

    }


    @Override
    public void onLetterTouching(String s, boolean touching) {
        if (quickSideBarBubbleView != null) {
            // The bubble stays visible only while a letter other than "#" or an empty one is
            // touched; lifting the finger always hides it.
            boolean isDisplayed = !("#".equals(s) || TextUtils.isEmpty(s));
            if (!touching) {
                isDisplayed = touching;
            }
            quickSideBarBubbleView.setVisibility(isDisplayed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing the side-bar cover clears the text filter and leaves side-bar mode; if edit-text
        // mode is still set, isSearchMode stays true.
        if (v == viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_BTN_DELETE_FRAME)) {
            viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_FRAME).setVisibility(View.GONE);
            // 模糊搜索核心代码
            adapter.getFilter().filter("");
            // 模糊搜索核心代码结束
            isSearchModeSideBar = false;
            setSearchMode();
        }
    }

    @Override
    public boolean onFillingContentView(BaseViewHolder holder, T item, TextView txtIcon) {
        // By default the row is left as is and false is returned; subclasses override this to fill
        // their own content.
        return false;
    }

    /**
     * 当item被点击时候的回调
     */
    protected abstract void onItemClick(T item);

    /**
     * 设置开始搜索模式
     */
    protected void setSearchMode() {
        // Search mode holds while either kind of search is active.
        isSearchMode = isSearchModeEditText || isSearchModeSideBar;
    }

    /**
     * 取消搜索模式
     *
     * @return true表示确实涉及到取消了搜索模式, false表示没有搜索模式因此取消无效
     */
    protected boolean cancelSearchMode() {
        if (!isSearchMode) {
            return false;
        }
        // The flags are cleared first; clearing the text below also runs the search watcher, which
        // resets the filter and recomputes isSearchMode from the cleared flags.
        isSearchMode = false;
        isSearchModeSideBar = false;
        isSearchModeEditText = false;
        //搜索的时候收回键盘
        imm.hideSoftInputFromWindow(viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).getWindowToken(), 0);

        viewManager.getView(LABEL_SEARCH_EDITTEXT, EditText.class).setText("");
        viewManager.getView(LABEL_SIDE_BAR_TOP_COVER_FRAME).setVisibility(View.GONE);
        //清空侧边栏搜索状态
        viewManager.getView(LABEL_SIDE_BAR, SideBar.class).clearChoose();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves an active search; only a press with no search active goes on to close
        // the screen.
        if (cancelSearchMode()) {
            return;
        }

        super.onBackPressed();
    }
}
