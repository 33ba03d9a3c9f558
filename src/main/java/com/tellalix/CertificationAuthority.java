package com.tellalix;

import java.util.ArrayList;
import java.util.List;

/**
 * A card scheme's certification authority (by RID) and its public keys.
 */
public class CertificationAuthority {
    private final String description;
    private final String rid;
    private final List<PublicKey> publicKeys = new ArrayList<>();

    public CertificationAuthority(String description, String rid) {
        this.description = description;
        this.rid = rid;
    }

    public void addPublicKey(PublicKey publicKey) {
        publicKeys.add(publicKey);
    }
}
