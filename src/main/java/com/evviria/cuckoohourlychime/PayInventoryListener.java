package com.evviria.cuckoohourlychime;

import app.chime.core.billing.BillingHelper;

/**
 * Listens for finished inventory requests.
 */
public class PayInventoryListener implements BillingHelper.QueryInventoryFinishedListener {
    public final pay payActivity;

    /**
     * Constructor
     *
     * @param payActivity The activity that made the request.
     */
    public PayInventoryListener(pay payActivity) {
        this.payActivity = payActivity;
    }

}
