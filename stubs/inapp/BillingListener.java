/*
 * Stand-in for the callbacks of the store's billing client (see BillingHelper).
 */
package inapp;

public interface BillingListener {
    void onSetupFailed(String error);

    void onPurchased();

    void onNotPurchased();

    void onPurchaseError(String error);
}
