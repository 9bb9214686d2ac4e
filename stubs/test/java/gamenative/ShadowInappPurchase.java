/* Stand-in for the game's native side of com.utils.InappPurchase (see NativeCalls). */
package gamenative;

import com.utils.InappPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Purchase and restore results are only recorded in NativeCalls and are not passed on to native
 * game code.
 */
@Implements(InappPurchase.class)
public class ShadowInappPurchase {
    @Implementation
    protected void purchaseCompleteCallback(String product) {
        NativeCalls.record("purchaseCompleteCallback", product);
    }

    @Implementation
    protected void purchaseFailedCallback(int errorID, int errorDetail) {
        NativeCalls.record("purchaseFailedCallback", errorID, errorDetail);
    }

    @Implementation
    protected void requestProductPricesCompleteCallback() {
        NativeCalls.record("requestProductPricesCompleteCallback");
    }

    @Implementation
    protected void requestProductPurchasesCompleteCallback(boolean isSuccess) {
        NativeCalls.record("requestProductPurchasesCompleteCallback", isSuccess);
    }

    @Implementation
    protected void restoreCompleteCallback() {
        NativeCalls.record("restoreCompleteCallback");
    }
}
