// Stand-in for the visual tool's runtime: B4AApplication, the app's version code from the package manager.
package anywheresoftware.b4a.keywords;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class B4AApplication {
    public static int getVersionCode() {
        return (int) packageInfo().getLongVersionCode();
    }

    private static PackageInfo packageInfo() {
        try {
            return BA.applicationContext.getPackageManager().getPackageInfo(BA.applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
