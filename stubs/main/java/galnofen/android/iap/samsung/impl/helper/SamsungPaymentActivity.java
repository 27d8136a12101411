/*
 * Stand-in for the Samsung payment screen: see SamsungIAPHelper. A paid item goes to the inbox.
 */
package galnofen.android.iap.samsung.impl.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String group = getIntent().getStringExtra("ITEM_GROUP_ID");
        String itemId = getIntent().getStringExtra("ITEM_ID");
        JSONObject item = null;
        List<JSONObject> items = SamsungIAPHelper.items.get(group);
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).optString("mItemId").equals(itemId)) {
                item = items.get(i);
            }
        }
        boolean paid = SamsungIAPHelper.payNext && item != null;
        SamsungIAPHelper.payNext = false;
        Intent data = new Intent().putExtra("ITEM_ID", itemId).putExtra("THIRD_PARTY_NAME", getCallingPackage());
        try {
            if (paid) {
                JSONObject purchase = new JSONObject(item.toString()).put("itemGroupId", group).put("mPaymentId", UUID.randomUUID().toString())
                        .put("mPurchaseId", UUID.randomUUID().toString()).put("mPurchaseDate", String.valueOf(System.currentTimeMillis()));
                SamsungIAPHelper.inbox.add(purchase);
                data.putExtra("STATUS_CODE", 0).putExtra("RESULT_OBJECT", purchase.toString());
            } else {
                data.putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", item == null ? "Item not found" : "Payment cancelled")
                        .putExtra("RESULT_OBJECT", "{}");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(paid ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
