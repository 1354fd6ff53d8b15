package com.dordador;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Android's own rule for the host: an implicit service intent is let through below targetSdk 21. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent intent) {
        // From 21 on the platform check runs; below that, action-only intents such as those
        // PlayerHost binds pass.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(intent);
        }
    }
}
