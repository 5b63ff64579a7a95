/*
 * Finds contact records for chat senders, using local caches first and falling back to a
 * placeholder contact or a server request. Lookups try the in-memory LocalCache, then
 * ContactHandler's stored contacts. For strangers, a server request runs and its answer is put
 * into the unknown-contact cache. saveIMPerson records a message sender as a direct contact only
 * when none is cached yet. The single instance, created on the first getInstance call, holds the
 * application context, while most methods are static.
 */
package com.lanterel.instantgame.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import basic.common.cache.file.LocalCache;
import basic.common.controller.ContactHandler;
import basic.common.http.HTTPException;
import basic.common.http.IHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AsyncPersonInfoLoader {

    private Context mContext;

    private static AsyncPersonInfoLoader instance;

    public static AsyncPersonInfoLoader getInstance() {
        if (instance == null) {
            // Created on first use with the application object as its context.
            instance = new AsyncPersonInfoLoader(LXApplication.getInstance());
        }
        return instance;
    }

    private AsyncPersonInfoLoader(Context context) {
        this.mContext = context;
    }

    public static void saveIMPerson(Context context, long accountId, long fromAccount,
                                    String fromAccountName,String fromAccountLogo,int gender) {
        // Only a sender with no cached direct contact gets a new record; an existing contact is
        // left as it is even if the name, logo or gender differ.
        CloudContact contact = LocalCache.getInstance().getDirectContact(fromAccount);
        if (contact == null) {
            contact = new CloudContact();
            contact.setId(fromAccount);
            contact.setName(fromAccountName);
            contact.setLogo(fromAccountLogo);
            contact.setGender(gender);
            savePersonInfoToFile(context, accountId, contact);
        }
    }

    public static void saveIMPerson(Context context, IM im) {
        // Needs a non-negative sender id and a non-empty sender name; otherwise it only logs and
        // saves nothing. The logo is passed through ImageUrlUtil.formatLogo before it is stored.
        if (im.getFromAccount() >= 0 && StrUtil.isNotEmpty(im.getFromAccountName())) {
            saveIMPerson(context, im.getOrganizationId(), im.getFromAccount(), im.getFromAccountName(),
                    ImageUrlUtil.formatLogo(im.getFromAccountLogo()), im.getFromAccountGender());
        } else {
            Log.e("IM", "save im fromAccount error the contactProfile is not exists" + im.getFromAccount() + ",im.getFromAccountName()" + im.getFromAccountName());
        }
    }

    public static CloudContact getPersonInfoToFile(Context context, long accountId) {
        // Uses organization id 0.
        return getPersonInfoToFile(context, accountId, 0);
    }

    public static CloudContact getPersonInfoToFile(Context context, long accountId, long organizationId) {
        return ContactHandler.finaContactByAccountId(context, accountId, organizationId);

    }

    /**
     * 获取人的信息,没有联系人的时候会返回一个虚拟的联系人对象
     *
     * @param context
     * @param accountId
     * @param name         联系人用户名没有的时候需要被填充
     * @param logo
     * @return
     */
    public static CloudContact getPersonFromLocal(Context context, final long accountId, String name, String logo) {
        // Passes forceRequest true, so when both caches miss the caller gets a placeholder contact
        // instead of null.
        return getPersonFromLocal(context, 0, accountId, true, name, logo);
    }


    /**
     * @param context
     * @param organizationId
     * @param accountId
     * @param name
     * @param logo
     * @return
     */
    public static CloudContact getPersonFromLocal(Context context, long organizationId, final long accountId, String name, String logo) {
        // Passes forceRequest false, so a miss in both caches returns null.
        return getPersonFromLocal(context, organizationId, accountId, false, name, logo);
    }

    public static CloudContact getPersonFromLocal(Context context, long orgId, long accountId) {
        return getPersonFromLocal(context, orgId, accountId, false);
    }

    /**
     * @param context
     * @param orgId
     * @param accountId
     * @param forceRequest
     * @return
     */
    public static CloudContact getPersonFromLocal(Context context, long orgId, long accountId, boolean forceRequest) {
        return getPersonFromLocal(context, orgId, accountId, forceRequest, "", "");
    }

    /**
     * @param context
     * @param orgId
     * @param accountId
     * @param forceRequest
     * @param name
     * @param logo
     * @return
     */
    public static CloudContact getPersonFromLocal(Context context, long orgId, final long accountId, boolean forceRequest, String name, String logo) {

        /**
         * 查找联系人先找内存 再找从文件读取的  最后生成一个虚拟的
         */
        CloudContact contactProfile = LocalCache.getInstance().getContactByOrgId(orgId, accountId);
        // A hit in the in-memory cache for this organization returns at once, before
        // ContactHandler is asked.
        if (contactProfile != null) {
            return contactProfile;
        }

        contactProfile = getPersonInfoToFile(context, accountId, orgId);
        if (contactProfile != null) {
            return contactProfile;
        }
        // forceRequest only chooses between a placeholder and null; no network request is made on
        // this path.
        return forceRequest ? createErrorContact(accountId, name, logo) : null;
    }

    public static CloudContact createErrorContact(long accountId, String name, String logo) {
        CloudContact contactProfile = new CloudContact();
        contactProfile.setId(accountId);
        if (StrUtil.isEmpty(name)) {
            // An empty name is replaced by the id plus 1000000 as text, e.g. id 25 becomes
            // "1000025".
            contactProfile.setName(String.valueOf(accountId + 1000000));
        } else {
            contactProfile.setName(name);
        }
        contactProfile.setLogo(logo);
        return contactProfile;
    }

    public interface ContactCallback {
        void contactLoadSuccess(CloudContact contact);

        void contactLoadFail(CloudContact contact);
    }

    /**
     * 加载陌生人或好友数据，优先在好友数据中查找，再到陌生人缓存中查找，
     * 都找不到时触发网络请求获取数据
     *
     * @param accoundId
     * @param callback
     * @return
     */

    public CloudContact loadDirectOrUnknownPerson(long accoundId, final ContactCallback callback) {
        // Friends are checked before the unknown-contact cache, so a friend record wins when both
        // exist.
        CloudContact contactProfile = LocalCache.getInstance().getFriend(accoundId);
        if (contactProfile != null) {
            return contactProfile;
        }

        CloudContact directPerson = LocalCache.getInstance().getUnknownContact(accoundId);
        if (directPerson != null) {
            return directPerson;
        }

        // On a miss this returns null right away and the result arrives later through the
        // callback. A failed request is reported through contactLoadFail.
        ContactHandler.getMobilePerson(0, accoundId, new IHttpResponseListener() {
            @Override
            public void onComplete(Object object, String json) {
                try {
                    // The callback is given the parsed contact before it is cached. A parse error
                    // is only printed, so neither callback method runs.
                    CloudContact contact = CloudContact.toCloudContact(JsonUtil.opt(json, "data", JSONObject.class));
                    callback.contactLoadSuccess(contact);
                    LocalCache.getInstance().putUnknownContact(contact);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }

            @Override
            public void onError(Object object, HTTPException exception) {
                // Failure passes null, since no contact was found locally.
                callback.contactLoadFail(null);
            }
        });

        // Always null here, since a non-null value returned above.
        return directPerson;
    }

    public CloudContact loadDirectPersonOrThrowNull(long accoundId) {
        // Returns null when no direct contact is cached; no request is made.
        CloudContact contactProfile = LocalCache.getInstance().getDirectContact(accoundId);
        return contactProfile;
    }

    public static void savePersonInfoToFile(Context context, long accountId, CloudContact contact) {
        // Writes only to LocalCache; context and accountId are not used.
        LocalCache.getInstance().putDirectContact(contact);
    }

    public CloudContact loadPersonInfo(final long accountid, long organizationId, ContactCallback callback) {
        // organizationId is not used; the lookup goes through loadDirectOrUnknownPerson unchanged.
        return loadDirectOrUnknownPerson(accountid, callback);
    }

}
