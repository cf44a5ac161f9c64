/*
 * Builds the static REMOTE_BLOCKED_APPS list by matching every installed package against a remote
 * JSON list of rules. Each rule gives a package string and a flag choosing substring or exact
 * match; matches are appended, so a package hit by two rules, or a second construction, adds it
 * again. Any error while reading the rules sets the list to null.
 */
package com.zalvadex.vpn.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedAppsUtils {

    public static List<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    public BlockedAppsUtils(Activity activity, JSONArray blocked_list)
    {
        try {
            makeRemoteBlockedAppsList(activity, blocked_list);
        }
        catch (Exception err)
        {
            // Readers of the list must handle null here; entries added before the error are
            // dropped along with the list.
            REMOTE_BLOCKED_APPS = null;
        }
    }

    private void makeRemoteBlockedAppsList(Activity activity, JSONArray blocked_list) throws Exception {

        for (int index = 0; index < blocked_list.length(); index++)
        {
            JSONObject item = blocked_list.getJSONObject(index);
            // The installed-package list is fetched again for every rule.
            List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
            for (int x = 0;x < packages.size();x++)
            {
                PackageInfo info = packages.get(x);
                // Packages named "v2rayvpn.zalvadex.freevpn.proxy" are never added.
                if (!"v2rayvpn.zalvadex.freevpn.proxy".equals(info.applicationInfo.packageName))
                {
                    // Only the exact string "true" selects substring matching, e.g. rule "com.abc"
                    // then matches "com.abc.lite"; any other value needs the full name.
                    if (item.getString("blocked_app_all_contain_with").equals("true"))
                    {
                        if (info.applicationInfo.packageName.contains(item.getString("blocked_app_package")))
                        {
                            REMOTE_BLOCKED_APPS.add(info.applicationInfo.packageName);
                        }
                    }
                    else
                    {
                        if (info.applicationInfo.packageName.equals(item.getString("blocked_app_package")))
                        {
                            REMOTE_BLOCKED_APPS.add(info.applicationInfo.packageName);
                        }
                    }
                }
            }
        }
    }
}
