package com.belvatix.webdict;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of the tab classes only record what is asked of them, so no tab
 * activity would start. These declare no methods for them, which brings back Android's real code,
 * and mend the two spots where the real code then meets Robolectric.
 */
public class TabHostShadows {

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends TabChildActivityShadow {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends TabChildActivityShadow {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    /** ActivityThread asks this with a null context when a tab's activity starts. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class SandboxAuthorityShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** A tab's activity has its real mParent set, which Robolectric's getParent does not read. */
    @Implements(Activity.class)
    public static class TabChildActivityShadow extends ShadowActivity {
        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
        }
    }
}
