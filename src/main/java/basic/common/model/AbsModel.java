/*
 * Base for list items such as contacts and groups: subclasses supply id, name and logo, and
 * initSortIndexByName turns the name into sort_key and fAlpha, which drive alphabetic ordering
 * and, through getTopChar, grouping.
 */
package basic.common.model;

import basic.common.util.PinyinUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表里可显示的对象(联系人、群)的基类：头像、名字，以及按名字拼音排序用的索引
 */
public abstract class AbsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MODEL_TYPE_PERSON = 0;
    public static final int MODEL_TYPE_LOGO_ID = 1;
    public static final int MODEL_TYPE_GROUP = 2;

    /**
     * Holds one of the MODEL_TYPE_ values and changes only through setModelType.
     */
    private int modelType;
    // "<aid>_0" 或 "0_<groupId>"
    private String modelUid;
    // "PINYIN 字 PINYIN 字..."，每个字一对
    private String sort_key = "";
    // 每个字拼音的首字母(大写)
    private String fAlpha = "";

    public abstract long getId();

    public abstract String getName();

    public abstract String getLogo();

    // 性别：0未知 1男 2女
    public int getPersonGender() {
        return 0;
    }

    public String getNameConcernAll() {
        return getName();
    }

    // 多人头像(群)；单人返回只含自己头像的列表
    public ArrayList<String> getMultiLogos(int maxLogoNum) {
        ArrayList<String> logos = new ArrayList<>();
        logos.add(getLogo());
        return logos;
    }

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public String getModelUid() {
        return modelUid;
    }

    public void setModelUid(String modelUid) {
        this.modelUid = modelUid;
    }

    public String getSort_key() {
        return sort_key;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public String getfAlpha() {
        return fAlpha;
    }

    public void setfAlpha(String fAlpha) {
        this.fAlpha = fAlpha;
    }

    /**
     * 名字首字的字母 A-Z，其他为 '#'
     */
    public char getTopChar() {
        // An empty alpha string, as for an empty name, gives '#'. So does any first letter outside
        // uppercase A-Z, lowercase included.
        if (fAlpha == null || fAlpha.length() == 0) {
            return '#';
        }
        char c = fAlpha.charAt(0);
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * 由名字重新计算 sort_key 和 fAlpha
     */
    public void initSortIndexByName() {
        // Each character adds "pinyin char" to sort_key, with single spaces between pairs, and
        // adds the first letter of its pinyin to fAlpha. For a two-character name xy with pinyin
        // PX and PY, sort_key is "PX x PY y" and fAlpha is "PP". A null name leaves both empty.
        String name = getName();
        StringBuilder sortKey = new StringBuilder();
        StringBuilder alpha = new StringBuilder();
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                String pinyin = PinyinUtil.getPinyin(c);
                if (sortKey.length() > 0) {
                    sortKey.append(' ');
                }
                sortKey.append(pinyin).append(' ').append(c);
                alpha.append(pinyin.charAt(0));
            }
        }
        sort_key = sortKey.toString();
        fAlpha = alpha.toString();
    }
}
