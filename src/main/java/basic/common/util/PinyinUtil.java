/*
 * Builds pinyin-based sort keys for names and derives initials and index positions from them.
 * getSortKey converts each character through getPinyin, which uses one shared uppercase, toneless
 * format. getFA reads the initials back out of such a key. getAllFirstAlpha maps each leading
 * letter of an already sorted model list to the position where that letter first appears.
 */
package basic.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import basic.common.model.AbsModel;

/**
 * 拼音排序工具(pinyin4j)。排序键格式为 "拼音 字 拼音 字…"，如 "ZHANG 张 SAN 三"
 */
public class PinyinUtil {

    /**
     * 列表(已按首字母排好序)里每个首字母第一次出现的位置
     */
    public static <T extends AbsModel> HashMap<Character, Integer> getAllFirstAlpha(List<T> list) {
        HashMap<Character, Integer> map = new HashMap<>();
        if (list == null) {
            return map;
        }
        for (int i = 0; i < list.size(); i++) {
            char c = list.get(i).getTopChar();
            // Only the first index per letter is kept: top chars A, A, B give {A=0, B=2}.
            if (!map.containsKey(c)) {
                map.put(c, i);
            }
        }
        return map;
    }

    /**
     * Shared output format, configured once in the static block below.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as V, so 绿 becomes LV.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 一个字的大写拼音(多音字取第一个)；非汉字为其大写
     */
    public static String getPinyin(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (all != null && all.length > 0) {
                return all[0];
            }
        } catch (Exception e) {
            // 按非汉字处理
        }
        // Characters with no pinyin reading, such as letters or digits, fall back to their
        // uppercase form, so 'a' gives "A".
        return String.valueOf(c).toUpperCase(Locale.getDefault());
    }

    /**
     * 名字的排序键：每个字的大写拼音(非汉字为其大写)后跟这个字，以空格分隔
     */
    public static String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Non-Han characters are paired too: "Ab" gives "A A B b".
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(getPinyin(c)).append(' ').append(c);
        }
        return sb.toString();
    }

    /**
     * 由排序键取出每个字拼音的首字母，如 "ZHANG 张 SAN 三" -> "ZS"
     */
    public static String getFA(String sortKey) {
        if (StrUtil.isEmpty(sortKey)) {
            return "";
        }
        String[] parts = sortKey.split(" ");
        StringBuilder sb = new StringBuilder();
        // Even indices hold the pinyin and odd indices hold the character itself, so stepping by
        // two skips the characters.
        for (int i = 0; i < parts.length; i += 2) {
            if (parts[i].length() > 0) {
                sb.append(parts[i].charAt(0));
            }
        }
        return sb.toString();
    }
}
