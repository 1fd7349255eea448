/*
 * Stand-in for the store's billing client. There is no store here: a purchase check or a purchase
 * answers that the Pro version is not purchased, a moment (ANSWER_DELAY_MS) later on the main thread
 * as the service would. Only a test's own call to setPurchasedForTest makes it answer purchased.
 */
package inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper {
    private static final long ANSWER_DELAY_MS = 200;
    private static boolean purchased = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingListener listener;

    /**
     * For tests only.
     */
    public static void setPurchasedForTest(boolean isPurchased) {
        purchased = isPurchased;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void checkPurchases(Activity activity) {
        answer();
    }

    public void launchPurchase(Activity activity) {
        answer();
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void answer() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (purchased) {
                    listener.onPurchased();
                } else {
                    listener.onNotPurchased();
                }
            }
        }, ANSWER_DELAY_MS);
    }
}
