/*
 * Static helpers for billing setup: a fixed premium product id, Amazon install detection and a
 * check of the shared billing preferences.
 */
package app.billing;

import android.content.Context;
import android.os.Build;

public class BillingUtils {

  public static String getPremiumProductId(Context context) {
    isInstalledFromAmazon(context);

    return "go_premium_city_transit";
  }

  public static boolean isAmazonDevice() {
    String manufacturer = Build.MANUFACTURER;
    return manufacturer != null && manufacturer.toLowerCase().equals("amazon");
  }

  public static boolean isInstalledFromAmazon(Context context) {
    String installer =
        context.getPackageManager().getInstallerPackageName(context.getPackageName());
    // getInstallerPackageName gives null when no installer is recorded, and then the device maker
    // decides. Otherwise the result depends on whether the installer starts with com.amazon.
    return installer == null ? isAmazonDevice() : installer.startsWith("com.amazon");
  }

  public static boolean hasCachedProduct(Context context, String sku) {
    // Only the presence of the key counts, so a stored false still returns true.
    return context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).contains(sku);
  }
}
