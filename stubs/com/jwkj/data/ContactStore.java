/*
 * Stand-in for the camera SDK's contact database: the contacts of ContactManager, by owner.
 */
package com.jwkj.data;

import android.content.Context;
import android.text.TextUtils;

import com.jwkj.global.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class ContactStore {

    public static List<Contact> findContactsByOwner(Context context, String ownerId) {
        List<Contact> found = new ArrayList<Contact>();
        for (Contact contact : ContactManager.getInstance().getContacts()) {
            if (TextUtils.equals(contact.activeUser, ownerId)) {
                found.add(contact);
            }
        }
        return found;
    }
}
