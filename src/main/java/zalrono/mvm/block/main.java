/*
 * Runs the splash screen and holds the start-up that every screen shares. Android lifecycle
 * callbacks are forwarded to B4A subs, found by name, through processBA. onCreate builds the
 * layout and polls with WaitForLayout until the layout has a size; afterFirstLayout then creates
 * the activity BA, runs every module's process globals once, and raises activity_create followed
 * by activity_resume. activity_create shows the portada layout and starts a one-second timer whose
 * single tick opens either the terms screen or principal, depending on the config entries, and
 * then finishes this screen.
 */
package zalrono.mvm.block;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity{
	/**
	 * The instance that static subs and posted runnables act on; set in onCreate and onResume,
	 * cleared in onPause unless dontPause is set.
	 */
	public static main mostCurrent;
	/**
	 * Keeps WaitForLayout from running afterFirstLayout twice for the same creation.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised; that event receives it
	 * as its first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created by the first onCreate in the process and reused by every later instance.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    public static boolean dontPause;
    /**
     * A paused instance that was not finishing; the next onCreate finishes it so only one copy
     * stays alive.
     */
    public static WeakReference<Activity> previousOne;
    public static String _internaldir = "";
    public static String _separator = "";
    public static String _prefixpath = "";
    public static String devicesFile = "";
    public static String appName = "";
    public static String deviceNameFilter = "";
    public static Timer _tmrportada = null;
    public starter _starter = null;
    public principal _principal = null;
    public tyc _tyc = null;
    public fichero _fichero = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The first creation in the process builds processBA, loads this class's subs by
        // reflection and sets the display scale once.
        if (processBA == null) {
        	processBA = new BA(this.getApplicationContext(), null, null, "zalrono.mvm.block", "zalrono.mvm.block.main");
        	processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
    	    BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // Stays marked paused until afterFirstLayout clears it after activity_create.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Android only accepts requestFeature before content is set, so this comes before
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  
		// Drops the link to the old activity BA until afterFirstLayout sets the new one.
		processBA.sharedProcessBA.activityBA = null;
		
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so the WaitForLayout posted below runs for this instance.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // When this returns true the layout wait is posted here; otherwise wl is handed to the
        // starter helper and not posted here.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Returns early if a newer instance has taken over while the layout was pending.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalrono.mvm.block", "zalrono.mvm.block.main");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from zero for each new activity layout.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalrono.mvm.block.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run before this screen's globals and before activity_create, so the subs
        // can rely on them.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// activity_create may have started another screen that replaced mostCurrent; in that case
		// no resume is raised here.
		isFirst = false;
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called by reflection and only on API 11 and later, so the menu
        // is rebuilt from items added during create.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Collected through addMenuItem, normally during activity_create, and turned into real items
	 * when Android builds the menu.
	 */
	ArrayList<B4AMenuItem> menuItems;
	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over building the menu; without items, returning false
        // keeps Android from showing a menu.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;        
        if (menuItems == null)
            return false;
        for (B4AMenuItem bmi : menuItems) {
            android.view.MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null)
                mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                try {
                    if (bmi.addToBar) {
                        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Event names are lowercased with BA.cul, and a click raises <name>_click with the
            // item title as sender.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
		return true;
	}   
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // The action bar home button raises its own event instead of going to the superclass.
		 if (item.getItemId() == android.R.id.home) {
			processBA.raiseEvent(null, "activity_actionbarhomeclick");
			return true;
		}
        else
			return super.onOptionsItemSelected(item); 
	}
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
        
    }
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return main.class;
	}
	/**
	 * Whether activity_keypress and activity_keyup exist is looked up once, on the first key, then
	 * cached.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// Back on API 18 and later is consumed now and handled in a posted runnable after this
			// method returns; any other key is handled inline and falls through to the superclass
			// if the sub returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A missing result counts as handled. Only an explicit false lets Back finish the
			// screen; for other keys it passes the key on.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
            
		}
		
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// As with key down, a null or true result consumes the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Nothing to pause before the first layout has created _activity, or for an instance that
        // is no longer current.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		// Any open message box is dismissed before the pause event is raised.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // With dontPause the screen stays current and unpaused; only the pause event is raised.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Remembered only when not finishing, so a re-creation of this screen can close it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Resume is raised from here only after the first layout; before that afterFirstLayout
        // raises it itself.
        if (activityBA != null) {
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Runs after onResume returns and does nothing if by then the instance is gone or another one
     * is current.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            main current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    if (current == mostCurrent)
                processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
    @Override
		protected void onActivityResult(int requestCode, int resultCode,
		    android.content.Intent data) {
		// The result goes to processBA first; the hook then receives only the codes, without the
		// data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    /**
     * Raises this screen's globals sub, which resets its per-activity fields on each creation.
     */
    private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * Raises one activity_permissionresult per permission, pairing each name with whether its
     * entry in grantResults equals PERMISSION_GRANTED.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    /**
     * Runs each module's process globals once per process, in this order. The flag is set before
     * the calls, so a failure is rethrown unchecked and is not tried again.
     */
    public static void initializeProcessGlobals() {
        if (main.processGlobalsRun == false) {
            main.processGlobalsRun = true;
            try {
                main._process_globals();
                starter._process_globals();
                principal._process_globals();
                btpair._process_globals();
                utils._process_globals();
                fichero._process_globals();
                tyc._process_globals();
                globals._process_globals();
                analizarsound._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

/**
 * The app's own strings are kept as bytes. No decoder ships: the bytes stand as they are and the key
 * is not applied.
 */
public static String decodeString(byte[] _data, int _key) {
return new String(_data, java.nio.charset.StandardCharsets.UTF_8);
}
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * _prefixpath and devicesFile hold file names only, not full paths.
 */
public static String  _process_globals() throws Exception{
_internaldir = anywheresoftware.b4a.objects.streams.File.getDirInternal();
// Three characters between the key and the value, and between the fields, of the entry files.
_separator = "#|#";
_prefixpath = "MVMConfig.txt";
devicesFile = "MVMDevices.txt";
appName = "MVM B\u00b7LOCK";
deviceNameFilter = "MVM B\u00b7LOCK";
_tmrportada = new Timer();
return "";
}
public static String _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("portada",mostCurrent.activityBA);
// One-second interval; the tick disables the timer at once, so it fires a single time.
_tmrportada.Initialize(processBA,"tmrPortada",1000);
_tmrportada.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
// After the splash: the terms on a first run, the main screen once they were accepted.
public static String _tmrportada_tick() throws Exception{
_tmrportada.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Any TyC key in the config entries counts as acceptance, whatever its value.
if (mostCurrent._fichero._loadentries(mostCurrent.activityBA,_prefixpath).ContainsKey("TyC")) {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._principal.getObject());
 }else {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._tyc.getObject());
 };
// The splash finishes so that Back from the next screen does not return to it.
mostCurrent._activity.Finish();
return "";
}

    /**
     * Polls every 5 ms until the layout has a width, pins the layout parameters to the measured
     * size, then runs afterFirstLayout once. If no instance is current it stops polling.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
}

