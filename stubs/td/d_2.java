// Stand-in for the Tencent HTTPDNS SDK (not served here): its service can't be had, so hosts are
// looked up through this machine's resolver.
package td;

import android.content.Context;

import ee.k_2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class d_2 {
  private static c_2 config;

  public static void q(Context context, c_2 config) {
    d_2.config = config;
  }

  /** The host's addresses, or null when it doesn't resolve. */
  public static k_2 h(String host) {
    if (config == null) {
      throw new IllegalStateException("HTTPDNS is not initialized");
    }
    List<String> all = new ArrayList<>(), v4 = new ArrayList<>(), v6 = new ArrayList<>();
    try {
      for (InetAddress address : InetAddress.getAllByName(host)) {
        all.add(address.getHostAddress());
        (address instanceof Inet4Address ? v4 : v6).add(address.getHostAddress());
      }
    } catch (UnknownHostException e) {
      return null;
    }
    String[] none = new String[0];
    return new k_2(all.toArray(none), v4.toArray(none), v6.toArray(none));
  }
}
