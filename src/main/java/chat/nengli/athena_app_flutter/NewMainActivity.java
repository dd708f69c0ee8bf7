/*
 * Connects the Flutter app's Dart side to native Android services through four method channels
 * registered in configureFlutterEngine. One channel fetches device identifiers through DemoHelper,
 * adding the IMEI when needed. The others answer a graphics request, return the Android ID, and
 * set up and query an HTTP DNS client. The identifier request is asynchronous: its Flutter reply
 * waits in pendingResult until the DemoHelper callback, getIMEI, fetchImeiAndFinalize or
 * onRequestPermissionsResult answers and clears it. While a permission request is open, the
 * partial id map waits in tempIdMap.
 */
package chat.nengli.athena_app_flutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ryanheise.audioservice.AudioServiceFragmentActivity;

import ee.k_2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import td.c_2;
import td.d_2;

public class NewMainActivity extends AudioServiceFragmentActivity {
  private static final String CHANNEL = "chat.nengli.athena_app_flutter/oaid";
  private static final String GRAPHICS_CHANNEL = "chat.nengli.athena_app_flutter/graphics";
  private static final String ANDROID_ID_CHANNEL = "chat.nengli.athena_app_flutter/android_id";
  private static final String TENCENT_HTTPDNS_CHANNEL = "chat.nengli.athena_app_flutter/tencent_httpdns";
  private static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 100;
  private DemoHelper demoHelper;
  /**
   * Holds at most one outstanding getIdentifier reply; a newer getIdentifier call replaces it, and
   * only that latest reply is answered by the identifier flow.
   */
  private MethodChannel.Result pendingResult;
  /**
   * Partial id map kept only while the READ_PHONE_STATE request is open; getIMEI sets it and
   * onRequestPermissionsResult uses it and then sets it back to null.
   */
  private Map<String, String> tempIdMap;

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    // Runs the parent activity's engine setup before this class adds its own channels on the same
    // messenger.
    super.configureFlutterEngine(flutterEngine);

    Log.d("NewMainActivity", "Impeller应已被禁用通过AndroidManifest.xml设置");

    MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
    channel.setMethodCallHandler((call, result) -> {
      if ("initAndroidAdSdk".equals(call.method)) {
        initAndroidAdSdk(result);
      } else if ("getIdentifier".equals(call.method)) {
        // The reply is not sent here; it is stored so the asynchronous onIdsValid callback can
        // answer it later.
        pendingResult = result;
        // The first call builds the helper, and building it also starts a fetch; later calls reuse
        // the helper and only start a new fetch.
        if (demoHelper == null) {
          initDemoHelperAndFetchIds();
        } else {
          demoHelper.getDeviceIds(this);
        }
      } else {
        result.notImplemented();
      }
    });

    // 添加Impeller禁用通道
    MethodChannel graphicsChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), GRAPHICS_CHANNEL);
    graphicsChannel.setMethodCallHandler((call, result) -> {
      if ("disableImpeller".equals(call.method)) {
        // 由于Impeller已在AndroidManifest.xml中设置禁用，直接返回成功
        try {
          Log.d("NewMainActivity", "Disabling Impeller through method channel");
          // No engine setting is changed here; the call only confirms success to Dart.
          result.success(true);
        } catch (Exception e) {
          Log.e("NewMainActivity", "Error handling disableImpeller", e);
          result.error("ERROR", "Failed to handle disableImpeller: " + e.getMessage(), null);
        }
      } else {
        result.notImplemented();
      }
    });

    // 添加Android ID通道
    MethodChannel androidIdChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ANDROID_ID_CHANNEL);
    androidIdChannel.setMethodCallHandler((call, result) -> {
      if ("getAndroidId".equals(call.method)) {
        String androidId = getAndroidId();
        // Both a null value from Settings.Secure and an exception in getAndroidId reach this
        // branch and become the UNAVAILABLE error.
        if (androidId != null) {
          result.success(androidId);
        } else {
          result.error("UNAVAILABLE", "Android ID not available.", null);
        }
      } else {
        result.notImplemented();
      }
    });

    MethodChannel tencentHttpDnsChannel = new MethodChannel(
        flutterEngine.getDartExecutor().getBinaryMessenger(),
        TENCENT_HTTPDNS_CHANNEL
    );
    tencentHttpDnsChannel.setMethodCallHandler((call, result) -> {
      if ("init".equals(call.method)) {
        // Missing keys come back as null, so every argument below is checked before use; domains
        // is read as a list of strings.
        String appId = call.argument("appId");
        List<String> domains = call.argument("domains");
        String dnsId = call.argument("dnsId");
        String dnsKey = call.argument("dnsKey");
        String dnsToken = call.argument("token");
        String routeIp = call.argument("routeIp");
        // The three credentials pass through maskSecret before logging, while appId, routeIp and
        // domains are logged as received.
        Log.d("TencentHttpDns", "init called appId=" + appId
            + ", dnsId=" + maskSecret(dnsId)
            + ", token=" + maskSecret(dnsToken)
            + ", dnsKey=" + maskSecret(dnsKey)
            + ", routeIp=" + (routeIp == null || routeIp.trim().isEmpty() ? "<empty>" : routeIp)
            + ", domains=" + (domains == null ? "[]" : domains.toString()));
        // appId is the only required argument; a whitespace-only value is rejected just like a
        // missing one.
        if (appId == null || appId.trim().isEmpty()) {
          result.error("INVALID_ARGS", "appId is required", null);
          return;
        }
        try {
          // Fixed builder settings come first; each optional argument below is passed on only when
          // it is non-blank, so a blank dnsId, dnsKey, token or routeIp is simply never handed to
          // the builder.
          c_2.b_2 builder = new c_2.b_2()
              .b(appId)
              .m()
              .t()
              .j(true)
              .D(true)
              .A(true)
              .k(false)
              .E(2500);
          if (domains != null && !domains.isEmpty()) {
            // The same array of domains is passed to three different builder setters.
            String[] items = domains.toArray(new String[0]);
            builder.x(items);
            builder.w(items);
            builder.v(items);
          }
          if (dnsId != null && !dnsId.trim().isEmpty()) {
            builder.g(dnsId);
          }
          if (dnsKey != null && !dnsKey.trim().isEmpty()) {
            builder.i(dnsKey);
          }
          if (dnsToken != null && !dnsToken.trim().isEmpty()) {
            builder.F(dnsToken);
          }
          if (routeIp != null && !routeIp.trim().isEmpty()) {
            builder.z(routeIp);
          }
          // The application context is used, so the client is set up with a context that outlives
          // this activity.
          d_2.q(getApplicationContext(), builder.d());
          Log.d("TencentHttpDns", "initialized appId=" + appId + ", domains=" + domains);
          result.success(true);
        } catch (Throwable t) {
          Log.e("TencentHttpDns", "init failed", t);
          result.error("INIT_FAILED", t.getMessage(), null);
        }
      } else if ("resolve".equals(call.method)) {
        String host = call.argument("host");
        if (host == null || host.trim().isEmpty()) {
          result.error("INVALID_ARGS", "host is required", null);
          return;
        }
        try {
          k_2 ipSet = d_2.h(host);
          // A null ipSet gives an empty list, so Dart receives [] rather than an error when
          // nothing resolves.
          List<String> ips = collectIps(ipSet);
          Log.d("TencentHttpDns", "resolve host=" + host + ", hasIpSet=" + (ipSet != null) + ", ipCount=" + ips.size() + ", ips=" + ips);
          result.success(ips);
        } catch (Throwable t) {
          Log.e("TencentHttpDns", "resolve failed host=" + host, t);
          result.error("RESOLVE_FAILED", t.getMessage(), null);
        }
      } else {
        result.notImplemented();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 记录Android版本
    Log.d("NewMainActivity", "Android SDK Version: " + Build.VERSION.SDK_INT);
    Log.d("NewMainActivity", "Device: " + Build.MANUFACTURER + " " + Build.MODEL);
  }

  private void initDemoHelperAndFetchIds() {
    demoHelper = new DemoHelper(new DemoHelper.AppIdsUpdater() {
      @Override
      public void onIdsValid(String ids) {
        Log.d("NewMainActivity", "IDs: " + ids);
        // If no getIdentifier call is waiting, the ids are only logged and dropped.
        if (pendingResult != null) {
          Map<String, String> idMap = parseIds(ids);
          // A missing oaid goes to getIMEI, which returns the map as it is at API 29 and above and
          // adds the IMEI below it.
          if (idMap.containsKey("oaid") && !idMap.get("oaid").isEmpty()) {
            pendingResult.success(idMap);
            pendingResult = null;
          } else {
            getIMEI(idMap);
          }
        }
      }
    }, "msaoaidsec");
    // Starts the first fetch right after the helper is built; the result arrives later through
    // onIdsValid.
    demoHelper.getDeviceIds(this);
  }

  private void initAndroidAdSdk(MethodChannel.Result result) {
    // Assumes the application class is MyApplication; the reply is null and is sent only after
    // app.initAndroidAdSdk returns.
    MyApplication app = (MyApplication) getApplication();
    app.initAndroidAdSdk();
    result.success(null);
  }

  /**
   * Splits the id text into lines and each line at ": ", keeping only lines with exactly two
   * parts. For example, "OAID: abc" gives oaid=abc. "VAID: " gives one part, because split drops
   * the trailing empty string, so that line is skipped. "X: a: b" gives three parts and is also
   * skipped.
   */
  private Map<String, String> parseIds(String ids) {
    Map<String, String> idMap = new HashMap<>();
    String[] lines = ids.split("\n");
    for (String line : lines) {
      String[] parts = line.split(": ");
      if (parts.length == 2) {
        idMap.put(parts[0].toLowerCase(), parts[1]);
      }
    }
    return idMap;
  }

  /**
   * Trims the value, then keeps two characters at each end. For example, "abcdef" becomes
   * "ab***ef". Values of four characters or fewer become "***", and null or blank values become
   * "<empty>".
   */
  private String maskSecret(String value) {
    if (value == null || value.trim().isEmpty()) {
      return "<empty>";
    }
    String trimmed = value.trim();
    if (trimmed.length() <= 4) {
      return "***";
    }
    return trimmed.substring(0, 2) + "***" + trimmed.substring(trimmed.length() - 2);
  }

  private List<String> collectIps(k_2 ipSet) {
    LinkedHashSet<String> ips = new LinkedHashSet<>();
    if (ipSet != null) {
      appendIps(ips, ipSet.ips);
      appendIps(ips, ipSet.v4Ips);
      appendIps(ips, ipSet.v6Ips);
    }
    return new ArrayList<>(ips);
  }

  private void appendIps(LinkedHashSet<String> ips, String[] source) {
    if (source == null || source.length == 0) {
      return;
    }
    for (String ip : source) {
      if (ip != null && !ip.trim().isEmpty()) {
        ips.add(ip.trim());
      }
    }
  }

  private String getAndroidId() {
    try {
      return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      Log.e("NewMainActivity", "Error getting Android ID", e);
      return null;
    }
  }

  /**
   * Reads the ro.build.version.emui property and checks it for "harmony" in any case; the empty
   * default makes the answer false when the property is absent.
   */
  private boolean isHarmonyOS() {
    try {
      // 检查华为和鸿蒙系统
      String emui = getSystemProperty("ro.build.version.emui", "");
      return (emui.toLowerCase().contains("harmony"));
    } catch (Exception e) {
      Log.e("NewMainActivity", "Error checking HarmonyOS", e);
      return false;
    }
  }

  /**
   * android.os.SystemProperties is not part of the public SDK, so it is reached by reflection. get
   * is static, so the class object passed as the receiver is ignored. Any failure returns
   * defaultValue.
   */
  private String getSystemProperty(String key, String defaultValue) {
    try {
      Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
      Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
      return (String) getMethod.invoke(systemPropertiesClass, key, defaultValue);
    } catch (Exception e) {
      Log.e("NewMainActivity", "Error getting system property", e);
      return defaultValue;
    }
  }

  private void getIMEI(Map<String, String> tempIdMap) {
    try {
      // The IMEI is tried only below API 29 and only when isHarmonyOS is false; in every other
      // case the map is returned without an imei entry.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isHarmonyOS()) {
        // 对于Android 10以下的非鸿蒙设备，使用原有的方式
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
          Log.d("NewMainActivity", "Requesting READ_PHONE_STATE permission");
          // requestPermissions returns at once and the user's answer arrives in
          // onRequestPermissionsResult, so the map must be kept in the field until then.
          this.tempIdMap = tempIdMap; // 保存临时变量
          ActivityCompat.requestPermissions(this, 
              new String[]{Manifest.permission.READ_PHONE_STATE},
              REQUEST_CODE_PERMISSION_READ_PHONE_STATE);
        } else {
          Log.d("NewMainActivity", "READ_PHONE_STATE permission already granted");
          fetchImeiAndFinalize(tempIdMap);
        }
      } else {
        // Android 10及以上版本或鸿蒙系统直接跳过
        Log.d("NewMainActivity", "Skipping IMEI fetch for Android 10 and above or HarmonyOS");
        pendingResult.success(tempIdMap);
        pendingResult = null;
      }
    } catch (Exception e) {
      Log.e("NewMainActivity", "Exception in getIMEI", e);
      if (pendingResult != null) {
        pendingResult.error("EXCEPTION", e.getMessage(), null);
        pendingResult = null;
      }
    }
  }

  /**
   * The lint warning is suppressed because the permission is checked by the callers, either
   * getIMEI or the grant callback, and not inside this method.
   */
  @SuppressLint("MissingPermission")
  private void fetchImeiAndFinalize(Map<String, String> tempIdMap) {
    try {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        String imei;
        // getImei is used from API 26 onward and getDeviceId on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          imei = telephonyManager.getImei();
        } else {
          imei = telephonyManager.getDeviceId();
        }
        Log.d("NewMainActivity", "IMEI: " + imei);
        // The value is stored even when the telephony call returns null, so Dart may see an imei
        // key with a null value.
        tempIdMap.put("imei", imei);
        if (pendingResult != null) {
          pendingResult.success(tempIdMap);
          pendingResult = null;
        }
      } else {
        Log.e("NewMainActivity", "TelephonyManager is null");
        if (pendingResult != null) {
          pendingResult.error("UNAVAILABLE", "TelephonyManager is null", null);
          pendingResult = null;
        }
      }
    } catch (Exception e) {
      Log.e("NewMainActivity", "Exception in fetchImeiAndFinalize", e);
      if (pendingResult != null) {
        pendingResult.error("EXCEPTION", e.getMessage(), null);
        pendingResult = null;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CODE_PERMISSION_READ_PHONE_STATE) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.d("NewMainActivity", "READ_PHONE_STATE permission granted");
        if (tempIdMap != null) {
          fetchImeiAndFinalize(tempIdMap);
          // Clearing the map after use keeps a later grant callback from reusing stale ids.
          tempIdMap = null; // 清理临时变量
        }
      } else {
        Log.d("NewMainActivity", "READ_PHONE_STATE permission denied");
        if (pendingResult != null) {
          pendingResult.error("PERMISSION_DENIED", "READ_PHONE_STATE permission denied", null);
          pendingResult = null;
        }
      }
    }
  }
}
