/*
 * Wraps one optional UserContactEntity in a mutable bean; the contact stays null until setContact
 * stores one.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.Nullable;

public class ClientInfoEntity {
    @Nullable
    private UserContactEntity contact;

    @Nullable
    public UserContactEntity getContact() {
        return contact;
    }

    public void setContact(@Nullable UserContactEntity contact) {
        this.contact = contact;
    }
}
