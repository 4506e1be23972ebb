/*
 * Reads contacts from the device contacts provider and from the SIM card, and turns each row with
 * a non-empty number into a ContactBean holding a name and a number. getContacts combines the two
 * sources. It takes the phone contacts sorted by sort key, then appends any SIM entry whose number
 * matches no phone contact. It keeps the result in a static list, which later calls return as is.
 * isReadSIMCard gates the SIM part, so the SIM is queried only when its state is ready, and every
 * query goes through the application context from DALinkApplication.
 */
package com.telronex.dalink.contacts.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telronex.dalink.contacts.bean.ContactBean;
import com.telronex.dalink.main.DALinkApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人管理工具类
 **/
public class ContactUtil {
    // 联系人属性
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
            Phone.CONTACT_ID,
            Phone.SORT_KEY_PRIMARY };

    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;
    // 存储联系人
    private static List<ContactBean> mContacts = new ArrayList<ContactBean>();

    // 获取手机联系人
    public static List<ContactBean> getPhoneContacts() {
        // The list is created up front, so callers get an empty list rather than null when the
        // query yields no cursor.
        List<ContactBean> phoneList = new ArrayList<ContactBean>();
        ContentResolver resolver = DALinkApplication.getContext()
                .getContentResolver();

        //表示待操作的数据库
        Cursor phoneCursor = resolver
                .query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        // ContentResolver.query can return null; then no rows are read and the empty list goes
        // back.
        if (phoneCursor != null) {
            // getString reads by column index, and indexes 0 and 1 follow the order of
            // PHONES_PROJECTION (name, then number), so reordering the projection changes what
            // these reads return.
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    // Rows with a null or empty number are dropped, so every bean returned has a
                    // non-empty number, while its name may still be null.
                    continue;
                }
                // 得到联系人名称
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                ContactBean contactBean = new ContactBean();
                contactBean.setName(contactName);
                contactBean.setNumber(phoneNumber);
                // 添加到集合
                phoneList.add(contactBean);
            }
            // 关闭游标
            phoneCursor.close();

            return phoneList;
        } else {
            return phoneList;
        }
    }
    
    //获得排序后的联系人列表  
   public static List<ContactBean> getPhoneContactsSort() {
        // Same reading as getPhoneContacts, but the rows are ordered and each bean also gets its
        // sort key.
        List<ContactBean> phoneList = new ArrayList<ContactBean>();
        
        ContentResolver resolver = DALinkApplication.getContext()
                .getContentResolver();

        //表示待操作的数据库
        Cursor phoneCursor = resolver
                .query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");

        // The query orders rows by SORT_KEY_PRIMARY with localized collation, ascending, and the
        // loop keeps that order, so the list comes back sorted by sort key.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);                  
                //得到SortKey
                String sortkey = phoneCursor.getString(4);
                   
                // The sort key was read from index 4, the fifth projection column,
                // SORT_KEY_PRIMARY.
                ContactBean contactBean = new ContactBean();
                contactBean.setName(contactName);
                contactBean.setNumber(phoneNumber);
                //用来排序的
                contactBean.setSortkey(sortkey);
               
                // 添加到集合
                phoneList.add(contactBean);
            }
            // 关闭游标
            phoneCursor.close();
            return phoneList;
        } else {
            return phoneList;
        }
     }
   
    
    // 获取sim卡联系人
    public static List<ContactBean> getSIMContacts() {
        // The SIM read uses the same projection and column indexes as the phone queries, and
        // returns an empty list when no cursor comes back.
        List<ContactBean> simList = new ArrayList<ContactBean>();
        // 得到sim内容提供
        ContentResolver resolver = DALinkApplication.getContext()
                .getContentResolver();
        // 得到sim卡的Uri
        Uri uri = Uri.parse("content://icc/adn");
        // The query goes to the SIM URI parsed above instead of Phone.CONTENT_URI, with no
        // selection and no sort order.
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,null,null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                ContactBean contactBean = new ContactBean();
                contactBean.setName(contactName);
                contactBean.setNumber(phoneNumber);
                // 添加到集合
                simList.add(contactBean);
            }
            // 关闭游标
            phoneCursor.close();
        }

        return simList;

    }

    // 获取联系人
        public static List<ContactBean> getContacts() {
            // A non-empty cache is returned directly, and it is the same list object for every
            // caller, so a change made by one caller is seen by the next. An empty result leaves
            // the cache empty, so the lists are read again on every call.
            if (mContacts.size() > 0) {
                Log.e("getContacts", "mContacts != 0");
                return mContacts;
            } else {
                List<ContactBean> contacts = new ArrayList<ContactBean>();
                // The sorted phone contacts come first; SIM contacts are appended after them, so
                // they fall outside the sort order.
                contacts =  getPhoneContactsSort();
                // SIM contacts are merged only when isReadSIMCard reports the SIM as ready.
                if (ContactUtil.isReadSIMCard()) {                 
                    for (ContactBean simContactBean : ContactUtil.getSIMContacts()) {
                        boolean flag = false;
                        // For each SIM contact, the phone contacts are queried again and compared
                        // by exact string equality of the number. For example, SIM "123 456" and
                        // phone "123456" are not equal, so both end up in the list.
                        for (ContactBean phoneContactBean : ContactUtil.getPhoneContacts()) {
                            if (simContactBean.getNumber().equals(phoneContactBean.getNumber())) {
                                // 如果联系人存在，则不允许加入到联系人列表中
                                flag = true;
                                break;
                            }
                        }
                        // 如果联系人不存在，则将联系人添加到联系人列表中
                        if (!flag) {
                            // SIM entries are not checked against each other, so two SIM entries
                            // with the same number are both added.
                            contacts.add(simContactBean);
                        }
                    }
                }
                mContacts = contacts;
                return contacts;
            } 
        }


    // 判断手机SIM卡是否可读
    public static boolean isReadSIMCard() {
        boolean isRead = false;
        TelephonyManager mTelephonyManager = (TelephonyManager) DALinkApplication
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY sets true; absent, network-locked, PIN or PUK required, unknown and
        // any other state leave it false.
        switch (mTelephonyManager.getSimState()) {
        case TelephonyManager.SIM_STATE_ABSENT:
            isRead = false;
            break;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            isRead = false;
            break;
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            isRead = false;
            break;
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            isRead = false;
            break;
        case TelephonyManager.SIM_STATE_READY:
            isRead = true;
            break;
        case TelephonyManager.SIM_STATE_UNKNOWN:
            isRead = false;
            break;
        default:
            break;
        }

        return isRead;
    }
}
