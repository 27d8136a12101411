/*
 * Connects a Cocos2d-x game to the Galnofen Android services and forwards the activity lifecycle
 * to Galnofen. The static galnofen_ methods turn plain strings (mostly JSON text) and int codes
 * into Java objects, then forward them to the one activity held in currentInstance. Each internal_
 * method moves the library call onto the UI thread with runOnUiThread. Value-returning calls wrap
 * their work in a ResultRunnable and block the caller until the UI thread fills it in and
 * notifies; void calls only post and return. The activity also owns the banner view in
 * m_mainLayout and shares static state: banner size and alignment, plus the last app-state
 * conflict.
 */
package cocos2dx.galnofen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cocos2dx.galnofen.ccobject.CCGalnofenDeviceID;
import cocos2dx.galnofen.ccobject.CCGalnofenDownloadEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import galnofen.android.Constants;
import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEvents;
import galnofen.android.appstate.AppState;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.android.core.services.DeviceId;
import galnofen.android.downloadmanager.DownloadEntry;
import galnofen.android.downloadmanager.DownloadManager;
import galnofen.android.downloadmanager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadmanager.exception.DownloadEntryNotFoundException;
import galnofen.android.facebook.Facebook;
import galnofen.android.pushnotification.PushNotification;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.ProductPackageQuery;
import galnofen.android.virtualstore.VirtualStore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All bridge calls reach this class through the static currentInstance, so the static banner size,
 * banner alignment and last conflict act as one shared setting rather than one per activity
 * object.
 */
public class GalnofenCocosActivity extends Cocos2dxActivity 
{
    /**
     * Assigned only in onCreate; every galnofen_ method dereferences it, so onCreate must have run
     * before the first bridge call.
     */
    private static GalnofenCocosActivity currentInstance = null;
    /**
     * These codes must match the integers that callers pass through the galnofen_ bridge methods.
     */
    private static final int GALNOFEN_AppStatusDevelopment = 1;
    private static final int GALNOFEN_AppStatusTesting     = 2;
    private static final int GALNOFEN_AppStatusRelease     = 3;
    
    /**
     * These codes are what galnofen_setBannerSize stores in s_bannerSize; getAndroidBannerSize and
     * layoutAdView read them back.
     */
    private static final int GALNOFEN_BannerSize320x50    = 0;
    private static final int GALNOFEN_BannerSize728x90    = 1;
    private static final int GALNOFEN_BannerSize768x90    = 2;
    
    /**
     * Any value other than GALNOFEN_BANNER_ALIGN_TOP is laid out as bottom-aligned.
     */
    private static final int GALNOFEN_BANNER_ALIGN_TOP     = 0;
    private static final int GALNOFEN_BANNER_ALIGN_BOTTOM = 1;    
    
    /**
     * An unknown code is treated as GET in galnofen_facebookExecuteApi.
     */
    private static final int GALNOFEN_FACEBOOK_HTTPMETHOD_GET    = 0;
    private static final int GALNOFEN_FACEBOOK_HTTPMETHOD_POST    = 1;
    private static final int GALNOFEN_FACEBOOK_HTTPMETHOD_DELETE    = 2;
    
    

    /**
     * Cache for getGalnofenBundleConfig: an empty string means the raw resource has not been read
     * with any content yet, and a failed read leaves "{}" here.
     */
    private String bundleConfig = "";
    /**
     * Written on the UI thread by internal_setBlockAd and read on the UI thread by setBannerView,
     * so both accesses happen on one thread.
     */
    private boolean isBlockAd = false;
    /**
     * Set on the UI thread by internal_setBlockTakeOver and exposed to other code only through
     * getBlockTakeover.
     */
    private boolean isBlockTakeover = false;
    /**
     * Written directly by galnofen_setBannerSize on whatever thread calls it; the new size reaches
     * an attached banner only the next time layoutAdView runs.
     */
    private static int s_bannerSize = GALNOFEN_BannerSize320x50;
    /**
     * Changed by internal_setBannerAlign, which re-lays out the current banner right after the
     * change.
     */
    private static int s_bannerLayout = GALNOFEN_BANNER_ALIGN_TOP;
    /**
     * Public and static so other code can store the most recent conflict here; the two conflict
     * actions use it only when it is non-null and do nothing otherwise.
     */
    public static AppStateConflict s_lastConflict = null;
    
    /**
     * Only the 320x50 and 728x90 codes are mapped here. GALNOFEN_BannerSize768x90 and any unknown
     * code fall back to 320x50.
     */
    public static BannerSize getAndroidBannerSize() {
        // Worked case: after galnofen_setBannerSize(1) this returns Size728x90, while after
        // galnofen_setBannerSize(2) both checks fail and the final return gives Size320x50.
        if (s_bannerSize == GALNOFEN_BannerSize320x50) {
            return BannerSize.Size320x50;
        }
        
        if (s_bannerSize == GALNOFEN_BannerSize728x90) {
            return BannerSize.Size728x90;
        }
        
        return BannerSize.Size320x50;
    }
    
    
    private Cocos2dxGLSurfaceView m_GLView;
    /**
     * The banner currently attached to m_mainLayout, or null when none is; setBannerView,
     * layoutAdView (from those paths) and internal_removeAd all touch it on the UI thread.
     */
    private View m_adView;
    /**
     * Created with the activity so that it already exists when onCreate registers it with
     * Galnofen.
     */
    private GalnofenCallBack callbacks = new GalnofenCallBack();
    
    /**
     * Returns the activity that last ran onCreate, or null if none has yet.
     */
    public static GalnofenCocosActivity getInstance() {
        return currentInstance;
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static galnofen_ bridge methods all go through currentInstance, so none of them may
		// be called before this line runs.
		currentInstance = this;
		// Galnofen is given this activity and the saved state before its callback is registered and
		// the UI is set up.
		Galnofen.onCreate(this, savedInstanceState);
        Galnofen.setCallback(callbacks);	
        // Resets the view fields once Galnofen has been set up for this activity.
        initUI();
	}
	

	/**
	 * Gives the id of whichever thread calls this, which lets a caller tell the UI thread from a
	 * native or GL thread.
	 */
	public static long getThreadId() {
	    Thread thread = Thread.currentThread();
	    return thread.getId();
	}
	
	/**
	 * Worked case: a thread named main with id 1, priority 5 and group main gives
	 * "main:(id)1:(priority)5:(group)main"; the int priority is widened to long but prints the
	 * same.
	 */
	public static String getThreadSignature() {
	    Thread thread = Thread.currentThread();
	    long threadId = thread.getId();
	    String threadName = thread.getName();
	    long threadPriority = thread.getPriority();
	    String threadGroupName = thread.getThreadGroup().getName();
	    String name = threadName + ":(id)" + threadId + ":(priority)" +
	            threadPriority + ":(group)" + threadGroupName;
	    return name;
	}

	/**
	 * Logs the calling thread's signature under the tag cocos2dx, which shows from which thread a
	 * bridge call arrives.
	 */
	public static void logThreadSignature() {
	    String threadSignature = getThreadSignature();
	    debugLog("cocos2dx", threadSignature);
	}
	
	@Override
	protected void onStart(){
	    super.onStart();
		// The superclass starts first and Galnofen second, the same order used by onRestart and
		// onResume.
		Galnofen.onStart(this);
	}


	@Override
    protected void onStop() {		
		// Galnofen is stopped before the superclass, mirroring onStart, where it starts after the
		// superclass.
		Galnofen.onStop(this);
	    super.onStop();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
		// Galnofen restarts only after the superclass has finished its own restart work.
		Galnofen.onRestart(this);
	}
	
	@Override
    protected void onResume(){
	    super.onResume();
		Galnofen.onResume(this);
	}

	
	@Override
    protected void onPause(){
		// Galnofen pauses before the superclass, the reverse of the order used in onResume.
		Galnofen.onPause(this);
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Galnofen is torn down while the activity is still fully alive, before super.onDestroy.
		Galnofen.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Galnofen sees the result first, then the superclass gets the same result.
        Galnofen.onActivityResult(this, requestCode, resultCode, data);
	    // The result reaches the superclass only after Galnofen.onActivityResult has returned.
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*****************************************************************************************************************************
    **
    **              Internal Implementations for Android
    ** 
    ***************************************************************************************************************************/
	
	
	
    private boolean internal_hasTakeover(final String contextName) {
        
        // Takeovers.hasTakeover is queried on the UI thread, and its answer comes back to the
        // blocked caller through the runnable's bool result.
        ResultRunnable runnable =  new ResultRunnable()  {
            
                    @Override
                public void run() {
                                // run takes the same monitor the caller holds, so it can only
                                // start once the caller's wait() has released that monitor.
                                synchronized (this) {
                                    this.setBoolResult(Takeovers.hasTakeover(contextName));
                                    this.notify();
                                }
                        }
        };
        
        try {
                // The caller takes the runnable's monitor before posting it. This guarantees
                // notify() cannot fire before wait() has begun, and the same guard is used by
                // every blocking internal_ method below.
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        // wait() releases the monitor and blocks until run calls notify. The
                        // caller must be off the UI thread, because the UI thread has to be free
                        // to run the runnable that ends this wait.
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        // An InterruptedException ends the wait silently, and the method returns whatever result
        // the runnable holds at that moment.
        return runnable.getBoolResult();
    }
    
    
    
    /**
     * Returns at once; the cargo text is parsed on the UI thread inside the posted runnable.
     */
    private void internal_loadTakeoverForName(final String name,final String feature, final String cargoJsonString) {
        runOnUiThread(new Runnable() {
            public void run() {
                
                JSONObject cargo = null;
                try {
                    cargo = new JSONObject(cargoJsonString);
                } catch (JSONException e1) {
                    // A malformed cargoJsonString is only logged, so Takeovers.loadTakeover then
                    // receives a null cargo.
                    e1.printStackTrace();
                }
                Takeovers.loadTakeover(name, feature, cargo, currentInstance);
            }
        });
    }
    
    
	
	public void initUI() {
	    // Keeps the GL surface view from the superclass and starts with no banner attached.
	    m_GLView = getGLView();
	    m_adView = null;
	}
	
	public void setBannerView(View bannerview)
	{
	    // A null view is ignored, and so is a view that already has a parent, since Android's
	    // ViewGroup.addView throws IllegalStateException for a child that already has one.
	    if (bannerview != null && bannerview.getParent() == null) {
    		
	        runOnUiThread(new Runnable() {
               	public void run() {
       	            // The old banner is removed first even when the new one is blocked, so a
       	            // blocked call leaves no banner on screen.
       	            if (m_adView != null) {
    	                m_mainLayout.removeView(m_adView);
    	                m_adView = null;
    	            }
           	            
    	            // isBlockAd is read here, on the UI thread where internal_setBlockAd writes
    	            // it.
    	            if (!isBlockAd) {
            	        m_adView = bannerview;
            	        m_mainLayout.addView(m_adView);
            	        // Layout runs after addView, so the new banner picks up the current size
            	        // and alignment rules.
            	        layoutAdView();
    	            }
        		}
        	});
    	}
	}
	
    /**
     * Sizes the attached banner in pixels from the dp size for s_bannerSize and anchors it to the
     * top or bottom according to s_bannerLayout. It must run on the UI thread, because it changes
     * an attached view; all callers here call it from posted runnables.
     */
    @SuppressLint("NewApi")
    public void layoutAdView() {
        
        // nothing to lay out until a banner has been attached
        if (m_adView == null) {
            return;
        }
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Density from the display metrics is the dp-to-pixel factor applied below.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // 320x50 is the starting value, so the 768x90 code and any unknown code are laid out as
        // 320x50, matching getAndroidBannerSize.
        int width = 320;
        int height = 50;
        
        if (s_bannerSize == GALNOFEN_BannerSize320x50) {
            width = 320;
            height = 50;
        } else if (s_bannerSize == GALNOFEN_BannerSize728x90) {
            width = 728;
            height = 90;
        }
        
        // The int cast truncates. With density 1.5, 320x50 becomes 480x75 and 728x90 becomes
        // 1092x135; with density 2.625, 320x50 gives 840 by 131.25, stored as 840x131.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(width*displayMetrics.density), (int)(height*displayMetrics.density));
       
        // Both branches center horizontally; only the vertical anchor differs, and any align value
        // other than top takes the bottom branch.
        if (s_bannerLayout == GALNOFEN_BANNER_ALIGN_TOP) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
        }
        
 
        
        m_adView.setLayoutParams(lp);
        
 
        
        // When the banner is a ViewGroup, each direct child is given the same LayoutParams object,
        // so the children take the banner's full size; deeper descendants are not changed.
        if (ViewGroup.class.isAssignableFrom(m_adView.getClass())) {
            
            int count = ((ViewGroup)m_adView).getChildCount();
            
            for (int i = 0; i < count; i++) {
                ((ViewGroup)m_adView).getChildAt(i).setLayoutParams(lp);
            }
        }
        
    }
    
    /**
     * Returns the bundled configuration text, reading the raw resource only on the first call that
     * finds the cache empty.
     */
    public String getGalnofenBundleConfig() {
        if (this.bundleConfig.length() != 0) {
            return this.bundleConfig;
        }
        
        // The raw resource is found by its name bundledconfiguration at run time rather than
        // through a generated R constant.
        InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("bundledconfiguration", "raw", this.getPackageName()));
        
        // The 64K-char buffer is reused for each read. A read that returns -1 ends the loop, and a
        // read of 0 just goes round again.
        final char[] buffer = new char[0x10000];
        StringBuilder out = new StringBuilder();
        
        try {
            Reader in = new InputStreamReader(inputStream, "UTF-8");
            
            int read;
            do {
                read = in.read(buffer, 0, buffer.length);
                if (read>0) {
                    out.append(buffer, 0, read);
                }
            } while (read>=0);
            
            // Content is cached here; later calls return it without opening the resource again.
            this.bundleConfig = out.toString();
            
            return this.bundleConfig;
        } catch (Exception e) {
            // Any read or decoding failure caches "{}", so later calls return that empty JSON
            // object and do not retry.
            this.bundleConfig = "{}";
        } finally {
            // The stream is closed on every path, and an IOException from close is ignored.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        
        return this.bundleConfig;
    }
    
    public boolean getBlockTakeover(){
        // Reflects the last value applied on the UI thread by internal_setBlockTakeOver.
        return isBlockTakeover;
    }
    
    public String getGalnofenAPIKey() {
        // The key is the string resource named galnofen_apikey in this package, looked up by name
        // each time this is called.
        return getString(getResources().getIdentifier("galnofen_apikey", "string", this.getPackageName()));
    }
	
	
	
	private boolean internal_restoreWithOwner(final String owner) {
	    
	    // Uses the same monitor-and-wait pattern as internal_hasTakeover; the result is true only
	    // when AppState.restore returns without an AppStateException.
	    ResultRunnable runnable =  new ResultRunnable()  {
	            
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    AppState.restore(owner);
                                    this.setBoolResult(true);
                                } catch (AppStateException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
	    };
	    
	    try {
	            synchronized (runnable) {
	                    runOnUiThread(runnable);
	                    runnable.wait();
	            }
        
	    } catch (InterruptedException e) {
	    }    
	    
	    return runnable.getBoolResult();
	}
    
    
    private boolean internal_saveWithOwner(final String owner) {
	    
        // Blocks like internal_restoreWithOwner; true means AppState.save completed, and false
        // means it threw AppStateException, which is logged.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    AppState.save(owner);
                                    this.setBoolResult(true);
                                } catch (AppStateException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    
    private boolean internal_backupWithOwner(final String owner) {
        
        
        
        // True when AppState.backup completed for the owner, false after an AppStateException,
        // which is logged.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    AppState.backup(owner);
                                    this.setBoolResult(true);
                                } catch (AppStateException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    
    private boolean internal_setWithName(final String key, final String value, final String owner) {
 
        
        // Argument order differs between the layers: the bridge passes key, value, owner, but
        // AppState.set takes the owner first.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    AppState.set(owner, key, value);
                                    this.setBoolResult(true);
                                } catch (AppStateException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    
    
    private boolean internal_unsetWithName(final String key, final String owner) {
        
   
        // AppState.unset also takes the owner before the key. True reports that no
        // AppStateException was thrown.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    AppState.unset(owner, key);
                                    this.setBoolResult(true);
                                } catch (AppStateException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    
    private String internal_getWithName(final String key, final String owner) {
        
        // The string from AppState.get is handed back to the blocked caller unchanged.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    
                                    this.setStringResult(AppState.get(owner, key));
                                } catch (AppStateException e) {
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
        
    }
    
    
    private String internal_getNamesWithOwner(final String owner) {
        
   
        // Turns the owner's names into JSON text. Names a and b give ["a","b"], and an owner with
        // no names gives [].
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                      Iterator<String> iterator = AppState.getNames(owner);
                                      
                                      JSONArray jsonarray = new JSONArray();
                                      
                                      while (iterator.hasNext()) {
                                          jsonarray.put(iterator.next());
                                      }
                                      
                                      this.setStringResult(jsonarray.toString());
                                } catch (AppStateException e) {
                                    // An AppStateException still produces valid JSON, the empty
                                    // array "[]", so the caller can always parse the result.
                                    this.setStringResult("[]");
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
    }
    
    private boolean internal_containsName(final String key, final String owner) {
        
   
        // AppState.containsName takes the owner before the key, the reverse of this method's
        // parameters.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                try {
                                    
                                    this.setBoolResult(AppState.containsName(owner,key));
                                } catch (AppStateException e) {
                                    e.printStackTrace();
                                }
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    private String internal_anonymousOwner() {
        
    
        
        // The result is always the empty string, yet it still makes a round trip to the UI thread
        // and blocks like the other getters.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                
                                
                                this.setStringResult("");
                                
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
    }
    
	
	/*****************************************************************************************************************************
    **
    **              Galnofen App Events
    ** 
    ***************************************************************************************************************************/
	
	private void internal_reportGalnofenAppEvent(final String event, final HashMap<String,String> environment) {
	    
	    // Posts the report and returns at once; environment is the map built by
	    // galnofen_reportGalnofenAppEvent from JSON text.
	    this.runOnUiThread(new Runnable() {
            public void run() {
                AppEvents.report(event, environment, currentInstance);
            }
        });
	    
	}
	

	
	/*****************************************************************************************************************************
    **
    **              Galnofen Status
    ** 
    ***************************************************************************************************************************/
	private int internal_getAppStatus() {
        
        
        // Maps the Galnofen status to the bridge codes: DEVELOPMENT gives 1, TESTING gives 2 and
        // RELEASED gives 3.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            
                            Constants.AppStatus status = Galnofen.getAppStatus();
                            
                            // A status that matches none of the three branches sets no int result,
                            // so the caller gets whatever getIntResult holds.
                            if (status == Constants.AppStatus.DEVELOPMENT) {
                                this.setIntResult(GALNOFEN_AppStatusDevelopment);
                            } else if (status == Constants.AppStatus.RELEASED) {
                                this.setIntResult(GALNOFEN_AppStatusRelease);
                            } else if (status == Constants.AppStatus.TESTING) {
                                this.setIntResult(GALNOFEN_AppStatusTesting);
                            }
                            
                            
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getIntResult();
    }
	
	private boolean internal_isReady() {
	    
   
	    // Galnofen.isReady is read on the UI thread, and the caller blocks until the answer is
	    // back.
	    ResultRunnable runnable =  new ResultRunnable()  {
	            
                @Override
                public void run() {
                        synchronized (this) {
                            this.setBoolResult(Galnofen.isReady());
                                this.notify();
                        }
                }
	            
	    };
	    
	    try {
	            synchronized (runnable) {
	                    runOnUiThread(runnable);
	                    runnable.wait();
	            }
        
	    } catch (InterruptedException e) {
	    }    
	    
	    return runnable.getBoolResult();
	}
	
	private String internal_getGalnofenEnvarsCargo() {
	    
	    
	    ResultRunnable runnable =  new ResultRunnable()  {
	            
	            @Override
                public void run() {
	                    synchronized (this) {
	                        // The cargo is passed back as the text produced by its toString, read
	                        // on the UI thread.
	                        this.setStringResult(Galnofen.getCargo().toString());
	                            this.notify();
	                    }
	            }
	            
	    };
	    
	    try {
	            synchronized (runnable) {
	                    runOnUiThread(runnable);
	                    runnable.wait();
	            }
	    
	    } catch (InterruptedException e) {
	    }    
	    
	    return runnable.getStringResult();
	}
	
	/**
	 * Fire-and-forget: the parameters are parsed and the API call made later on the UI thread.
	 */
	private void internal_executeAPI(final String api, final String paramsJson) {
	    
	    runOnUiThread(new Runnable() {
            
            public void run() {
                JSONObject params = null;
                try {
                    params = new JSONObject(paramsJson);
                } catch (JSONException e) {
                    // A malformed paramsJson is only logged, and Galnofen.executeApi is then
                    // called with null params.
                    e.printStackTrace();
                }
                Galnofen.executeApi(api, params);
            }
        });
	}
	
	
	/*****************************************************************************************************************************
    **
    **              Galnofen DownloadManager
    ** 
    ***************************************************************************************************************************/
    
    private boolean internal_downloadManagerDownloadFile(final String fileName,final String url, final String md5Checksum,final String cargo) {
        
        // running on ui thread, and wait until we success
      
        
        
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                                
                                try {
                                    // The cargo is parsed before download is called, so malformed
                                    // cargo returns false without starting anything.
                                    JSONObject jsonCargo = new JSONObject(cargo);
                                    debugLog("cocos2dx java", "b4 internal_downloadManagerDownloadFile");
                                    Galnofen.getDownloadManager().download(fileName, url, md5Checksum,jsonCargo);
                                    debugLog("cocos2dx java", "after internal_downloadManagerDownloadFile");
                                    this.setBoolResult(true);
                                } catch (JSONException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                } catch (DownloadEntryAlreadyExistsException e) {
                                    this.setBoolResult(false);
                                    e.printStackTrace();
                                }
                            
                             
                                this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    private boolean internal_downloadManagerPause(final String fileId) {
        
 
        
        // True when pause returned normally, false when it threw DownloadEntryNotFoundException,
        // which is logged.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            
                            try {
                                Galnofen.getDownloadManager().pause(fileId);
                                this.setBoolResult(true);
                            } catch (DownloadEntryNotFoundException e) {
                                e.printStackTrace();
                                this.setBoolResult(false);
                            }
                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    private void internal_downloadManagerPauseAll() {
       
        
        
        // Posts pauseAll and returns at once; no result comes back.
        runOnUiThread(new Runnable() {
            
            public void run() {
                Galnofen.getDownloadManager().pauseAll();
            }
        });
    }
    
    
    private boolean internal_downloadManagerCancel(final String fileId) {
 
        
        // Reports false only when cancel throws DownloadEntryNotFoundException, and true
        // otherwise.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                          
                            try {
                                Galnofen.getDownloadManager().cancel(fileId);
                                this.setBoolResult(true);
                            } catch (DownloadEntryNotFoundException e) {
                                e.printStackTrace();
                                this.setBoolResult(false);
                            }
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
    private boolean internal_downloadManagerResume(final String fileId) {
  
        // Same result rule as pause and cancel, but for resume.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            
                            try {
                                Galnofen.getDownloadManager().resume(fileId);
                                this.setBoolResult(true);
                            } catch (DownloadEntryNotFoundException e) {
                                e.printStackTrace();
                                this.setBoolResult(false);
                            }
                            
                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    } 
    
    private void internal_downloadManagerResumeAll() {
       
        // Posts resumeAll and returns without waiting for it to run.
        runOnUiThread(new Runnable() {
            
            public void run() {
                Galnofen.getDownloadManager().resumeAll();
            }
        });
    }
    
    
    private String internal_downloadManagerQuery(final String...filenames) {
 
        
        // Queries the download manager for the given file names and sends the matches back as JSON
        // text.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            DownloadManager downloadManager = Galnofen.getDownloadManager();
                          
                            // "[]" is set first, so a null or empty list from query still gives
                            // valid JSON.
                            this.setStringResult("[]");
                            
                            List<DownloadEntry> entries = downloadManager.query(filenames);
                            
                            if (entries != null && entries.size() > 0) {
                                
                                JSONArray array = new JSONArray();
                                
                                for(int i = 0; i < entries.size(); i++) {
                                    
                                    CCGalnofenDownloadEntry entry = new CCGalnofenDownloadEntry(entries.get(i));
                                    // Each entry goes in as its JSON string rather than a nested
                                    // object, so the result is an array of strings, each holding
                                    // one entry's JSON text.
                                    array.put(entry.toJsonString());
                                }
                                
                                this.setStringResult(array.toString());
                            }
                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
    }
    
    private String internal_downloadManagerQueryAll() {
 
        
        // Same as internal_downloadManagerQuery, except that query() is called with no names.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            DownloadManager downloadManager = Galnofen.getDownloadManager();
                          
                            this.setStringResult("[]");
                            
                            List<DownloadEntry> entries = downloadManager.query();
                            
                            if (entries != null && entries.size() > 0) {
                                
                                JSONArray array = new JSONArray();
                                
                                for(int i = 0; i < entries.size(); i++) {
                                    
                                    CCGalnofenDownloadEntry entry = new CCGalnofenDownloadEntry(entries.get(i));
                                    array.put(entry.toJsonString());
                                }
                                
                                this.setStringResult(array.toString());
                            }
                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
    }
	
	/*****************************************************************************************************************************
    **
    **              Galnofen Virtual Shop
    ** 
    ***************************************************************************************************************************/
    private void internal_queryProductsByIdsArray(final String...idsArray) {
 
        // Posts the product query and returns; the results are not returned here.
        runOnUiThread(new Runnable() {
            
            public void run() {
                VirtualStore.queryProducts(idsArray);
            }
        });
    }
    
    
    private void internal_queryProductPackagesByIdsArray(final String...idsArray) {
 
        // Package ids go to VirtualStore.queryProductPackages on the UI thread, without waiting.
        runOnUiThread(new Runnable() {
            
            public void run() {
                VirtualStore.queryProductPackages(idsArray);
            }
        });
    }
    
    private void internal_queryProductPackagesByQuery(final ProductPackageQuery query) {
 
        // The query object built by the bridge is passed through as is.
        runOnUiThread(new Runnable() {
            
            public void run() {
                VirtualStore.queryProductPackages(query);
            }
        });
    }
    
    
    private void internal_purchaseWithPackageId(final String packageId) {
 
        // The activity is passed along with the package id; the call returns before the purchase
        // starts.
        runOnUiThread(new Runnable() {
            
            public void run() {
                VirtualStore.purchase(packageId, currentInstance);
            }
        });
    }
    

    private void internal_restorePurchase() {
        // Posts VirtualStore.restore and returns at once.
        runOnUiThread(new Runnable() {
            
            public void run() {
                VirtualStore.restore();
            }
        });
    }
    
    
    
	/*****************************************************************************************************************************
    **
    **              Galnofen Facebook
    ** 
    ***************************************************************************************************************************/
	
	private void internal_facebookLoginWithReadPermissions() {
	    
	    // This overload passes no permission list, only the activity.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.loginForRead(currentInstance);
            }
        });
	}
	
private void internal_facebookLoginWithReadPermissions(final List<String> permissions) {

	    
	    // Logs in for read with the permission list parsed by
	    // galnofen_facebookLoginWithReadPermissions.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.loginForRead(currentInstance,permissions);
            }
        });
	}	
	
	private void internal_facebookLoginWithPublishPermissions(final List<String> permissions) {
	    
	    // Same as the read login, but through Facebook.loginForPublish.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.loginForPublish(currentInstance,permissions);
            }
        });
	}
	
	private void internal_facebookLogout() {
	    
	    // Posts Facebook.logout and returns immediately.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.logout();
            }
        });
	}
	
    
    private boolean internal_isFacebookLoggedIn() {
        
        // running on ui thread, and wait until we success
        
        
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            
                            this.setBoolResult(Facebook.isLoggedIn());                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getBoolResult();
    }
    
   
	/**
	 * Facebook.executeApi takes params before permissions, the reverse of this method's parameter
	 * order, so keep the two swapped when editing.
	 */
	private void internal_facebookExecuteApi(final String path, final List<String> permissions, final Bundle params, final JSONObject cargo, final Facebook.HttpMethod method) {
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.executeApi(currentInstance, path, params, permissions,method,cargo);
            }
        });
	}
	
	
	/**
	 * Facebook.showDialog also takes params before cargo, unlike this method's parameter list.
	 */
	private void internal_facebookShowDialog(final String feature, final JSONObject cargo, final Bundle params) {
	    runOnUiThread(new Runnable() {
            
            public void run() {
                Facebook.showDialog(currentInstance, feature, params, cargo);
            }
        });
    }

    
    
    /*****************************************************************************************************************************
    **
    **              Galnofen Device ID
    ** 
    ***************************************************************************************************************************/
    private String internal_getDeviceID() {
        
        // The device id is read on the UI thread, and the caller waits for the JSON text.
        ResultRunnable runnable =  new ResultRunnable()  {
                
                @Override
                public void run() {
                        synchronized (this) {
                            DeviceId id = Galnofen.getDeviceId();
            
                            
                            // The device id is returned to callers as the JSON string built by
                            // CCGalnofenDeviceID.
                            CCGalnofenDeviceID deviceId = new CCGalnofenDeviceID(id);
                            
                            this.setStringResult(deviceId.toJsonString());
                            
                            
                            this.notify();
                        }
                }
                
        };
        
        try {
                synchronized (runnable) {
                        runOnUiThread(runnable);
                        runnable.wait();
                }
        
        } catch (InterruptedException e) {
        }    
        
        return runnable.getStringResult();
    }

/*****************************************************************************************************************************
**
**              Galnofen PushNotification
** 
***************************************************************************************************************************/
private String internal_getPushDeviceToken() {
    
    // Reads the push registration id on the UI thread and hands it back to the blocked caller.
    ResultRunnable runnable =  new ResultRunnable()  {
            
            @Override
            public void run() {
                    synchronized (this) {
                        String registrationId = PushNotification.getRegistrationId();
                        
                        // A null registration id becomes "", so callers always receive a non-null
                        // string.
                        if (registrationId == null)
                            registrationId = "";
                        
                        
                        this.setStringResult(registrationId);
                        
                        this.notify();
                    }
            }
            
    };
    
    try {
            synchronized (runnable) {
                    runOnUiThread(runnable);
                    runnable.wait();
            }
    
    } catch (InterruptedException e) {
    }    
    
    return runnable.getStringResult();
}

    
/*****************************************************************************************************************************
**
**              Galnofen Ad
** 
***************************************************************************************************************************/
	
	private void internal_loadBannerAdWithName(final String contextName, final String cargoJsonString) {
	    
		// Unlike its neighbours, this is not posted to the UI thread; parsing and loadBannerAd run
		// on the calling thread.
		JSONObject cargo = null;
		try {
			cargo = new JSONObject(cargoJsonString);
		} catch (JSONException e1) {
			// A malformed cargoJsonString is logged, and loadBannerAd then receives null cargo.
			e1.printStackTrace();
		}
	    
	    BannerAds.loadBannerAd(contextName, cargo, currentInstance);
	}
	
	private void internal_setBannerAlign(final int align) {
	    
        // Fire-and-forget; the new alignment is applied to an attached banner right away.
        runOnUiThread(new Runnable() {
            
            public void run() {
                // The static is updated on the UI thread just before layoutAdView reads it there.
                s_bannerLayout = align;
                currentInstance.layoutAdView();
            }
        });
	    
	}
	
	private void internal_setBlockAd(final boolean block) {
	    
	    // Changes only what later setBannerView calls do; a banner that is already attached stays
	    // until replaced or removed.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                isBlockAd = block;
            }
        });
	}
	
	private void internal_setBlockTakeOver(final boolean block) {
	       
        // Posted like the other setters, so getBlockTakeover may still return the old value right
        // after this call.
        runOnUiThread(new Runnable() {
            
            public void run() {
                isBlockTakeover = block;
            }
        });
	}
	
	
	private void internal_removeAd() {
	    
 
	    // Removes and forgets the current banner on the UI thread; with no banner attached it does
	    // nothing.
	    runOnUiThread(new Runnable() {
            
            public void run() {
                if (m_adView != null) {
                    m_mainLayout.removeView(m_adView);
                    m_adView = null;
                }
            }
        });

	}
	
	
    /*****************************************************************************************************************************
    **
    **              Conflict Resolution Action
    ** 
    ***************************************************************************************************************************/
	private void internal_restoreConflictFromServerData() {
	    
 
        // Uses the conflict stored most recently in s_lastConflict; with none stored, the posted
        // runnable does nothing.
        runOnUiThread(new Runnable() {
            
            public void run() {
                    if (s_lastConflict != null) {
                        s_lastConflict.restore();
                    }
                        
            }
        });

    }
	
	private void internal_replaceConflictFromLocalData() {
        
 
        // Counterpart of internal_restoreConflictFromServerData; it calls replace instead of
        // restore on the stored conflict.
        runOnUiThread(new Runnable() {
            
            public void run() {
                    if (s_lastConflict != null) {
                        s_lastConflict.replace();
                    }
            }
        });

    }
	

	
	/*****************************************************************************************************************************
    **
    **              internal methods call by jni method 
    ** 
    ***************************************************************************************************************************/
	
	
    private static String galnofen_anonymousOwner() {
        
        // Each galnofen_ bridge method below dereferences currentInstance, so all of them need
        // onCreate to have run first.
        return currentInstance.internal_anonymousOwner();
    }
    
    private static boolean galnofen_backupWithOwner(final String appstateOwner) {
        
        // Blocks the calling thread until the backup's result comes back from the UI thread.
        return currentInstance.internal_backupWithOwner(appstateOwner);
    }
    
    private static boolean galnofen_containsName(final String key, final String appstateOwner) {
        
        return currentInstance.internal_containsName(key, appstateOwner);
    }
    
    private static boolean galnofen_downloadManagerCancel(final String fileId) {
        // Returns false when the file id is unknown to the download manager, true otherwise.
        return currentInstance.internal_downloadManagerCancel(fileId);
        
    }
    
    private static boolean galnofen_downloadManagerDownloadFile(final String fileName,final String fileUrl,final String md5Checksum,final String cargoStringify) {
        // cargoStringify must be JSON object text; otherwise the call returns false without
        // downloading.
        return currentInstance.internal_downloadManagerDownloadFile(fileName, fileUrl, md5Checksum, cargoStringify);
    
    }
    
    private static boolean galnofen_downloadManagerPause(final String fileId) {
        return currentInstance.internal_downloadManagerPause(fileId);
    }
    
    private static void galnofen_downloadManagerPauseAll() {
        // Returns immediately; the pause happens later on the UI thread.
        currentInstance.internal_downloadManagerPauseAll();
    }
    
    private static String galnofen_downloadManagerQuery(final String arrayOfFileIdsStringify) {
        
        // Converts JSON array text into file ids. For example, ["a.png",7] becomes "a.png" and
        // "7", because each element is turned into a string with toString.
        ArrayList<String> stringList = new ArrayList<String>();
        
        JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(arrayOfFileIdsStringify);
            
            for (int i = 0; i < jsonarray.length(); i++) {
                
                stringList.add(jsonarray.get(i).toString());
            }
        } catch (JSONException e) {
            // On a parse error the ids added so far are kept, possibly none, and the query still
            // runs with that list.
            e.printStackTrace();
        }
        
        // toArray with an empty array allocates a String[] of the right size.
        String[] fileIds = stringList.toArray(new String[0]);
        
        return currentInstance.internal_downloadManagerQuery(fileIds);
    }
    
    private static String galnofen_downloadManagerQueryAll() {
        return currentInstance.internal_downloadManagerQueryAll();
        
    }
    
    private static boolean galnofen_downloadManagerResume(final String fileId) {        
        // Resume mirrors pause and cancel: true unless the id is not found.
        return currentInstance.internal_downloadManagerResume(fileId);
    } 
    
    private static void galnofen_downloadManagerResumeAll() {
        currentInstance.internal_downloadManagerResumeAll();
    }
    
    
    private static void galnofen_executeAPI(final String apiCommand, final String cargoJson) {
        // cargoJson is parsed on the UI thread inside internal_executeAPI, not here.
        currentInstance.internal_executeAPI(apiCommand, cargoJson);
    }
    
    
    private static void galnofen_facebookExecuteApi(final String path, final String permissionsStringify, final String paramsStringify, final String cargoStringify, int httpMethodCode) {
        
        // GET is the starting value, so an unknown code such as 5 stays GET, while code 1 gives
        // POST and code 2 gives DELETE.
        Facebook.HttpMethod httpMethod = Facebook.HttpMethod.GET;
        
        if (httpMethodCode == GALNOFEN_FACEBOOK_HTTPMETHOD_GET) {
            httpMethod = Facebook.HttpMethod.GET;
        } else if (httpMethodCode == GALNOFEN_FACEBOOK_HTTPMETHOD_POST) {
            httpMethod = Facebook.HttpMethod.POST;
        } else if (httpMethodCode == GALNOFEN_FACEBOOK_HTTPMETHOD_DELETE) {
            httpMethod = Facebook.HttpMethod.DELETE;
        }
        
        // GalnofenCocosUtil turns the permission and parameter text into the list and Bundle that
        // the Facebook call expects.
        List<String> permissions = GalnofenCocosUtil.translateFacebookPermissionToList(permissionsStringify);
        Bundle params = GalnofenCocosUtil.translateFacebookParamsToBundle(paramsStringify);
        
        // A malformed cargoStringify leaves cargo null, and the API call is still posted.
        JSONObject cargo = null;
        try {
            cargo = new JSONObject(cargoStringify);
        } catch (JSONException e) {
          
            e.printStackTrace();
        }
        
        currentInstance.internal_facebookExecuteApi(path, permissions, params, cargo, httpMethod);
    }
    
    private static void galnofen_facebookLoginWithPublishPermissions(final String permissionStringify) {
        // The permission text is parsed on the calling thread, and only the login itself is
        // posted.
        List<String> permissions = GalnofenCocosUtil.translateFacebookPermissionToList(permissionStringify);
        
        currentInstance.internal_facebookLoginWithPublishPermissions(permissions);
    }
    
    private static void galnofen_facebookLoginWithReadPermissions(final String permissionStringify) {
        
        List<String> permissions = GalnofenCocosUtil.translateFacebookPermissionToList(permissionStringify);
        
        currentInstance.internal_facebookLoginWithReadPermissions(permissions);
    }
    
    /**
     * No-argument overload; it leads to the login that passes no permission list.
     */
    private static void galnofen_facebookLoginWithReadPermissions() {
        
        
        currentInstance.internal_facebookLoginWithReadPermissions();
    }
    
    private static void galnofen_facebookLogout() {
        
        currentInstance.internal_facebookLogout();
    }
    
    private static void galnofen_facebookShowDialog(final String feature,final String cargoStringify,final String paramsStringify) {
        
        // Params and cargo are built on the calling thread before the dialog call is posted; bad
        // cargo text gives null cargo.
        Bundle params = GalnofenCocosUtil.translateFacebookParamsToBundle(paramsStringify);
        
        JSONObject cargo = null;
        try {
            cargo = new JSONObject(cargoStringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        currentInstance.internal_facebookShowDialog(feature, cargo, params);
    }
    
    
    private static int galnofen_getAppStatus() {
        
        // Returns 1, 2 or 3 for the three statuses the internal method recognises.
        return currentInstance.internal_getAppStatus();
    }
    
    private static String galnofen_getDeviceID() {
        
        // Gives the JSON text built by CCGalnofenDeviceID.
        return currentInstance.internal_getDeviceID();
    }
    
    private static String galnofen_getGalnofenEnvarsCargo() {
        // Blocks until the cargo text is read on the UI thread.
        return currentInstance.internal_getGalnofenEnvarsCargo();
    }
    
    private static String galnofen_getNamesWithOwner(final String appStateOwner) {
        
        // The result is always JSON array text, "[]" when AppState fails.
        return currentInstance.internal_getNamesWithOwner(appStateOwner);
    }

    private static String galnofen_getPushDeviceToken() {
        
        // Never null; an unregistered device yields "".
        return currentInstance.internal_getPushDeviceToken();
    }
    
    private static String galnofen_getWithName(final String key, final String appstateOwner) {
        
        // Blocks until AppState.get has run on the UI thread.
        return currentInstance.internal_getWithName(key, appstateOwner);
    }
    
    private static boolean galnofen_hasTakeover(String contextName){
        
        // Blocks the caller until Takeovers answers on the UI thread.
        return currentInstance.internal_hasTakeover(contextName);
    }
    
    private static boolean galnofen_isFacebookLoggedIn() {
        
        // Blocks until the login state has been read.
        return currentInstance.internal_isFacebookLoggedIn();
    }
    
    private static boolean galnofen_isReady() {
        
        // Blocks until Galnofen.isReady has been read on the UI thread.
        return currentInstance.internal_isReady();
    }
    
    private static void galnofen_loadBannerAdWithName(final String contextName, final String cargoJson) {
        
        // Runs the banner load on the calling thread, because the internal method does not post
        // it.
        currentInstance.internal_loadBannerAdWithName(contextName, cargoJson);
    }
    
    
    private static void galnofen_loadTakeoverForName(final String contextName,final String feature, final String cargoJsonString) {
        // Returns before the takeover is parsed or loaded.
        currentInstance.internal_loadTakeoverForName(contextName, feature, cargoJsonString);
    }
    
    
    private static void galnofen_purchaseWithPackageId(final String packageId) {
        
        // Returns immediately; the purchase call is posted.
        currentInstance.internal_purchaseWithPackageId(packageId);
    }
    
    
    private static void galnofen_queryProductPackagesByIdsArray(final String idsJson) {
        
        // Same parsing as galnofen_queryProductsByIdsArray; a parse error keeps the ids read so
        // far.
        ArrayList<String> stringList = new ArrayList<String>();
        
        JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(idsJson);
            
            for (int i = 0; i < jsonarray.length(); i++) {
                
                stringList.add(jsonarray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String[] ids = stringList.toArray(new String[0]);
        
        currentInstance.internal_queryProductPackagesByIdsArray(ids);
    
    }
    
    
    private static void galnofen_queryProductPackagesByQueryJson(final String sectionsJson, final String packageIdsJson) {
        
        // Builds one query from two JSON arrays: section names and package ids.
        ProductPackageQuery query = new ProductPackageQuery();
        
        ArrayList<String> sectionsList = new ArrayList<String>();
        ArrayList<String> packageIdsList = new ArrayList<String>();
        JSONArray jsonArraySections;
        JSONArray jsonArrayIds;
        
        // Both arrays share one try block, so a bad sectionsJson also skips packageIdsJson and
        // both lists may stay empty, while a bad packageIdsJson keeps the sections already parsed.
        try {
            jsonArraySections = new JSONArray(sectionsJson);
            
            for (int i = 0; i < jsonArraySections.length(); i++) {
                
                sectionsList.add(jsonArraySections.get(i).toString());
            }
            
            jsonArrayIds = new JSONArray(packageIdsJson);
            
            for (int i = 0; i < jsonArrayIds.length(); i++) {
                
                packageIdsList.add(jsonArrayIds.get(i).toString());
            }
            
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
        String[] sections = sectionsList.toArray(new String[0]);
        
        String[] packageIds = packageIdsList.toArray(new String[0]);
        
        // packageIds is called on the value returned by sections, and the resulting query is
        // passed on.
        currentInstance.internal_queryProductPackagesByQuery(query.sections(sections).packageIds(packageIds));
    }
    
    
    private static void galnofen_queryProductsByIdsArray(final String idsJson) {
        
        // Parses ids such as ["p1","p2"] into {"p1","p2"}; on a parse error the query runs with
        // whatever was read.
        ArrayList<String> stringList = new ArrayList<String>();
        
        JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(idsJson);
            
            for (int i = 0; i < jsonarray.length(); i++) {
                
                stringList.add(jsonarray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String[] ids = stringList.toArray(new String[0]);
        
        currentInstance.internal_queryProductsByIdsArray(ids);
    }
    
    
    private static void galnofen_removeAd() {
        // Returns immediately; the removal is posted to the UI thread.
        currentInstance.internal_removeAd();
    }
    
    
    
    private static void galnofen_replaceConflictFromLocalData() {
        
        // Does nothing visible unless s_lastConflict holds a conflict.
        currentInstance.internal_replaceConflictFromLocalData();
    }
    
    
    private static void galnofen_reportGalnofenAppEvent(String event, String environmentjson) {
        
        // The environment JSON becomes a HashMap on the calling thread before the report is
        // posted.
        currentInstance.internal_reportGalnofenAppEvent(event, GalnofenCocosUtil.translateParamToHashMap(environmentjson));
        
    }
    
    private static void galnofen_restoreConflictFromServerData() {
        
        // Restores the stored conflict from server data, if one is stored.
        currentInstance.internal_restoreConflictFromServerData();
    }
    
    
    private static void galnofen_restorePurchase() {
        // Posts the purchase restore and returns.
        currentInstance.internal_restorePurchase();
    }
    
    private static boolean galnofen_restoreWithOwner(final String appstateOwner) {
 
        // True when AppState.restore completed for the owner.
        return currentInstance.internal_restoreWithOwner(appstateOwner);
    }
    
    private static boolean galnofen_saveWithOwner(final String appstateOwner) {
 
        // True when AppState.save completed for the owner.
        return currentInstance.internal_saveWithOwner(appstateOwner);
    }
    
    private static void galnofen_setBannerAlign(final int align) {
        
        
        // align 0 anchors to the top, and any other value anchors to the bottom.
        currentInstance.internal_setBannerAlign(align);
    }
    
    private static void galnofen_setBannerSize(final int size) {
        // Stored without going to the UI thread or re-laying out, so an attached banner keeps its
        // old size until the next layoutAdView, such as after setBannerView or
        // galnofen_setBannerAlign.
        s_bannerSize = size;
    }
    
    private static void galnofen_setBlockAd(final boolean setBlock) {
        
        // Takes effect on the UI thread, for later banners only.
        currentInstance.internal_setBlockAd(setBlock);
    }
    
    private static void galnofen_setBlockTakeOver(final boolean isBlock) {
        
            
        // Posted; getBlockTakeover reflects it once the runnable has run.
        currentInstance.internal_setBlockTakeOver(isBlock);
    }
    
    
    
    private static boolean galnofen_setWithName(final String key, final String value, final String appstateOwner) {
        
        // The caller blocks until AppState.set has run on the UI thread.
        return currentInstance.internal_setWithName(key, value, appstateOwner);
    }
    
    private static boolean galnofen_unsetWithName(final String key, final String appstateOwner) {
        
        
        // Blocks until AppState.unset has run; false means AppStateException was thrown.
        return currentInstance.internal_unsetWithName(key, appstateOwner);
    }
    
    

}
