/*
 * Base settings screen for a live wallpaper: subclasses supply the preference and layout
 * resources, the unlock type and optional keys, and onCreate wires the rest in order. It records
 * the last visited build in shared preferences, builds the preference screen and views, sets the
 * initial premium state and may fetch news. Premium state always flows through setPremiumUnlocked,
 * which is reached from startup, from billing updates via PremiumListener and from license results
 * posted to handler by LicenseCallback. onResume and onPause add and drop the billing listener,
 * the download receiver and the GL preview as a pair.
 */
package com.zalbevex.androidlib.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalbevex.androidlib.SettingsStringIds;
import com.zalbevex.androidlib.StringIds;
import com.zalbevex.androidlib.ViewIds;
import com.zalbevex.androidlib.billing.Listener;
import com.zalbevex.androidlib.billing.PurchaseHandler;
import com.zalbevex.androidlib.download.PackageDownloader;
import com.zalbevex.androidlib.preferences.AnimationSelectPreference;
import com.zalbevex.androidlib.preferences.SharePreference;
import com.zalbevex.androidlib.usage.UsageDatabase;
import com.zalbevex.androidlib.usage.UsageDatabaseHelper;
import com.zalbevex.androidlib.util.BillingHelper;
import com.zalbevex.androidlib.util.ResourceManager;
import com.zalbevex.androidlib.util.UrlHelper;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class SettingsActivity extends PreferenceActivity {
    /**
     * Holds the preferences named by getPreferenceKeys, filled once by initPreferences; index i
     * matches preferenceKeys and preferenceTitles.
     */
    private Preference[] preferences;
    private String[] preferenceKeys;
    private TextView unlockButton;

    protected abstract int getPreferencesResource();

    protected abstract int getLayoutResource();

    private GLSurfaceView previewView;
    private PreviewRenderer previewRenderer;
    @SuppressWarnings("deprecation")
	AnimationSelectPreference animPref;
    /**
     * Keeps the original titles, so locking can append a suffix and unlocking can restore the
     * title without stacking suffixes.
     */
    private String[] preferenceTitles;
    /**
     * Cached versionCode shared by all instances; -1 means it has not been read yet or the last
     * read failed.
     */
    private static int buildVersion = -1;
    private Context appContext;
    /**
     * Build recorded at the previous visit, read from settings_lastvisitversion; it is 0 when none
     * was stored.
     */
    private static int lastVisitVersion;
    private boolean firstVisitThisVersion = false;
    /**
     * Created in onCreate; license results are posted here so they reach the activity on that
     * thread.
     */
    Handler handler;

    protected abstract WallpaperRenderer createRenderer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is set, so this call precedes
    	// super.onCreate and setupViews.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        handler = new Handler();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        lastVisitVersion = prefs.getInt("settings_lastvisitversion",0);
        int versionCode = SettingsActivity.getBuildVersion(this);
        // The stored value is compared before it is overwritten below. For example, stored 12 with
        // build 13 logs FIRST_VISIT_THIS_VERSION, stored 0 logs FIRST_VISIT, and stored 13 logs
        // nothing.
        if(SettingsActivity.buildVersion > lastVisitVersion) {
        	firstVisitThisVersion = isCompatible(lastVisitVersion,versionCode);
    		if(lastVisitVersion == 0) {
    			logEvent("FIRST_VISIT");
    		} else {
    			logEvent("FIRST_VISIT_THIS_VERSION");
    		}
        }
        // If the build cannot be read, buildVersion stays -1, nothing above is logged, and -1 is
        // stored here.
        prefs.edit().putInt("settings_lastvisitversion", versionCode).apply();
        
        // Needs the handler created above, because the license check started inside initialize
        // posts its result to it.
        initialize();
        
        // firstVisitThisVersion is true only when isCompatible says so for this upgrade; by
        // default it is false, so news is fetched with showDialog true.
        if(shouldShowNews()) {
	        if(!firstVisitThisVersion) {
	        	fetchNews(true);
	        } else {
	        	fetchNews(false);
	        }
        }
        
        // cancel the notification with id 0
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
    }

    /**
     * Copies the URL's content into file through a 2048-byte buffer. It returns true only after
     * the whole stream is written and both streams are closed; a malformed URL returns false
     * without touching the file.
     */
    public static boolean downloadFile(String urlString, File file) {
		boolean result = false;
		try {
			URL url = new URL(urlString);

			InputStream in = (InputStream) url.getContent();
            byte[] buffer = new byte[2048];
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bout = new BufferedOutputStream(fos, buffer.length);
			try {
				int count = -1;
				while ((count = in.read(buffer)) != -1) {
				    bout.write(buffer, 0, count);
				}
				bout.flush();
			} finally {
				bout.close();
				in.close();
			}
			result = true;
		} catch (MalformedURLException e) {

		} catch (IOException e) {
			// A partly written file would be taken as cached on every later call.
			file.delete();
		}
		return result;

	}

    /**
     * Returns the bitmap for url from the private temp directory, downloading it first when no
     * cached file exists. It returns null when the download fails or the file cannot be decoded.
     */
    public Bitmap loadCachedBitmap(String url) {
        Bitmap bitmap = null;

        try {
            File tempDir = appContext.getDir("temp", Context.MODE_PRIVATE);
            // The cache key is only the last path segment, so two URLs ending in the same name,
            // such as …/a/bg.png and …/b/bg.png, share one cache file.
            String fileName = new File(url).getName();
            final File file = new File(tempDir, fileName);

            // An existing file is reused without checking its age or size.
            if(file.exists() || downloadFile(url, file)) {
                InputStream is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (MalformedURLException e) {

        } catch (IOException e) {

        }
        return bitmap;
    }

    @SuppressWarnings("deprecation")
	static String fetchUrl(String urlString) throws IOException {
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // setFollowRedirects is static in HttpURLConnection, so this changes the default for
            // every connection opened later in the process.
            HttpURLConnection.setFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            int timeoutMillis = 5000;
			urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.setReadTimeout(timeoutMillis);
            urlConnection.connect();
            // The status is read but not checked; for an error status getInputStream throws an
            // IOException instead of returning the body.
            urlConnection.getResponseCode();
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder buffer = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer.append(line + "\n");
            }
            return buffer.toString();
        } finally {
            if(reader != null) reader.close();
        }
    }

    public void fetchNews(boolean showDialog) {
        // The news URL is the fixed base plus this app's package name; showDialog is passed to
        // NewsTask unchanged.
        new NewsTask(this, showDialog).execute("http://wallpapers.example/news/" + getApplicationContext().getPackageName());
    }

    protected boolean shouldShowNews() {
		return true;
	}
    
    PurchaseHandler billingManager;

	/**
	 * Order matters here. addPreferences builds the screen that initPreferences reads, and
	 * setupViews assigns unlockButton, which setPremiumUnlocked dereferences, so both must run
	 * before the premium state is set.
	 */
	private void initialize() {
		billingManager = PurchaseHandler.getInstance(this);
		billingManager.setPurchaseListener(new ConnectFailedListener(this));
		this.addPreferences();
		
		setupViews();

		// Premium starts open only with the full-version unlock type when this package is the full
		// version package; BillingHelper then reports the license result through billingListener.
		// In every other case premium starts locked and waits for PremiumListener.
		if (this.getUnlockType() == UNLOCK_TYPE_ANARDROID_FULL_VERSION && this.isFullVersionInstalled()) {
			this.setPremiumUnlocked(true); // unlock immediately, then check the license
			BillingHelper.init(this, getPublicKey2());
			BillingHelper.handleRequest(this.billingListener);
		} else {
			this.setPremiumUnlocked(false);
		}
	}
	
	/**
	 * Hook that decides whether the upgrade from oldVersion to newVersion sets
	 * firstVisitThisVersion; the base always answers false.
	 */
	protected boolean isCompatible(int oldVersion, int newVersion) {
		return false;
	}

    @SuppressWarnings("deprecation")
	protected synchronized void addPreferences() {
        addPreferencesFromResource(SettingsStringIds.settings_share);
        addPreferencesFromResource(getPreferencesResource());
        
        PreferenceScreen screen = getPreferenceScreen();
        animPref = (AnimationSelectPreference)screen.findPreference("anim_pending");
        if(animPref != null) {
            // The theme manager is marked purchased whatever the premium state; the premium state
            // itself reaches animPref through setPurchased in setPremiumUnlocked.
            animPref.getThemeManager().setPurchased(true);
        }
        
        SharePreference sharePref = (SharePreference) screen.findPreference("sharepref");
        sharePref.setListener(this.getLogger());
		
		initPreferences();
    }
    
    /**
     * Built by a field initializer at construction, so the listener exists before onResume adds it
     * and onPause removes it.
     */
    protected Listener premiumListener = new PremiumListener(this);
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	
    	if(billingManager != null) {
    		billingManager.destroy();
    	}
    	BillingHelper.release();
	}
    
	/**
	 * Reads versionCode once and caches it in the static field. A NameNotFoundException returns -1
	 * and leaves the cache at -1, so the next call tries again.
	 */
	public static int getBuildVersion(Context context) {
		if(SettingsActivity.buildVersion == -1) {
			try {
				SettingsActivity.buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				Log.d("WallpaperSettings","buildVersion: " + SettingsActivity.buildVersion);
				return SettingsActivity.buildVersion;
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("WallpaperSettings","buildVersion: failed, returning -1");
				return -1;
			}
		} else {
			Log.d("WallpaperSettings", "build version (cached): " + SettingsActivity.buildVersion);
			return SettingsActivity.buildVersion;
		}
	}

	/**
	 * Only asks billingManager whether billing is supported for the item premium;
	 * PremiumListener.onUpdate checks ownership of the same item id.
	 */
	public void purchasePremium() {
		final String itemId = "premium";
		billingManager.isBillingSupported(itemId);
    }
    
    /**
     * Dispatches on getUnlockType: the premium upgrade calls purchasePremium, and the full-version
     * type opens the store page of getFullVersionPackage. UNLOCK_TYPE_NONE or any unknown value
     * throws.
     */
    public void unlockFullVersion() {
		if(this.getUnlockType() == UNLOCK_TYPE_PREMIUM_UPGRADE) {
			this.purchasePremium();
		} else if(this.getUnlockType() == UNLOCK_TYPE_ANARDROID_FULL_VERSION) {
			Intent gotoFullVersion = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("https://play.google.com/store/apps/details?id=" +
							this.getFullVersionPackage()));
			startActivity(gotoFullVersion);
		} else if(this.getUnlockType() == UNLOCK_TYPE_NONE) {
			throw new RuntimeException("Can't unlock, unlock type is UNLOCK_TYPE_NONE");
		} else {
			throw new RuntimeException("Invalid Unlock Type");
		}
	}

    /**
     * Sets the layout, which must contain previewview and button_unlock, and attaches a GLES 2
     * PreviewRenderer to the preview. It then labels or hides the unlock button according to the
     * unlock type.
     */
    protected void setupViews() {
        setContentView(this.getLayoutResource());

        Context context = this.getApplicationContext();
        previewView = (GLSurfaceView) this.findViewById(ViewIds.previewview);

        // Without a preview the view is collapsed to zero height but still receives a renderer, so
        // previewRenderer is never null after this method.
        if (!this.hasPreview()) {
            ViewGroup.LayoutParams params = previewView.getLayoutParams();
            params.height = 0;
            previewView.setLayoutParams(params);
        }

        // GLSurfaceView accepts the client version only before setRenderer, so this order must
        // stay.
        previewView.setEGLContextClientVersion(2);
        previewRenderer = new PreviewRenderer(this);
        previewView.setRenderer(previewRenderer);

        ResourceManager.init(context);

        // set up unlock button
        unlockButton = (TextView) this.findViewById(ViewIds.button_unlock);
        if (unlockButton == null)
            throw new RuntimeException("View button_unlock not found");

		if (this.getUnlockType() == UNLOCK_TYPE_PREMIUM_UPGRADE) {
			unlockButton.setText("Unlock Premium");
			unlockButton.setOnClickListener(new PremiumClickListener(this));
		} else if (this.getUnlockType() == UNLOCK_TYPE_ANARDROID_FULL_VERSION) {
			String fullVersionPackageName = this.getFullVersionPackage();
			unlockButton.setText("Buy Full Version");
			unlockButton.setOnClickListener(new FullVersionClickListener(this, fullVersionPackageName));
			// Hides the button when this app already is the full version package, the same test
			// isFullVersionInstalled makes.
			boolean isFullVersion = this.getPackageName().equals(fullVersionPackageName);
			if (isFullVersion) {
				unlockButton.setVisibility(View.GONE);
			}
		} else if (this.getUnlockType() == UNLOCK_TYPE_NONE) {
			unlockButton.setVisibility(View.GONE);
        } else {
            throw new RuntimeException("Invalid Unlock Type");
        }
    }

    public PackageDownloader getThemeManager() {
        // Returns null when the screen has no anim_pending preference.
        return animPref == null ? null : animPref.getThemeManager();
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        // Resumes the preview renderer before the GL view, and registers downloadReceiver for
        // download-complete broadcasts; onPause undoes each step.
        super.onResume();

        if(animPref != null) {
            animPref.getThemeManager().setPurchased(true);
        }

        if (hasPreview()) {
            previewRenderer.resume();
            previewView.onResume();
        }

        billingManager.addListener(this.premiumListener);
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Log.d("WallpaperSettings","registered download receiver");

		this.logEvent("SETTINGS_OPENED");
    }

    @Override
    protected void onPause() {
        // Pauses the GL view before the renderer, the reverse of onResume. The listener and
        // receiver added in onResume are removed here, so each resume/pause pair stays balanced.
        super.onPause();
        if(hasPreview()) {
            previewView.onPause();
            previewRenderer.pause();
        }

        billingManager.removeListener(premiumListener);
        if(downloadReceiver != null) unregisterReceiver(downloadReceiver);
		this.logEvent("SETTINGS_CLOSED");
        Log.d("WallpaperSettings","unregistered download receiver");
    }

    /**
     * Builds a non-cancelable dialog: OK only dismisses it, while the learn-more button hands the
     * resolved help_url to LearnMoreListener.
     */
    protected Dialog createHelpDialog(int helpDialogTitle, int helpDialogMessage) {
        Uri helpUri = Uri.parse(UrlHelper.resolveUrl(getString(StringIds.help_url)));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
            .setTitle(helpDialogTitle)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(helpDialogMessage)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(StringIds.learn_more, new LearnMoreListener(this, helpUri, this));
        return builder.create();
    }

    /**
     * These are the values getUnlockType may return; setupViews and unlockFullVersion throw for
     * anything else.
     */
    protected static final int UNLOCK_TYPE_PREMIUM_UPGRADE = 1;
    protected static final int UNLOCK_TYPE_ANARDROID_FULL_VERSION = 2;
    protected static final int UNLOCK_TYPE_NONE = 0;

	/**
	 * Subclasses override this to choose the unlock path; the base uses the in-app premium
	 * upgrade.
	 */
	protected int getUnlockType() {
		return UNLOCK_TYPE_PREMIUM_UPGRADE;
	}

	/**
	 * Applies one premium state everywhere: renderer lock, unlock button visibility, animPref and
	 * the listed preferences. It is synchronized because it is reached from startup, billing
	 * updates and posted license results; unlockButton must already be set by setupViews.
	 */
	protected synchronized void setPremiumUnlocked(boolean val) {
		if(this.previewRenderer != null) {
			this.previewRenderer.setLocked(!val);
		}
		if(val) {
			this.unlockButton.setVisibility(View.GONE);
		} else {
			this.unlockButton.setVisibility(View.VISIBLE);
		}

		if (this.animPref != null) {
			this.animPref.setPurchased(val);
		}

		this.initPreferences();

		// Titles are rebuilt from preferenceTitles each time. Speed becomes Speed (Locked in Free
		// Version) when locked and plain Speed again when unlocked, never with the suffix twice.
		for(int i = 0; i < this.preferences.length; ++i) {
			Preference pref = preferences[i];
			if(val) {
				pref.setTitle(preferenceTitles[i]);
			} else {
				pref.setTitle(preferenceTitles[i] + " (Locked in Free Version)");
			}
			pref.setEnabled(val);
		}
	}

	protected boolean hasPreview() {
        return true;
    }

	private void initPreferences() {
		// The body runs only on the first call. Every key from getPreferenceKeys must name a
		// preference on the screen, since getTitle is called on each result; with the default
		// empty key array, the loop in setPremiumUnlocked does nothing.
		if (this.preferences == null) {
			this.preferenceKeys = getPreferenceKeys();
			preferenceTitles = new String[this.preferenceKeys.length];
			preferences = new Preference[this.preferenceKeys.length];
			for(int i = 0; i < this.preferenceKeys.length; ++i) {
				this.preferences[i] = this.getPreferenceScreen().findPreference(this.preferenceKeys[i]);
				this.preferenceTitles[i] = String.valueOf(this.preferences[i].getTitle());
			}
		}
	}

	protected String[] getPreferenceKeys() {
		return new String[0];
	}

	/**
	 * Must be overridden whenever getUnlockType returns the full-version type, since setupViews,
	 * initialize and unlockFullVersion call it then.
	 */
	protected String getFullVersionPackage() {
		throw new RuntimeException("getFullVersionPackageName() must be overridden");
	}

	protected boolean isFullVersionInstalled() {
		return this.getPackageName().equals(this.getFullVersionPackage());
	}

	/**
	 * Built at construction with this activity, before onCreate runs.
	 */
	private LicenseCheckerCallback billingListener = new LicenseCallback(this);

	private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

	/**
	 * Needed only on the full-version path in initialize, where it is passed to
	 * BillingHelper.init.
	 */
	protected String getPublicKey2() {
		throw new RuntimeException("getPublicKey() must be overridden");
	}
	
	/**
	 * Returns null by default, which makes logEvent a no-op and gives the share preference a null
	 * listener.
	 */
	protected UsageDatabase getLogger() { return null; }
	
	final void logEvent(String action) {
		UsageDatabaseHelper helper = this.getLogger();
		if(helper != null) {
			helper.logAction(action);
		}
	}
}
