/*
 * Shows a list of contact-like models in a swipeable quick-adapter list and lets the user narrow
 * it by search. convert binds each row by calling a chain of fill steps. Each step first offers
 * its view to an optional OnAdapterDataFillingListener. If the listener returns false, the step
 * applies a default, which mostly hides the view. An unfiltered copy of the data is kept apart
 * from the displayed list. Two Filter implementations read that copy, store the upper-cased
 * keyword in searchKey, and on publish replace the displayed rows, let the listener sort them and
 * notify an optional result callback.
 */
package basic.common.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.login.LoginHandler;
import basic.common.model.AbsModel;
import basic.common.model.CloudContact;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.LXContactLogo;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class NormalPersonAdapter<T extends AbsModel>
        extends BaseQuickAdapterWithSwipeLayout<T, BaseViewHolder>
        implements Filterable {
    /**
     * Used to convert dp sizes, draw names and open screens from logo clicks.
     */
    protected Context context;
    // 搜索关键字
    protected String searchKey = "";
    private ArrayList<T> noSearchAllData = new ArrayList<T>();// 未经搜索过滤的原始数据
    /**
     * Optional; receives the list that a filter has just published.
     */
    protected OnFilterResultCallback<T> onFilterResultCallback;

    /**
     * Logo width and height in dp; a value of 0 or less keeps the size set by the layout.
     */
    protected int logoDp;

    public int getLogoDp() {
        return logoDp;
    }

    public void setLogoDp(int logoDp) {
        this.logoDp = logoDp;
    }

    /**
     * Copies the items into the unfiltered snapshot without touching the displayed rows, so later
     * clearing of the displayed list cannot empty the snapshot.
     */
    public void setData(@NonNull List<T> data) {
        noSearchAllData.clear();
        noSearchAllData.addAll(data);
    }

    /**
     * Replaces both the snapshot the filters search and the rows on screen, then redraws.
     */
    public void updateDataSource(@NonNull List<T> data) {
        setData(data);
        setNewData(data);
        notifyDataSetChanged();
    }

    /**
     * Updates only the snapshot; visible rows stay as they are until the next filter run publishes
     * from it.
     */
    public void updateSearchDataSource(@NonNull List<T> data) {
        setData(data);
    }

    /**
     * Uses the default row layout, which must contain the view ids looked up in convert.
     */
    public NormalPersonAdapter(@NonNull Context context, ArrayList<T> data) {
        this(context, R.layout.item_normal_person_layout, data);
    }

    public NormalPersonAdapter(@NonNull Context context, int layoutResId,
                               ArrayList<T> data) {
        super(layoutResId, data);
        this.context = context;
        // Seeds the snapshot so a filter run before any update still has data to search.
        setData(data);
    }

    /**
     * Fill order matters: fillSection sets the header's visibility before fillDivider reads it.
     */
    @Override
    protected void convert(BaseViewHolder helper, T item) {
        TextView nameView = helper.getView(R.id.name);
        fillName(helper, item, nameView);

        LXContactLogo logoView = helper.getView(R.id.logo);
        // Resizing happens only when logoDp is positive, so rows keep the layout size by default.
        if (logoDp > 0) {
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.width = PixelUtil.dp2px(context, logoDp);
            params.height = PixelUtil.dp2px(context, logoDp);
            logoView.requestLayout();
        }
        fillLogo(helper, item, logoView);

        ImageView logoIconView = helper.getView(R.id.right_bottom_logo_img);
        fillLogoBottomIcon(helper, item, logoIconView);

        ImageView tailImg = helper.getView(R.id.tail_img);
        fillNameTailImg(helper, item, tailImg);

        TextView sectionText = helper.getView(R.id.section_text);
        fillSection(helper, item, sectionText);

        CheckBox checkBox = helper.getView(R.id.check_box);
        fillLeftCheckBox(helper, item, checkBox);

        TextView contentView = helper.getView(R.id.contentView);
        fillContentView(helper, item, contentView);
    }

    private void fillLogo(final BaseViewHolder helper, final T itemData, LXContactLogo logoView) {
        // A listener returning true means it filled the logo itself, so the default image and
        // click handler are skipped.
        if (null != listener && listener.onFillingLogo(helper, itemData, logoView)) {
            return;
        } else {
            if (null != logoView) {
                String logoUrlStr = itemData.getLogo();
                logoView.initContactLogo(itemData.getId(), logoUrlStr, itemData.getPersonGender());
                // A click opens the person screen for the item's id, unless the login check
                // returns true, in which case nothing more is done here.
                logoView.setmClickListener(new LXContactLogo.ClickListener() {
                    @Override
                    public void onClick() {
                        if(LoginHandler.gotoLoginAct(context)){
                            return;
                        }
                        IntentHelper.gotoPersonInformationAct(context, itemData.getId());

                    }
                });
            }
        }
    }

    private void fillName(BaseViewHolder helper, T itemData, TextView nameTextView) {
        // The default draws the name using the current searchKey, which the filters set before
        // they publish rows.
        if (null != listener && listener.onFillingName(helper, itemData, nameTextView)) {
            return;
        } else {
            if (null != nameTextView)
                ContactHandler.drawContactNameBySearchKey(context, itemData,
                        nameTextView, searchKey);
        }
    }

    /**
     * Unlike the other fill steps, this one never consults the listener; the icon is always
     * hidden.
     */
    private void fillLogoBottomIcon(BaseViewHolder helper, T itemData, ImageView logoIconView) {
        if (null != logoIconView) {
            logoIconView.setVisibility(View.GONE);
        }
    }

    private void fillNameTailImg(BaseViewHolder helper, T itemData, ImageView tailImg) {
        // Returning true lets the listener keep the tail image; otherwise it is hidden.
        if (null != listener && listener.onFillingNameTailImg(helper, itemData, tailImg)) {
            return;
        } else {
            if (null != tailImg) {
                tailImg.setVisibility(View.GONE);

            }
        }
    }

    private void fillSection(BaseViewHolder helper, T itemData, TextView sectionTextView) {
        T frontItem = null;
        try {
            // Looks up the previous row so the listener can compare neighbours, for example to
            // show a letter header only where the first letter changes. For the first row the
            // index is -1; if the lookup throws, frontItem stays null.
            frontItem = getItem(helper.getPosition() - 1);
        } catch (Exception e) {
        }

        // Whether or not the listener handled the header, the divider is set afterwards from the
        // header's final visibility.
        if (null != listener && listener.onFillingSection(helper, itemData, frontItem, sectionTextView)) {
        } else {
            if (null != sectionTextView) {
                sectionTextView.setVisibility(View.GONE);
            }
        }
        fillDivider(helper, sectionTextView);
    }

    /**
     * Whenever both line views exist, the final two calls leave both of them hidden, whichever
     * branch ran before.
     */
    private void fillDivider(BaseViewHolder helper, TextView sectionTextView) {

        View topLine = helper.getView(R.id.line_top);
        View bottomLine = helper.getView(R.id.line_bottom);

        if (null != topLine && null != bottomLine) {
            bottomLine.setVisibility(View.GONE);
            if (null != sectionTextView
                    && sectionTextView.getVisibility() == View.VISIBLE) {
                topLine.setVisibility(View.GONE);
            } else {
                topLine.setVisibility(View.VISIBLE);
            }
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }
    }

    private void fillLeftCheckBox(BaseViewHolder helper, T itemData, CheckBox checkBox) {
        // Returning true lets the listener show and configure the check box; otherwise it is
        // hidden.
        if (null != listener && listener.onFillingLeftCheckBox(helper, itemData, checkBox)) {
            return;
        } else {
            if (null != checkBox) {
                checkBox.setVisibility(View.GONE);

            }
        }
    }

    private void fillContentView(BaseViewHolder helper, T item, TextView contentTextView) {
        // Returning true leaves the content view to the listener; otherwise the view is hidden if
        // it exists.
        if (null != listener && listener.onFillingContentView(helper, item, contentTextView)) {
        } else {
            if (null == contentTextView) {
                return;
            } else {
                contentTextView.setVisibility(View.GONE);
            }
        }
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Lets the listener reorder the filtered list in place before it is put on screen.
     */
    private void sortData(ArrayList<T> objDataList) {
        if (null != listener && listener.onSortData(objDataList)) {
        }
    }

    /**
     * 数据填充接口
     *
     * @param <T>
     */
    public interface OnAdapterDataFillingListener<T> {
        /**
         * Each callback returns true when it has filled the given view itself, which suppresses
         * the adapter's default for that view.
         */
        boolean onFillingLogo(BaseViewHolder helper, final T itemData, LXContactLogo logoView);

        boolean onFillingName(BaseViewHolder helper, T itemData, TextView nameTextView);

        /**
         * frontItem is the item one position above, or null when none could be read.
         */
        boolean onFillingSection(BaseViewHolder helper, T itemData, T frontItem, TextView sectionTextView);

        boolean onFillingLeftCheckBox(BaseViewHolder helper, T itemData, CheckBox checkBox);

        boolean onFillingContentView(BaseViewHolder helper, T itemData, TextView contentTextView);

        boolean onFillingLogoBottomIcon(BaseViewHolder helper, T item, ImageView logoBottomIcon);

        boolean onFillingNameTailImg(BaseViewHolder helper, T item, ImageView tailImg);

        /**
         * Receives the list about to be published and may sort it in place.
         */
        boolean onSortData(ArrayList<T> rawData);
    }

    protected OnAdapterDataFillingListener<T> listener;

    public void setOnAdapterDataFillingListener(
            OnAdapterDataFillingListener<T> listener) {
        this.listener = listener;
    }

    private OnlyFirstAlphaFilter onlyFirstAlphaFilter;

    /**
     * Created once and then reused, so every caller shares one instance of this filter.
     */
    public Filter getOnlyFirstAlphaFilter() {

        if (null == onlyFirstAlphaFilter) {
            onlyFirstAlphaFilter = new OnlyFirstAlphaFilter();
        }
        return onlyFirstAlphaFilter;
    }

    /**
     * Matches only on the first character of each item's fAlpha, unlike getFilter's substring
     * search.
     */
    public class OnlyFirstAlphaFilter extends Filter {
        /**
         * 只保留 fAlpha 首字符与关键字首字符相同的数据；关键字以 * 开头时同时保留常用联系人
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Stored in the adapter field, so rows bound after publishing see the new keyword.
            searchKey = prefix.toString().toUpperCase(Locale.getDefault());
            FilterResults results = new Filter.FilterResults();
            final ArrayList<T> objsWithHead = new ArrayList<T>();
            // An empty keyword or "#" restores the whole snapshot without filtering.
            if (searchKey.equals("") || searchKey.equals("#")) {
                results.values = noSearchAllData;
                results.count = noSearchAllData.size();
            } else {
                // When the snapshot is empty, results.values stays null, and publishResults turns
                // that into an empty list.
                if (noSearchAllData != null && noSearchAllData.size() > 0) {
                    for (int i = 0; i < noSearchAllData.size(); i++) {
                        // A keyword starting with '*' keeps CloudContact items flagged for display
                        // with a non-empty fAlpha. Otherwise, for keyword "b" upper-cased to "B",
                        // an item with fAlpha "BEN" is kept and one with "ANNA" is dropped. Items
                        // whose fAlpha starts with '*' also match a '*' keyword through the second
                        // branch.
                        if (StrUtil.isNotEmpty(noSearchAllData.get(i)
                                .getfAlpha())
                                && searchKey.charAt(0) == '*'
                                && noSearchAllData.get(i) instanceof CloudContact
                                && ((CloudContact) noSearchAllData.get(i)).isOftenFlagForDisplay()) {
                            objsWithHead.add(noSearchAllData.get(i));
                        } else if (StrUtil.isNotEmpty(noSearchAllData.get(i)
                                .getfAlpha())
                                && noSearchAllData.get(i).getfAlpha().charAt(0) == searchKey
                                .charAt(0)) {
                            objsWithHead.add(noSearchAllData.get(i));
                        }
                    }
                    results.values = objsWithHead;
                    results.count = objsWithHead.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // When the keyword was empty or "#", this is the snapshot list itself, and the sort
            // then runs on it in place.
            ArrayList<T> objsWithHead = (ArrayList<T>) results.values;
            if (objsWithHead == null) {
                objsWithHead = new ArrayList<T>();
            }

            sortData(objsWithHead);
            // Clears the displayed list, not the snapshot, then appends the filtered rows through
            // addAllData.
            getData().clear();
            addAllData(objsWithHead);
            if (null != onFilterResultCallback) {
                onFilterResultCallback.filterOk(objsWithHead);
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return super.convertResultToString(resultValue);
        }
    }

    @Override
    public Filter getFilter() {
        // A new filter object is built on each call. It keeps an item when its upper-cased name,
        // its fAlpha or its sort key contains the keyword.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                searchKey = prefix.toString().toUpperCase(Locale.getDefault());
                FilterResults results = new Filter.FilterResults();
                final ArrayList<T> objsWithHead = new ArrayList<T>();
                if (searchKey.equals("") || searchKey.equals("#")) {
                    results.values = noSearchAllData;
                    results.count = noSearchAllData.size();
                } else {
                    if (noSearchAllData != null && noSearchAllData.size() > 0) {
                        for (int i = 0; i < noSearchAllData.size(); i++) {
                            // For keyword "ll" upper-cased to "LL", a name of "Gallery" becomes
                            // "GALLERY" and matches. Only when the name fails are fAlpha and then
                            // the sort key checked, and each item is added at most once.
                            if (noSearchAllData.get(i).getName()
                                    .toUpperCase(Locale.getDefault()).contains
                                            (searchKey)) {
                                objsWithHead.add(noSearchAllData.get(i));
                            } else if (StrUtil.isNotEmpty(noSearchAllData.get(i)
                                    .getfAlpha())
                                    && noSearchAllData.get(i).getfAlpha()
                                    .contains(searchKey)) {
                                objsWithHead.add(noSearchAllData.get(i));
                            } else if (StrUtil.isNotEmpty(noSearchAllData.get(i)
                                    .getSort_key())
                                    && noSearchAllData.get(i).getSort_key()
                                    .contains(searchKey)) {
                                objsWithHead.add(noSearchAllData.get(i));
                            }
                        }
                        // As in the first-letter filter, an empty snapshot leaves values null and
                        // publishResults shows an empty list.
                        results.values = objsWithHead;
                        results.count = objsWithHead.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence prefix,
                                          FilterResults results) {
                ArrayList<T> objsWithHead = (ArrayList<T>) results.values;
                if (objsWithHead == null) {
                    objsWithHead = new ArrayList<T>();
                }

                // Same publish order as the first-letter filter: sort, clear the displayed rows,
                // append, then notify the callback.
                sortData(objsWithHead);
                getData().clear();
                addAllData(objsWithHead);
                if (null != onFilterResultCallback) {
                    onFilterResultCallback.filterOk(objsWithHead);
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * 添加数据列表
     *
     * @param newData ：数据列表
     */
    public void addAllData(Collection<? extends T> newData) {
        // Appends to the displayed list only; the snapshot used for searching is unchanged.
        addData(newData);
    }

    /**
     * Called after each filter publish with the rows now shown, which may be empty.
     */
    public interface OnFilterResultCallback<T> {
        void filterOk(List<T> data);
    }

    public void setOnFilterResultCallback(OnFilterResultCallback<T> onFilterResultCallback) {
        this.onFilterResultCallback = onFilterResultCallback;
    }
}
