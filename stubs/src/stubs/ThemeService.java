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
import android.os.IBinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import remote.alt.binder.wallpaper.RemoteWallpaperService;
import remote.service.binder.aidl.api.RemoteServiceStub;
import remote.standard.binder.RemoteCacheService;

public class ThemeService {

	public static void register(Application app) {
		ShadowApplication shadow = Shadows.shadowOf(app);
		ComponentName component = new ComponentName("stubs", ThemeService.class.getName());
		IBinder home = new HomeTarget(app);
		IBinder content = new ContentTarget(app);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.mihome.app.resourcebrowser.service.IThemeManagerService"), component, home);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("com.miui.service.THEME"), component, content);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.content.res.IThemeService"), component, content);
		shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent("miui.app.resourcebrowser.service.IThemeManagerService"), component, new AltTarget(app));
	}

	/** Sets the file as the lock wallpaper; false when it can't be read or set. */
	static boolean setLockWallpaper(Context context, String path) {
		try (InputStream in = new FileInputStream(path)) {
			return WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK) != 0;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	static class HomeTarget extends RemoteServiceStub {
		final Context context;

		HomeTarget(Context context) {
			this.context = context;
		}

		@Override
		public boolean setLockWallpaper(String path) {
			return ThemeService.setLockWallpaper(context, path);
		}
	}

	static class ContentTarget extends RemoteCacheService {
		final Context context;

		ContentTarget(Context context) {
			this.context = context;
		}

		@Override
		public boolean setLockWallpaper(String path) {
			return ThemeService.setLockWallpaper(context, path);
		}
	}

	static class AltTarget extends RemoteWallpaperService {
		final Context context;

		AltTarget(Context context) {
			this.context = context;
		}

		@Override
		public boolean setLockWallpaper(String path) {
			return ThemeService.setLockWallpaper(context, path);
		}
	}
}
