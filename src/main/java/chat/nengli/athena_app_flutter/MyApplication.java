/*
 * Application that starts the ad SDK when asked, passing itself as the Context.
 */
package chat.nengli.athena_app_flutter;

import android.app.Application;

import adsdk.AdSdk;

public class MyApplication extends Application {
  public void initAndroidAdSdk() {
    AdSdk.init(this);
  }
}
