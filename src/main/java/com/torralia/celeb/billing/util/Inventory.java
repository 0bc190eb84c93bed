package com.torralia.celeb.billing.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, in the order Google Play listed them.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        // This is the live list, not a copy, so later additions show through it.
        return purchases;
    }
}
