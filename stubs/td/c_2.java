// Stand-in for the Tencent HTTPDNS SDK (not served here): the resolver's settings and their builder.
package td;

public class c_2 {
  final b_2 settings;

  c_2(b_2 settings) {
    this.settings = settings;
  }

  public static class b_2 {
    String appId, dnsId, dnsKey, token, routeIp;
    String[] x, w, v;
    boolean m, t, j, D, A, k;
    int E;

    public b_2 b(String appId) { this.appId = appId; return this; }
    public b_2 m() { m = true; return this; }
    public b_2 t() { t = true; return this; }
    public b_2 j(boolean value) { j = value; return this; }
    public b_2 D(boolean value) { D = value; return this; }
    public b_2 A(boolean value) { A = value; return this; }
    public b_2 k(boolean value) { k = value; return this; }
    public b_2 E(int value) { E = value; return this; }
    public b_2 x(String[] domains) { x = domains; return this; }
    public b_2 w(String[] domains) { w = domains; return this; }
    public b_2 v(String[] domains) { v = domains; return this; }
    public b_2 g(String dnsId) { this.dnsId = dnsId; return this; }
    public b_2 i(String dnsKey) { this.dnsKey = dnsKey; return this; }
    public b_2 F(String token) { this.token = token; return this; }
    public b_2 z(String routeIp) { this.routeIp = routeIp; return this; }

    public c_2 d() {
      return new c_2(this);
    }
  }
}
