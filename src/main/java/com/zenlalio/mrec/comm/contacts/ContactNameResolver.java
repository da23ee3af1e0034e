/*
 * Singleton that maps a phone number to a contact name by scanning the shared
 * Constants.contactList. It returns the number itself when the list is null or empty, the number
 * is null, or nothing matches.
 */
package com.zenlalio.mrec.comm.contacts;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactInfo;

import java.util.List;

public class ContactNameResolver {

    /**
     * The list reference is read once, when the singleton is built, so a later reassignment of
     * Constants.contactList is not seen here.
     */
    private List<ContactInfo> contactList = Constants.contactList;

    private static class InstanceHolder {
        private static ContactNameResolver instance = new ContactNameResolver();
    }

    public static ContactNameResolver getInstance() {
        return InstanceHolder.instance;
    }

    private ContactNameResolver() {
    }

    // Returns the contact name for the number, or the number itself when no contact matches
    public String resolveName(String number) {
        if (contactList != null && contactList.size() > 0) {
            if (number != null) {
                for (ContactInfo contact : contactList) {
                    // Exact string equality, so the first contact whose number matches character
                    // for character wins.
                    if (contact.getContactNumber() != null && contact.getContactNumber().equals(number)) {
                        return contact.getContactName();
                    }
                }

                return number;
            }
        }

        return number;
    }

}
