/*
 * Pairs the executor and the partner list that a dispatcher reads through the two getters; both
 * are stored exactly as given.
 */
package com.ogury.analytics;

import java.util.List;

/**
 * endpoint is the executor events are turned into payloads on; partners are the ones events are
 * routed to.
 */
public class DispatcherSettings {
    public Request endpoint;
    /**
     * The list reference is kept rather than copied, so later changes made by its owner show
     * through here.
     */
    public List<Partner> partners;

    public DispatcherSettings(Request endpoint, List<Partner> partners) {
        this.endpoint = endpoint;
        this.partners = partners;
    }

    public Request getEndpoint() {
        return endpoint;
    }

    public List<Partner> getPartnerList() {
        return partners;
    }
}
