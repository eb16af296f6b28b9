/*
 * Main screen that shows one block per bonded lock and bridges its Android lifecycle to B4A subs
 * through processBA, following the same create, layout wait, pause and resume pattern as main.
 * Creation opens a 60-second pairing search window, shared with starter through _pairingstarted,
 * and either builds the blocks or rebuilds and rescans them. Static subs handle the inactivity
 * timer that closes the app, a mini menu overlay tied to one block slot, pairing messages, the
 * passkey label and a status light driven by starter's pairing step.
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
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class principal extends Activity implements B4AActivity{
	public static principal mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    public static boolean dontPause;
    public static WeakReference<Activity> previousOne;
    /**
     * While enabled, starter._pairingstarted stays true; the first tick ends the window.
     */
    public static Timer _pairsearchtimer = null;
    public static int _bondstate2 = 0;
    public static boolean bleConnected = false;
    /**
     * The inactivity timer: each call to _settimeoutapp restarts it, and its tick closes the app.
     */
    public static Timer _tmrtimeout = null;
    /**
     * Container for all block views, emptied and refilled by _crearbloques.
     */
    public PanelWrapper _panbloques = null;
    public LabelWrapper _lblxivato = null;
    public LabelWrapper _lblpasskey = null;
    public PanelWrapper _panmenu = null;
    public LabelWrapper _lblmenutitulo = null;
    public LabelWrapper _lblmenucerrar = null;
    /**
     * cwblock objects; each one's index equals the slot it was created with, which
     * _lblmenucerrar_click relies on.
     */
    public anywheresoftware.b4a.objects.collections.List _bloques = null;
    /**
     * Slot of the block whose mini menu is open.
     */
    public int _menuslot = 0;
    public main _main = null;
    public starter _starter = null;
    public utils _utils = null;
    public globals _globals = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The lifecycle code down to initializeGlobals works as in main: one processBA per
        // process, a wait for the first layout, then create and resume.
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        if (processBA == null) {
        	processBA = new BA(this.getApplicationContext(), null, null, "zalrono.mvm.block", "zalrono.mvm.block.principal");
        	processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
    	    BALayout.setDeviceScale(deviceScale);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (principal).");
				p.finish();
			}
		}
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
  
		processBA.sharedProcessBA.activityBA = null;
		
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // When this returns true the layout wait is posted here; otherwise wl is handed over and
        // not posted here.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "zalrono.mvm.block", "zalrono.mvm.block.principal");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "zalrono.mvm.block.principal", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (principal) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have opened another screen; no resume is raised for an instance that
		// is no longer current.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (principal) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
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
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
		return true;
	}   
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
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
		return principal.class;
	}
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// Back on API 18 and later is consumed and handled after this method returns; other
			// keys are handled inline.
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
			// Null or true means handled; an explicit false lets Back finish the screen.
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
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (principal) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (principal) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // With dontPause the screen stays current and unpaused; only the pause event goes out.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // Kept only when not finishing, so the next creation of this screen closes it.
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
        // Resume is posted only after the first layout; the first start gets its resume from
        // afterFirstLayout.
        if (activityBA != null) {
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
            principal current = mostCurrent;
			if (current == null || current != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (principal) Resume **");
		    if (current == mostCurrent)
                processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
		}
    }
    @Override
		protected void onActivityResult(int requestCode, int resultCode,
		    android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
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
     * Delegates by reflection to <package>.main, so every module's process globals run once under
     * main's flag even when this screen starts first; any failure is rethrown unchecked.
     */
    public static void initializeProcessGlobals() {
        try {
            Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
public anywheresoftware.b4a.keywords.Common __c = null;
public static String  _process_globals() throws Exception{
_pairsearchtimer = new Timer();
// -1: no pairing request seen yet.
_bondstate2 = -1;
bleConnected = false;
_tmrtimeout = new Timer();
return "";
}
/**
 * Raised as "globals" on each creation: fresh view wrappers, which LoadLayout binds by name, an
 * empty block list and slot 0.
 */
public static String  _globals() throws Exception{
mostCurrent._panbloques = new PanelWrapper();
mostCurrent._lblxivato = new LabelWrapper();
mostCurrent._lblpasskey = new LabelWrapper();
mostCurrent._panmenu = new PanelWrapper();
mostCurrent._lblmenutitulo = new LabelWrapper();
mostCurrent._lblmenucerrar = new LabelWrapper();
mostCurrent._bloques = new anywheresoftware.b4a.objects.collections.List();
mostCurrent._bloques.Initialize();
mostCurrent._menuslot = 0;
return "";
}
// Opens the pairing search, which the search timer ends, and shows one block per bonded lock.
public static String _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("principal",mostCurrent.activityBA);
// Opens the pairing search window for starter; _pairsearchtimer_tick closes it after 60000 ms.
mostCurrent._starter._pairingstarted = anywheresoftware.b4a.keywords.Common.True;
_pairsearchtimer.Initialize(processBA,"PairSearchTimer",60000);
_pairsearchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// A screen created again reuses the managers kept in globals, which raise no StateChanged: its blocks scan here.
if (_firsttime) { 
_crearbloques();
 }else {
_reanudarbloques();
 };
return "";
}
// Lets go of the locks when the screen goes away for good: closed, or rebuilt after a rotation.
public static String  _activity_pause(boolean _userclosed) throws Exception{
int _i = 0;
// isChangingConfigurations is true while Android rebuilds the screen, e.g. on rotation; a plain
// pause to the background keeps the blocks running.
if (_userclosed || mostCurrent.isChangingConfigurations()) { 
for (_i = 0; _i < mostCurrent._bloques.getSize(); _i++) {
((cwblock) mostCurrent._bloques.Get(_i)).stop();
}
 };
return "";
}
public static String  _pairsearchtimer_tick() throws Exception{
// One-shot: the window closes on the first tick.
_pairsearchtimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._starter._pairingstarted = anywheresoftware.b4a.keywords.Common.False;
return "";
}
// One block for each bonded device whose name starts with main.deviceNameFilter.
public static String  _crearbloques() throws Exception{
anywheresoftware.b4a.objects.Serial _serial = null;
anywheresoftware.b4a.objects.collections.Map _paired = null;
cwblock _blk = null;
String _name = "";
int _i = 0;
// Old blocks are stopped and the panel and list emptied first, so calling this again never leaves
// two blocks for one device.
for (_i = 0; _i < mostCurrent._bloques.getSize(); _i++) {
((cwblock) mostCurrent._bloques.Get(_i)).stop();
}
mostCurrent._panbloques.RemoveAllViews();
mostCurrent._bloques.Initialize();
_serial = new anywheresoftware.b4a.objects.Serial();
_serial.Initialize("Serial1");
// Bluetooth classic bonded devices as a map of name to MAC address.
_paired = _serial.GetPairedDevices();
for (_i = 0; _i < _paired.getSize(); _i++) {
_name = BA.ObjectToString(_paired.GetKeyAt(_i));
// Slots are counted among matching devices only, e.g. three bonded devices where only the first
// and third match give blocks with slots 0 and 1.
if (_name.startsWith(mostCurrent._main.deviceNameFilter)) {
_blk = new cwblock();
// Passes the screen module as callback, the MiBLockEV event prefix, the panel, the slot, the MAC
// and the name; the slot appears twice.
_blk._initialize(mostCurrent.activityBA,principal.getObject(),"MiBLockEV",mostCurrent._panbloques,mostCurrent._bloques.getSize(),BA.ObjectToString(_paired.GetValueAt(_i)),_name,mostCurrent._bloques.getSize());
mostCurrent._bloques.Add(_blk);
 };
}
return "";
}
// Rebuilds the blocks and has each scan again, after a device was bonded.
public static String  _reanudarbloques() throws Exception{
int _i = 0;
_crearbloques();
// Every block is started scanning right after the rebuild.
for (_i = 0; _i < mostCurrent._bloques.getSize(); _i++) {
((cwblock) mostCurrent._bloques.Get(_i)).startScan();
}
return "";
}
// Restarts the inactivity timeout: without a touch or a connection for that long, the app closes.
public static String  _settimeoutapp(int _milliseconds) throws Exception{
// Initialize replaces the interval, so calling again restarts the count from zero; globals holds
// 300000 ms for after a connection and 120000 ms for after a touch.
_tmrtimeout.Initialize(processBA,"TimeOutApp",_milliseconds);
_tmrtimeout.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _timeoutapp_tick() throws Exception{
// Disabled first so the close runs only once.
_tmrtimeout.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._utils._closeapp(mostCurrent.activityBA);
return "";
}
// The mini menu of a block (layout menu2); closing it resumes that block.
public static String  _mostrarmenumini(int _slot,String _titulo) throws Exception{
mostCurrent._menuslot = _slot;
// A new panel covers the whole screen on each call, so the menu blocks touches to the blocks below
// until it is removed.
mostCurrent._panmenu.Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView(mostCurrent._panmenu.getObject(),0,0,mostCurrent._activity.getWidth(),mostCurrent._activity.getHeight());
mostCurrent._panmenu.LoadLayout("menu2",mostCurrent.activityBA);
// The title is set after LoadLayout, which binds the label named in menu2 to this field.
mostCurrent._lblmenutitulo.setText(BA.ObjectToCharSequence(_titulo));
return "";
}
public static String  _lblmenucerrar_click() throws Exception{
// Removes the overlay, then switches the block at _menuslot to ON; a menu must have been opened
// through _mostrarmenumini with a valid slot first.
mostCurrent._panmenu.RemoveView();
((cwblock) mostCurrent._bloques.Get(mostCurrent._menuslot))._estadoblock("ON");
return "";
}
public static String  _mensajepairing(String _tipo,String _texto) throws Exception{
// A modal message box with _tipo as the title and _texto as the body.
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence(_texto),BA.ObjectToCharSequence(_tipo),mostCurrent.activityBA);
return "";
}
public static String  _actualizarpasskey(String _pin) throws Exception{
mostCurrent._lblpasskey.setText(BA.ObjectToCharSequence(_pin));
return "";
}
// Pairing status light: bonded green, bonding yellow, otherwise grey.
public static String  _xivato() throws Exception{
// switchObjectToInt returns the index of the matching value: BOND_BONDED gives 0, BOND_BONDING
// gives 1, any other step -1, which reaches the default.
switch (BA.switchObjectToInt(mostCurrent._starter._pairingstep,android.bluetooth.BluetoothDevice.BOND_BONDED,android.bluetooth.BluetoothDevice.BOND_BONDING)) {
case 0: {
mostCurrent._lblxivato.setColor(anywheresoftware.b4a.keywords.Common.Colors.Green);
 break; }
case 1: {
mostCurrent._lblxivato.setColor(anywheresoftware.b4a.keywords.Common.Colors.Yellow);
 break; }
default: {
mostCurrent._lblxivato.setColor(anywheresoftware.b4a.keywords.Common.Colors.Gray);
 break; }
}
;
return "";
}

    /**
     * Polls every 5 ms until the layout has a width, fixes the layout parameters to that size and
     * then runs afterFirstLayout once.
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

