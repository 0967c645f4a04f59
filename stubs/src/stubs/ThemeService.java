/*
 * Stand-in for the phone's theme service, which PreviewActivity.bindThemeServices binds by action
 * to set the lock screen wallpaper, and which this machine lacks. For each action it binds, the
 * stand-in has a binder of the kind the activity's connection wraps it in (LockTargetOne, Two or
 * Three); each sets the picture file it is given as the lock wallpaper through WallpaperManager
 * (FLAG_LOCK). register hands the binders to Robolectric's bindService; the intents are implicit,
 * so the run also needs a ContextImpl shadow whose validateServiceIntent lets them through.
 */
package stubs;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import remote.alt.binder.wallpaper.RemoteWallpaperService;
import remote.service.binder.aidl.api.LockTargetProxy;
import remote.service.binder.aidl.api.RemoteServiceStub;
import remote.standard.binder.RemoteCacheService;

public class ThemeService {

	public static void register(Application app) {
		ShadowApplication shadow = Shadows.shadowOf(app);
		ComponentName component = new ComponentName("stubs", ThemeService.class.getName());
		IBinder home = new LockTarget(app, RemoteServiceStub.DESCRIPTOR);
		IBinder content = new LockTarget(app, RemoteCacheService.DESCRIPTOR);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.mihome.app.resourcebrowser.service.IThemeManagerService"), component, home);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("com.miui.service.THEME"), component, content);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.content.res.IThemeService"), component, content);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.app.resourcebrowser.service.IThemeManagerService"), component, new LockTarget(app, RemoteWallpaperService.DESCRIPTOR));
	}

	/** Sets the file as the lock wallpaper; false when it can't be read or set. */
	static boolean setLockWallpaper(Context context, String path) {
		try (InputStream in = new FileInputStream(path)) {
			return WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK) != 0;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	/**
	 * The service end of one lock-target interface: answers LockTargetProxy's transaction under
	 * that interface's descriptor.
	 */
	static class LockTarget extends Binder {
		final Context context;
		final String descriptor;

		LockTarget(Context context, String descriptor) {
			this.context = context;
			this.descriptor = descriptor;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != LockTargetProxy.TRANSACTION_setLockWallpaper) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(descriptor);
			boolean result = setLockWallpaper(context, data.readString());
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
	}
}
