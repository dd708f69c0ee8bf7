// Stand-in for the MSA OAID SDK (not served here). The device's ID service is played by the system
// properties oaid, vaid and aaid; with none set, the device reports no support and empty values.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
  /**
   * The MSA SDK's InitSdk returns an int status code. This stub returns nothing.
   */
  public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
    String oaid = System.getProperty("oaid", "");
    String vaid = System.getProperty("vaid", "");
    String aaid = System.getProperty("aaid", "");
    listener.onSupport(new IdSupplier() {
      public boolean isSupported() {
        return !(oaid + vaid + aaid).isEmpty();
      }

      public String getOAID() {
        return oaid;
      }

      public String getVAID() {
        return vaid;
      }

      public String getAAID() {
        return aaid;
      }
    });
  }
}
