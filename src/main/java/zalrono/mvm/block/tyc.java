/*
 * Runs a terms-and-conditions screen of seven text pages plus a contact page, with decline,
 * contact and accept buttons, and only lets the user accept a page after its text has been
 * scrolled to the end. onCreate installs a BALayout and polls it through WaitForLayout. Once the
 * layout has a size, afterFirstLayout builds the activity BA, runs the process and activity
 * globals and raises activity_create. That event positions the views, sets currentPage to 1 and
 * starts two 100 ms timers. The messageTimer tick renders whatever page currentPage names, and the
 * arrowTimer tick compares the scroll position with the content height. Button clicks change the
 * shared static currentPage and re-enable messageTimer so the next tick redraws.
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
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class tyc extends Activity implements B4AActivity{
	/**
	 * Instance that receives events. Every static event method reaches its views through it.
	 * onCreate and onResume set it, and a real pause sets it to null.
	 */
	public static tyc mostCurrent;
	/**
	 * Set once WaitForLayout sees a non-zero layout width. Each onCreate resets it, so every new
	 * instance waits for its own layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create in this process, which receives it as its
	 * first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide BA, built in the first onCreate and reused by later instances. It raises events
	 * by sub name and runs hooks.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    /**
     * When true, onPause still raises activity_pause but keeps mostCurrent and leaves the process
     * BA marked as running.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = false;
    /**
     * Its ticks render the page for currentPage. _showdialog stops it after one render, so each
     * page change costs a single rebuild.
     */
    public static Timer messageTimer = null;
    /**
     * Its ticks re-check whether the list has been scrolled to the end. Both timers stay null
     * until _process_globals creates them.
     */
    public static Timer arrowTimer = null;
    /**
     * Page texts, shown in order: this one on page 1, then the manual, disclaimer, Bluetooth,
     * permissions, Bluetooth-usage and pairing texts on pages 2 to 7. _globals assigns them.
     */
    public static String installNoticeText = "";
    public static String manualNoticeText = "";
    public static String appDisclaimerText = "";
    public static String bluetoothNoticeText = "";
    public static String permissionsNoticeText = "";
    public static String bluetoothUsageText = "";
    public static String pairingNoticeText = "";
    // Pages 1 to 7 show the terms, 12 shows the contact page.
    public static int currentPage = 0;
    /**
     * Weak reference to an instance that paused without finishing. The next onCreate finishes it
     * if it is a different activity.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Rebuilt on every render of page 12 to hold the contact text with its clickable spans.
     */
    public CSBuilder _contactbuilder = null;
    public ImageViewWrapper _imglogotyc = null;
    public ImageViewWrapper _imgflechatyc = null;
    /**
     * Scrolling list that holds one item, the current page text. Its reachend and scrollchanged
     * events drive the arrow and the accept button.
     */
    public customlistview _txttextotyc = null;
    public LabelWrapper _lbltitulotyc = null;
    /**
     * Buttons 1, 2 and 3 act as decline (exit the app), contact (page 1 only) and accept/next.
     */
    public LabelWrapper _lblboton1 = null;
    public LabelWrapper _lblboton2 = null;
    public LabelWrapper _lblboton3 = null;
    /**
     * Shows "n de 7" on the term pages and is blanked on the contact page.
     */
    public LabelWrapper _lblpaginatyc = null;
    public PanelWrapper _pancuadro = null;
    /**
     * Module references. _main supplies the path prefix, _fichero stores the acceptance record and
     * _principal is the activity opened after acceptance.
     */
    public main _main = null;
    public starter _starter = null;
    public principal _principal = null;
    public btpair _btpair = null;
    public utils _utils = null;
    public modoota _modoota = null;
    public actualizacion _actualizacion = null;
    public fichero _fichero = null;
    public globals _globals = null;
    public analizarsound _analizarsound = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that WaitForLayout and any event posted from here on target this instance.
        mostCurrent = this;
        // Only the first creation in the process builds the process BA, loads its subs and records
        // the screen density used for scaling.
        if (processBA == null) {
        	processBA = new BA(this.getApplicationContext(), null, null, "zalrono.mvm.block", "zalrono.mvm.block.tyc");
        	processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
    	    BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			// An older instance that paused but never finished is closed, which keeps a single
			// visible instance.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (tyc).");
				p.finish();
			}
		}
        // Kept paused until afterFirstLayout raises the resume event.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Android requires window features to be requested before setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  
		// Cleared so nothing reaches the previous activity BA before afterFirstLayout publishes
		// the new one.
		processBA.sharedProcessBA.activityBA = null;
		
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The 5 ms wait loop is posted here only when the helper returns true; otherwise the
        // runnable is just handed to the helper.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout was pending, so this one
        // does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalrono.mvm.block", "zalrono.mvm.block.tyc");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // Restarts view id numbering for the views this instance creates.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // Shell mode raises extra SHELL and CREATE events and re-initializes the activity wrapper
        // before the normal start.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalrono.mvm.block.tyc", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals come before activity globals, and both come before activity_create,
        // because that event uses the timers and view wrappers they create.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (tyc) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// The create event runs application code, so the instance is checked again before it is
		// resumed.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (tyc) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Uses reflection on API 11 and above so the menu is rebuilt after creation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
	/**
	 * Created on the first addMenuItem and read when the options menu is built.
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
            // The action-bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists, and the call is made through reflection.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over the menu entirely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;        
        // Returning false shows no menu when no items were added.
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
            // Each item raises "<lower-cased event name>_click", with the item title as sender.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
		return true;
	}   
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // The home button raises activity_actionbarhomeclick. All other items fall through to the
		 // platform.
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
        // Always returns true so the menu is still shown whatever the hook did.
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
       // Raised only when a matching sub exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			// Returning true marks the click as handled.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    /**
     * Class handed to StartActivity when another module opens this screen.
     */
    public static Class<?> getObject() {
		return tyc.class;
	}
	/**
	 * Cached sub lookups; null means the lookup has not run yet.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A hook that returns true consumes the key before any event is raised.
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and above, Back is answered true at once, and the event is run later from
			// the handler. If that event returns false, the activity then finishes.
			if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				// Other keys are decided at once; when the event does not consume them, they reach
				// the platform handler.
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
		/**
		 * A null or true result counts as consumed. A false result finishes the activity only for
		 * Back. For example, Back with the event returning false calls finish() and reports true,
		 * while any other key with false reports false.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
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
			// As with key down, a null or true result from the sub consumes the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stored so later getIntent calls return the newest intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Pauses that happen before afterFirstLayout, or that belong to a replaced instance, raise
        // nothing.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		// Open message boxes are dismissed before the pause event.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (tyc) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (tyc) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // A real pause marks the process paused and clears mostCurrent, so a pending ResumeMessage
        // from this instance no longer fires.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Only an instance that is paused but not finishing is remembered, so the next onCreate
        // can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clears the reference whichever instance it pointed to.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// Posted so the resume event runs after the platform has finished its own resume.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            tyc current = mostCurrent;
			// Skipped when another instance has become current, or when this one paused before the
			// message ran.
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (tyc) Resume **");
		    if (current == mostCurrent)
                processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
    @Override
		protected void onActivityResult(int requestCode, int resultCode,
		    android.content.Intent data) {
		// The result goes to processBA first; the hook then receives only the request and result
		// codes.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    /**
     * Raises the "globals" event, which runs _globals for this instance.
     */
    private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        // Raises one activity_permissionresult event per permission, carrying the permission name
        // and whether it was granted.
        for (int i = 0;i < permissions.length;i++) {
            Object[] o;
            // grantResults must be at least as long as permissions.
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                o = new Object[] {permissions[i], true};
            else
                o = new Object[] {permissions[i], false};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }
    public static void initializeProcessGlobals() {
        try {
            // Runs the main module's process globals through reflection. Any failure, such as the
            // class being absent, is rethrown unchecked and stops the create.
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Runs once per instance after the first layout. It loads the "TyC" layout, sizes the views,
 * empties the list and shows page 1.
 */
public static String _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("TyC",mostCurrent.activityBA);
// Timer events go to subs named after the given prefix plus "_tick", every 100 ms.
messageTimer.Initialize(processBA,"tmrMensajesTyC",100);
// Held off while the views are being positioned, then enabled together with the arrow timer.
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
arrowTimer.Initialize(processBA,"tmrTyCFlecha",100);
_layouttermspanels();
mostCurrent._txttextotyc._clear();
mostCurrent._txttextotyc._selectedindex = -1;
currentPage = 1;
// The first tick after this renders page 1.
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
arrowTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Pausing needs no handling; the timers are left as they are.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
// Scales and places the logo, frame panel, labels, list and arrow relative to the screen width.
public static String  _layouttermspanels() throws Exception{
float _aratio = 0f;
int _h = 0;
_aratio = (float) (mostCurrent._imglogotyc.getWidth()/(double)mostCurrent._imglogotyc.getHeight());
mostCurrent._imglogotyc.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(44.4f,mostCurrent.activityBA));
mostCurrent._imglogotyc.setLeft((int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent(50,mostCurrent.activityBA)-mostCurrent._imglogotyc.getWidth()/(double)2));
mostCurrent._imglogotyc.setHeight((int) (mostCurrent._imglogotyc.getWidth()/(double)_aratio));
mostCurrent._imglogotyc.setTop((int) (mostCurrent._imglogotyc.getHeight()/(double)2));
mostCurrent._pancuadro.setTop(mostCurrent._imglogotyc.getHeight()*2);
mostCurrent._pancuadro.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(94,mostCurrent.activityBA));
mostCurrent._pancuadro.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent(3,mostCurrent.activityBA));
mostCurrent._pancuadro.setHeight((int) (mostCurrent._activity.getHeight()-mostCurrent._activity.getWidth()*0.03-mostCurrent._pancuadro.getTop()));
// The aspect ratio is captured before the width changes, so the new height keeps the title's
// proportions.
_aratio = (float) (mostCurrent._lbltitulotyc.getWidth()/(double)mostCurrent._lbltitulotyc.getHeight());
mostCurrent._lbltitulotyc.setLeft(anywheresoftware.b4a.keywords.Common.PerXToCurrent(5,mostCurrent.activityBA));
mostCurrent._lbltitulotyc.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(90,mostCurrent.activityBA));
// Top margin equals the left margin, 5% of the screen width.
mostCurrent._lbltitulotyc.setTop(mostCurrent._lbltitulotyc.getLeft());
mostCurrent._lbltitulotyc.setHeight((int) (mostCurrent._lbltitulotyc.getWidth()/(double)_aratio));
mostCurrent._utils._fittextsize(mostCurrent.activityBA,mostCurrent._lbltitulotyc,"TERMINOS Y CONDICIONES DE USO DE LA APP",30,14);
_aratio = (float) (mostCurrent._lblpaginatyc.getWidth()/(double)mostCurrent._lblpaginatyc.getHeight());
mostCurrent._lblpaginatyc.setLeft(mostCurrent._lbltitulotyc.getLeft());
mostCurrent._lblpaginatyc.setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent(30,mostCurrent.activityBA));
mostCurrent._lblpaginatyc.setHeight((int) (mostCurrent._lblpaginatyc.getWidth()/(double)_aratio));
// The page label sits at the bottom of the frame, with a bottom margin equal to its left margin.
mostCurrent._lblpaginatyc.setTop(mostCurrent._pancuadro.getHeight()-mostCurrent._lblpaginatyc.getHeight()-mostCurrent._lblpaginatyc.getLeft());
mostCurrent._lblpaginatyc.setTextSize(mostCurrent._lbltitulotyc.getTextSize());
mostCurrent._lblboton3.setTop(mostCurrent._lblpaginatyc.getTop());
// Button 3 spans 45% to 95% of the frame width, on the same row as the page label.
mostCurrent._lblboton3.setWidth((int) (mostCurrent._pancuadro.getWidth()*0.50));
mostCurrent._lblboton3.setLeft((int) (mostCurrent._pancuadro.getWidth()*0.45));
mostCurrent._lblboton3.setHeight(mostCurrent._lblpaginatyc.getHeight());
mostCurrent._lblboton3.setTextSize(mostCurrent._lbltitulotyc.getTextSize());
// Buttons 1 and 2 share a row 1.5 button-heights above button 3. Button 2 is in the left column,
// and button 1 is under button 3's column.
mostCurrent._lblboton2.setTop((int) (mostCurrent._lblboton3.getTop()-1.5*mostCurrent._lblboton3.getHeight()));
mostCurrent._lblboton2.setLeft(mostCurrent._lblpaginatyc.getLeft());
mostCurrent._lblboton2.setWidth(mostCurrent._lblboton3.getWidth());
mostCurrent._lblboton2.setHeight(mostCurrent._lblboton3.getHeight());
mostCurrent._lblboton2.setTextSize(mostCurrent._lblboton3.getTextSize());
mostCurrent._lblboton1.setTop((int) (mostCurrent._lblboton3.getTop()-1.5*mostCurrent._lblboton3.getHeight()));
mostCurrent._lblboton1.setLeft(mostCurrent._lblboton3.getLeft());
mostCurrent._lblboton1.setWidth(mostCurrent._lblboton3.getWidth());
mostCurrent._lblboton1.setHeight(mostCurrent._lblboton3.getHeight());
mostCurrent._lblboton1.setTextSize(mostCurrent._lblboton3.getTextSize());
// The list runs from its own top to 12 dip above the button row, and it is then resized to 90% of
// the frame width.
_h = mostCurrent._lblboton2.getTop()-mostCurrent._txttextotyc._getbase().getTop()-anywheresoftware.b4a.keywords.Common.DipToCurrent(12);
mostCurrent._txttextotyc._getbase().setHeight(_h);
mostCurrent._txttextotyc._base_resize(mostCurrent._pancuadro.getWidth()*0.9,_h);
_aratio = (float) (mostCurrent._imgflechatyc.getWidth()/(double)mostCurrent._imgflechatyc.getHeight());
mostCurrent._imgflechatyc.setTop(mostCurrent._lblboton3.getTop());
// The arrow keeps its height and aspect ratio, is centred in the frame on button 3's row and is
// drawn above the other views.
mostCurrent._imgflechatyc.setWidth((int) (mostCurrent._imgflechatyc.getHeight()*_aratio));
mostCurrent._imgflechatyc.setLeft((int) (mostCurrent._pancuadro.getWidth()/(double)2-mostCurrent._imgflechatyc.getWidth()/(double)2));
mostCurrent._imgflechatyc.BringToFront();
return "";
}
/**
 * Resets every text and the page number, then assigns the texts and creates fresh, empty view
 * wrappers for this instance.
 */
public static String  _globals() throws Exception{
installNoticeText = "";
mostCurrent._contactbuilder = new anywheresoftware.b4a.objects.CSBuilder();
manualNoticeText = "";
appDisclaimerText = "";
bluetoothNoticeText = "";
permissionsNoticeText = "";
bluetoothUsageText = "";
pairingNoticeText = "";
currentPage = 0;
installNoticeText = "Esta aplicaci\u00f3n requiere que el sistema ALFA haya sido instalado previamente.\nSi no dispone del mismo, puede contactar con EMPRESA EJEMPLO S.L. para solicitar su instalaci\u00f3n.";
manualNoticeText = "Para garantizar un uso correcto del sistema ALFA, el usuario debe leer y entender completamente el manual de instrucciones suministrado con el dispositivo, los t\u00e9rminos y condiciones de uso as\u00ed como las limitaciones y exclusiones de la garant\u00eda.";
appDisclaimerText = "Esta aplicaci\u00f3n o \u201capp\u201d, se ofrece como alternativa al mando a distancia suministrado con el sistema ALFA. \nEl servicio de control del sistema ALFA mediante esta app se ofrece al usuario de forma gratuita.\nEMPRESA EJEMPLO S.L. se abstiene de garantizar un funcionamiento preciso, continuo y sin errores debidos a incompatibilidad del terminal y/o del sistema operativo, interferencias o inhibidores de se\u00f1al, falta de bater\u00eda o cualquier otra causa ajena al control de EMPRESA EJEMPLO S.L., por lo que el usuario es el \u00fanico responsable de portar y custodiar convenientemente, como medida de seguridad, un mando a distancia programado, para garantizar el acceso al sistema ALFA ante un eventual problema con el terminal.";
bluetoothNoticeText = "Para determinadas funciones, puede ser necesario que la app, de forma autom\u00e1tica, active o desactive la comunicaci\u00f3n Bluetooth del dispositivo.\nEl usuario acepta la activaci\u00f3n autom\u00e1tica sin solicitar su autorizaci\u00f3n en lo sucesivo.";
permissionsNoticeText = "Permisos requeridos: \nAndroid solicitar\u00e1 que acepte los permisos de almacenamiento y ubicaci\u00f3n.\nLa aplicaci\u00f3n utiliza el almacenamiento del dispositivo para guardar su configuraci\u00f3n.\nLa b\u00fasqueda de dispositivos Bluetooth solo es posible si el permiso de ubicaci\u00f3n se ha aceptado.\nPara permitir la b\u00fasqueda de dispositivos Bluetooth y que la app pueda conectarse autom\u00e1ticamente a su dispositivo ALFA, debe habilitarse la funci\u00f3n de \u201cUbicaci\u00f3n\u201d. ";
bluetoothUsageText = "La aplicaci\u00f3n ALFA utiliza el Bluetooth de su dispositivo para comunicarse con el sistema de bloqueo ALFA.\nAl tratarse de un sistema de seguridad, el sistema de bloqueo ALFA solo admite el m\u00e1ximo nivel de autenticaci\u00f3n y encriptaci\u00f3n disponible.\nPor ello, su dispositivo debe disponer de una implementaci\u00f3n de seguridad que asegure conexiones autenticadas.\nEn el caso de no disponer del sistema de seguridad avanzado \u201cLESC\u201d (Low Energy Secure Connections) se ofrecer\u00e1 una opci\u00f3n alternativa de vinculaci\u00f3n mediante la introducci\u00f3n de un PIN.\nDispone de una versi\u00f3n con asistente para la vinculaci\u00f3n de smartphones sin LESC en www.empresa-ejemplo.example ";
pairingNoticeText = "En el proceso de emparejamiento o vinculaci\u00f3n del terminal con el sistema de bloqueo ALFA se crear\u00e1 un v\u00ednculo entre ambos.\nEl sistema de bloqueo ALFA aparecer\u00e1 en la lista de sus dispositivos Bluetooth vinculados o enlazados.\nATENCI\u00d3N: Si el usuario elimina este v\u00ednculo, NO PODR\u00c1 CONECTARSE con el sistema, debiendo proceder a un nuevo emparejamiento.";
mostCurrent._imglogotyc = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imgflechatyc = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._txttextotyc = new zalrono.mvm.block.customlistview();
mostCurrent._lbltitulotyc = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblboton1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblboton2 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblboton3 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblpaginatyc = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._pancuadro = new anywheresoftware.b4a.objects.PanelWrapper();
return "";
}
/**
 * Declining on any term page (1 to 7) stops the page timer, finishes the activity and exits the
 * app. On page 12 the button does nothing.
 */
public static String  _lblboton1_click() throws Exception{
if ((currentPage<=7)) { 
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._activity.Finish();
anywheresoftware.b4a.keywords.Common.ExitApplication();
 };
return "";
}
/**
 * Only page 1 offers the contact page: it switches to page 12, and the next tick renders it.
 */
public static String  _lblboton2_click() throws Exception{
if ((currentPage==1)) { 
currentPage = 12;
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Advances one page. From pages 1 to 6 the next page is rendered. From page 7 the value becomes 8,
 * which records acceptance and leaves the screen. From page 12 the value becomes 13, which wraps
 * back to page 1.
 */
public static String  _lblboton3_click() throws Exception{
String _now = "";
currentPage = currentPage+1;
if ((currentPage<=7)) { 
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
// All pages accepted: record the acceptance date and continue to the main screen.
if (((currentPage>7) && (currentPage<12))) { 
// The frame is hidden and page rendering stops before the acceptance is stored.
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._pancuadro.setVisible(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy.MM.dd 'at' HH:mm:ss");
_now = anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow());
// Appends an entry tagged "TyC" with the formatted timestamp, using the main module's path prefix,
// and then opens the main screen.
mostCurrent._fichero._appendentry(mostCurrent.activityBA,mostCurrent._main._prefixpath,"TyC",_now);
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._principal.getObject());
mostCurrent._activity.Finish();
 };
// Checked after the 8-to-11 branch, so only the contact page reaches this reset.
if ((currentPage>=12)) { 
currentPage = 1;
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Scrolls to the top, stops the page timer and restarts the arrow check. It then replaces the list
 * content with a single item of text and sets the three button captions. Accept is disabled until
 * the arrow check sees the end of the text. The returned label lets the contact page enable clicks
 * on its spans.
 */
public static anywheresoftware.b4a.objects.LabelWrapper  _showdialog(String _titulo,Object _texto,String _btn1,String _btn2,String _btn3) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
mostCurrent._txttextotyc.scrollView.setScrollViewOffsetY(0);
messageTimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
arrowTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lbltitulotyc.setText(BA.ObjectToCharSequence(_titulo));
mostCurrent._txttextotyc._clear();
_lbl = mostCurrent._txttextotyc._additem(_texto,"TyC1");
mostCurrent._lblboton1.setText(BA.ObjectToCharSequence(_btn1));
mostCurrent._lblboton2.setText(BA.ObjectToCharSequence(_btn2));
mostCurrent._lblboton3.setText(BA.ObjectToCharSequence(_btn3));
mostCurrent._lblboton3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return _lbl;
}
public static String  _msg12_click(Object _value) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _in = null;
// Tag 1 is the web span and opens the site. Any other tag, in practice the e-mail span's 2, opens
// a mail composer.
if (((int) BA.ObjectToNumber(_value) == 1)) { 
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize(_in.ACTION_VIEW,"http://www.empresa-ejemplo.example");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,_in.getObject());
 }else {
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize(_in.ACTION_VIEW,"mailto:"+"contacto@empresa-ejemplo.example");
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,_in.getObject());
 };
return "";
}
/**
 * Creates both timers; activity_create initializes them.
 */
public static String  _process_globals() throws Exception{
messageTimer = new anywheresoftware.b4a.objects.Timer();
arrowTimer = new anywheresoftware.b4a.objects.Timer();
return "";
}
/**
 * First enables all three buttons, then disables per page. Page 1 keeps contact enabled, pages 2
 * to 7 disable it and blank its caption, and page 12 disables decline. Any other value, such as 0,
 * renders nothing.
 */
public static String  _tmrmensajestyc_tick() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _lblmsg = null;
mostCurrent._lblboton1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblboton3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
switch (currentPage) {
case 1: {
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",installNoticeText,"NO ACEPTO","CONTACTO","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("1 de 7"));
 break; }
case 2: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",manualNoticeText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("2 de 7"));
 break; }
case 3: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",appDisclaimerText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("3 de 7"));
 break; }
case 4: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",bluetoothNoticeText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("4 de 7"));
 break; }
case 5: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",permissionsNoticeText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("5 de 7"));
 break; }
case 6: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",bluetoothUsageText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("6 de 7"));
 break; }
case 7: {
mostCurrent._lblboton2.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_showdialog("TÉRMINOS Y CONDICIONES "+anywheresoftware.b4a.keywords.Common.CRLF+"DE USO DE LA APP",pairingNoticeText,"NO ACEPTO","","ACEPTO");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence("7 de 7"));
 break; }
case 12: {
mostCurrent._lblboton1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblboton1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Contact text with clickable web and e-mail entries (handled by msg12_Click).
mostCurrent._contactbuilder.Initialize().Append(BA.ObjectToCharSequence("EMPRESA EJEMPLO S.L.\n")).Append(BA.ObjectToCharSequence("Teléfono: 000 000 000\n\n")).Clickable(processBA,"msg12",1).Underline().Append(BA.ObjectToCharSequence("Web: www.empresa-ejemplo.example\n")).Pop().Pop().Append(BA.ObjectToCharSequence("\n")).Clickable(processBA,"msg12",2).Underline().Append(BA.ObjectToCharSequence("Email: contacto@empresa-ejemplo.example\n")).PopAll();
// The label returned by _showdialog must receive the click events, or the web and e-mail spans
// would not react.
_lblmsg = _showdialog("CONTACTO",mostCurrent._contactbuilder.getObject(),"","","ACEPTAR");
mostCurrent._lblpaginatyc.setText(BA.ObjectToCharSequence(""));
mostCurrent._contactbuilder.EnableClickEvents(_lblmsg.getObject());
 break; }
default:
 break;
}
;
return "";
}
public static String  _tmrtycflecha_tick() throws Exception{
// Show the arrow and keep the accept button disabled until the text is scrolled to the end.
if ((mostCurrent._txttextotyc.getScrollOffset()+mostCurrent._txttextotyc.getVisibleHeight()<mostCurrent._txttextotyc.getContentHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent(5))) { 
mostCurrent._imgflechatyc.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblboton3.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblboton3.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
 }else {
mostCurrent._imgflechatyc.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblboton3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblboton3.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(130,205,247));
 };
return "";
}
/**
 * The list reports the end directly. The arrow check stops and accept is enabled at once.
 */
public static String  _txttextotyc_reachend() throws Exception{
arrowTimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._imgflechatyc.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._lblboton3.setEnabled(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._lblboton3.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.RGB(130,205,247));
return "";
}
/**
 * Any scroll restarts the arrow check, so scrolling back up disables accept again.
 */
public static String  _txttextotyc_scrollchanged(int _offset) throws Exception{
arrowTimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}

    /**
     * Polls every 5 ms until the layout has a width. It then pins the layout parameters to the
     * measured size and calls afterFirstLayout exactly once.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            // Prevents a second run if the runnable was posted more than once.
            if (afterFirstLayout)
                return;
            // Stops polling once a real pause has cleared mostCurrent.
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
