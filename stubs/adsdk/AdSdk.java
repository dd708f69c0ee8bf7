// Stand-in for the ad SDK, which is not rebuilt: it only records and logs that it was initialized.
package adsdk;

import android.content.Context;
import android.util.Log;

public class AdSdk {
  public static boolean initialized;

  public static void init(Context context) {
    initialized = true;
    Log.d("AdSdk", "initialized for " + context.getPackageName());
  }
}
