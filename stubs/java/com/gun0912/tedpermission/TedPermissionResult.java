// Stand-in for the tedpermission library (gun0912/TedPermission), whose jar is not available to
// this build: only what the app's code uses.
package com.gun0912.tedpermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one permission request: granted when nothing was denied.
 */
public class TedPermissionResult {

    private final List<String> deniedPermissions;

    public TedPermissionResult(List<String> deniedPermissions) {
        this.deniedPermissions = deniedPermissions != null ? deniedPermissions : new ArrayList<String>();
    }

    public boolean isGranted() {
        return deniedPermissions.isEmpty();
    }

    public List<String> getDeniedPermissions() {
        return deniedPermissions;
    }
}
