/*
 * Builds a ku from the context, the enabled flag and values read from host, but only when the
 * app's target SDK level allows it.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

@bfk
public final class ll extends lg {
  // Returns null for apps that target an API level below 11.
  @Override
  public final lf a(Context context, lt host, boolean enabled, atr options) {
    lf result = null;
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    // A missing ApplicationInfo counts as allowed.
    if ((applicationInfo == null) || (applicationInfo.targetSdkVersion >= 11))
      result = new ku(context, enabled, host.u().b(), new lu(context, host.k(), host.i(), options, host.c()));
    return result;
  }
}
