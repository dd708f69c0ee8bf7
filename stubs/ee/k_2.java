// Stand-in for the Tencent HTTPDNS SDK (not served here): one host's addresses.
package ee;

public class k_2 {
  public String[] ips;
  public String[] v4Ips;
  public String[] v6Ips;

  public k_2(String[] ips, String[] v4Ips, String[] v6Ips) {
    this.ips = ips;
    this.v4Ips = v4Ips;
    this.v6Ips = v6Ips;
  }
}
