/*
 * On process start the application stores itself as a static instance, creates the database helper
 * and marks that the first run is over. It then starts ThreadManager, installs CrashHandler and
 * registers the loading placeholders with the shared image loader. Database accessors return null
 * until onCreate has created the helper.
 */
package com.miui.wallpaper;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.miui.bitmapfun.DefaultImageConfig;
import com.miui.bitmapfun.ImageWorker;
import com.miui.coolwallpaper.R;
import com.miui.wallpaper.db.DbHelper;
import com.miui.wallpaper.util.AppPrefs;
import com.miui.wallpaper.util.Logger;

public class WallpaperApplication extends Application{
	private static final String TAG = WallpaperApplication.class.getSimpleName();
	
	/**
	 * This stays null until onCreate runs.
	 */
	public static WallpaperApplication instance;
	
	private ImageWorker imageLoader;
	
	private DbHelper dbHelper = null;
	

	@Override
	public void onCreate() {
        instance = this;
        
        dbHelper = new DbHelper(instance);
        
        AppPrefs.markNotFirstTime(this);
        
        // onCreate runs on the main thread, so ThreadManager's main Handler is bound to the main
        // looper.
        ThreadManager.startup();
        
        // The handler is installed only after the earlier setup steps, so an exception thrown by
        // them is not reported by it.
        new CrashHandler(this).init();
        
        setupLoadingImages();
        
        ImageWorker.getInstance(this);
        Logger.debug(TAG, "WallpaperApplication onCreate-->" + this);
        
	}

	public void setupLoadingImages(){
		imageLoader = ImageWorker.getInstance(this);
		// Each loading drawable resource is paired with its own image configuration on the shared
		// loader.
		imageLoader.setLoadingConfig(R.drawable.best_loading,
				DefaultImageConfig.bestLoadingConfig(this)) ;
		
		imageLoader.setLoadingConfig(R.drawable.all_loading,
				DefaultImageConfig.allLoadingConfig(this));
		imageLoader.setLoadingConfig(-1,
				null);
		
	}
	
	public SQLiteDatabase getWritableDb() {
		// Returns null when called before onCreate has created dbHelper.
		return dbHelper != null ? dbHelper.getWritableDatabase() : null;
	}
	

	public SQLiteDatabase getReadableDb() {
		return dbHelper != null ? dbHelper.getReadableDatabase() : null;
	}
}
