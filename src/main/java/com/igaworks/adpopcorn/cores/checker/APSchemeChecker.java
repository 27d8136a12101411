/*
 * Builds a map of every package the PackageManager reports, freshly on each call. Each key is the
 * app label, a "|" and the package name, and each value is the package name. Apps that share a
 * label get separate keys, and a package without applicationInfo uses its package name as its
 * label.
 */
package com.igaworks.adpopcorn.cores.checker;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

/** The apps installed on the device: package name by app label. */
public class APSchemeChecker {
	private final Context context;

	public APSchemeChecker(Context context) {
		this.context = context;
	}

	public Map<String, String> getPackageInfo() {
		Map<String, String> installed = new HashMap<String, String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			CharSequence label = info.applicationInfo != null ? info.applicationInfo.loadLabel(context.getPackageManager()) : info.packageName;
			installed.put(String.valueOf(label) + "|" + info.packageName, info.packageName);
		}
		return installed;
	}
}
