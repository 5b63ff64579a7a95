/*
 * Reads the device's phone-number rows, normalizes each number, and keeps the first name seen for
 * each number. The JSON variant reuses that map, so both apply the same filtering.
 */
package basic.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import basic.common.model.BaseContact;
import basic.common.model.Contact;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 读取本机通讯录(需要 READ_CONTACTS 权限，没有权限时为空)
 */
public class ContactDao {

    /**
     * 本机通讯录联系人，以手机号为键
     */
    public static HashMap<String, Contact> getLocalContactMapReturnContact(Context context) {
        HashMap<String, Contact> map = new HashMap<>();
        Cursor cursor = null;
        // Any exception, such as a SecurityException without contacts permission, stops reading
        // and returns whatever was collected, possibly an empty map; finally always closes the
        // cursor.
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String mobile = formatMobile(cursor.getString(1));
                // Numbers that normalize to empty are skipped, and a number already seen keeps its
                // first name, so two entries for one phone yield one contact.
                if (mobile.length() == 0 || map.containsKey(mobile)) {
                    continue;
                }
                BaseContact local = new BaseContact();
                local.setName(cursor.getString(0));
                local.setMobile(mobile);
                // Only the local side is filled; the first Contact argument is null.
                map.put(mobile, new Contact(null, local));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 本机通讯录，形如 [{"name":..,"mobile":..}]
     */
    public static JSONArray getLocalContactJson(Context context) {
        JSONArray array = new JSONArray();
        // Entries come in HashMap order, not address-book order.
        for (Contact contact : getLocalContactMapReturnContact(context).values()) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", contact.getLocalContact().getName());
                json.put("mobile", contact.getLocalContact().getMobile());
                array.put(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    // 去掉空格、横线和 +86 前缀
    private static String formatMobile(String number) {
        if (number == null) {
            return "";
        }
        // Example: "+86 123-4567" becomes "1234567"; numbers with other country codes or brackets
        // keep those characters.
        String mobile = number.replace(" ", "").replace("-", "");
        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        return mobile;
    }
}
