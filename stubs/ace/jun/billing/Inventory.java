// Stand-in for the Play billing helper's Inventory: the purchases owned, by SKU.
package ace.jun.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** The owned purchase of the SKU, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
