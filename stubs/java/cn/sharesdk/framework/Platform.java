/*
 * Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): authorize() signs in with the account given by
 * ShareSDK.setAccountForTest when the platform's client app is installed, and answers onError otherwise. The answer
 * comes on the main thread, after authorize() has returned. See ShareSDK.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private PlatformActionListener listener;
    private PlatformDb db;

    public abstract String getName();

    /** Package name of the platform's client app. */
    protected abstract String getClientPackage();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether the platform's client app is installed on the device. */
    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void authorize() {
        final PlatformDb account = ShareSDK.ACCOUNTS.get(getName());
        final boolean clientValid = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!clientValid) {
                    listener.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException(getName() + " client is not installed"));
                } else if (account == null) {
                    listener.onError(Platform.this, ACTION_AUTHORIZING, new IllegalStateException(getName() + " authorization refused"));
                } else {
                    db = account;
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }

    /** The signed-in account; empty before authorize() has completed. */
    public PlatformDb getDb() {
        return db != null ? db : new PlatformDb("", "", "");
    }
}
