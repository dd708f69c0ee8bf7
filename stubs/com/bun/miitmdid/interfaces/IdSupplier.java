// Stand-in for the MSA OAID SDK (not served here), which asks the device's ID service.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
  boolean isSupported();

  String getOAID();

  String getVAID();

  String getAAID();
}
