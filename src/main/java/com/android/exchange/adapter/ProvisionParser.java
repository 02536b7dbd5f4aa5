package com.android.exchange.adapter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a Provision response: true when every Status in it is 1; keeps the PolicyKey.
 */
public class ProvisionParser extends Parser {
    public String policyKey;

    public ProvisionParser(InputStream in) {
        super(in);
    }

    @Override
    public boolean parseSettings() throws IOException {
        if (nextTag(0) != Tags.PROVISION_PROVISION) {
            throw new IOException();
        }
        boolean ok = true;
        while (nextTag(0) != END) {
            if (tag == Tags.PROVISION_STATUS) {
                ok &= getValueInt() == 1;
            } else if (tag == Tags.PROVISION_POLICY_KEY) {
                policyKey = getValue();
            }
        }
        return ok && policyKey != null;
    }
}
