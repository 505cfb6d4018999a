/*
 * Provides one lazily created helper that carries the library's name and version, writes debug
 * logs only after logging is switched on, and reads the host app's version name, the default
 * locale's country and the current time as text. The logger is bound to the library name when the
 * instance is first built.
 */
package com.lormeren.billing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;

import java.util.Date;
import java.util.Locale;

public class BillingInformationHelper {

  private static BillingInformationHelper instance;
  /**
   * Off until setLogEnabled(true) is called; while off, log() drops every message.
   */
  private boolean logEnabled = false;
  private Logger logger;

  public static BillingInformationHelper instance() {
    if (BillingInformationHelper.instance == null) {
      BillingInformationHelper.instance = new BillingInformationHelper();
    }

    return BillingInformationHelper.instance;
  }

  private BillingInformationHelper() {
    logger = Logger.getLogger(BillingInformationHelper.getLibName());
  }

  public static String getLibName() {
    return "com.lormeren.billing";
  }

  public static String getLibVersion() {
    return "1.1.1";
  }

  public void log(String text) {
    if (logEnabled) {
      logger.debugForced(text);
    }
  }

  public void setLogEnabled(boolean value) {
    this.logEnabled = value;
  }

  /**
   * Returns an empty string instead of throwing when the package manager cannot find this app's
   * own package.
   */
  public String getAppVersion(Context context) {
    String appVersion = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      appVersion = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return appVersion;
  }

  public String getCountry() {
    return Locale.getDefault().getCountry();
  }

  public String today() {
    return DateFormat.format("dd.MM.YY HH:mm:ss", new Date(System.currentTimeMillis())).toString();
  }

}
