/*
 * Loads the native library named by lib, then asks the MSA OAID SDK for the device's identifiers
 * and passes them on as one text block. The listener given at construction receives that block.
 * getDeviceIds starts the request, and the SDK reports back through onSupport.
 */
package chat.nengli.athena_app_flutter;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/** Asks the device's ID service through the MSA OAID SDK and hands on its identifiers. */
public class DemoHelper implements IIdentifierListener {
  private final AppIdsUpdater appIdsUpdater;

  /**
   * The library is loaded on every construction. If it is missing, System.loadLibrary throws
   * UnsatisfiedLinkError before the listener is stored.
   */
  public DemoHelper(AppIdsUpdater appIdsUpdater, String lib) {
    System.loadLibrary(lib);
    this.appIdsUpdater = appIdsUpdater;
  }

  public void getDeviceIds(Context context) {
    MdidSdkHelper.InitSdk(context, true, this);
  }

  @Override
  public void onSupport(IdSupplier supplier) {
    Log.d("DemoHelper", "OAID supported: " + supplier.isSupported());
    // Runs whether or not isSupported is true; only the log records support. With the stub SDK and
    // no properties set, the block reads "OAID: \nVAID: \nAAID: ".
    appIdsUpdater.onIdsValid("OAID: " + supplier.getOAID()
        + "\nVAID: " + supplier.getVAID()
        + "\nAAID: " + supplier.getAAID());
  }

  public interface AppIdsUpdater {
    void onIdsValid(String ids);
  }
}
