/*
 * Runs as an Android service that turns incoming data callbacks into a four-slot PIN entry,
 * reporting each slot to the Principal module and in a toast. The Android lifecycle methods create
 * one shared BA runtime per process, load the service's subs, and raise the service_create,
 * service_start and service_destroy events, which reach the static underscore methods below. All
 * PIN state lives in static fields, so it outlasts any single service instance in the process.
 * _process_globals must allocate the player and the four-element digit array before service_create
 * touches them. Each _crs1_newdata call runs _pinstate, which acts on _pinstep and _pinindex.
 */
package zalrono.mvm.block;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.Arrays;

public class analizarsound  extends Service {

    /**
     * Receives broadcasts and starts this service, passing the received intent along as the
     * b4a_internal_intent extra so the start handling can recover it.
     */
    public static class analizarsound_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (analizarsound) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, analizarsound.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy; _service_start reaches the ServiceHelper through
     * it, so it must be non-null when the start event fires.
     */
    static analizarsound mostCurrent;
    public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {

        return analizarsound.class;
    }
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // The BA runtime is built only on the first create in the process; later instances reuse
        // it and only rebind processBA.service.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "zalrono.mvm.block", "zalrono.mvm.block.analizarsound");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Runs main.initializeProcessGlobals by reflection so process globals exist before
                // any event handler runs; any failure aborts creation as a RuntimeException.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Indexes this class's subs by name; handleStart later looks up service_start in this
            // table.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "zalrono.mvm.block.analizarsound", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter helper allows an immediate start, service_create is raised here;
        // otherwise the deferred runnable in onStartCommand raises it before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (analizarsound) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
        
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// Start path for the older callback; forwards to onStartCommand with zero flags and start
		// id.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If the helper cannot run the start right away, a wait-for-layout runnable raises
    	// service_create and then service_start, in that order, and then removes the wait.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            @Override
            public void run() {
                handleStart(intent);
            }}))
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				@Override
				public void run() {
					processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (analizarsound) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// a new start intent arrives.
		return android.app.Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(final android.content.Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * service_start is optional; when its sub declares a parameter, the intent is wrapped by the
     * starter helper, otherwise the event is raised with no argument.
     */
    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (analizarsound) Start **");
        Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            }
            else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
	
	@Override
	public void onDestroy() {
        // Raises service_destroy first, then clears processBA.service and mostCurrent and marks
        // the runtime paused.
        super.onDestroy();
		BA.LogInfo("** Service (analizarsound) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(android.content.Intent intent) {
		return null;
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public zalrono.mvm.block.main _main = null;
public zalrono.mvm.block.starter _starter = null;
public zalrono.mvm.block.principal _principal = null;
public zalrono.mvm.block.btpair _btpair = null;
public zalrono.mvm.block.utils _utils = null;
public zalrono.mvm.block.modoota _modoota = null;
public zalrono.mvm.block.actualizacion _actualizacion = null;
public zalrono.mvm.block.fichero _fichero = null;
public zalrono.mvm.block.tyc _termsactivity = null;
public zalrono.mvm.block.globals _globals = null;
public static MediaPlayerWrapper _player = null;
public static boolean _playing = false;
public static long _starttime = 0L;
public static double _elapsed = 0.0;
public static int _counter = 0;
public static int _state = 0;
public static String _pintext = "";
public static double _volume = 0;
public static double _pinvalue = 0;
public static String _lastpin = "";
public static String _lastinput = "";
public static boolean _pinlocked = false;
public static boolean _pinconfirmed = false;
public static int _pinstep = 0;
public static int _pinindex = 0;
public static String[] _pindigits = null;
/**
 * Needs _process_globals to have created _player and _pindigits first; sets full left and right
 * volume and empties all four PIN slots.
 */
public static String  _service_create() throws Exception{
_player.Initialize();
_player.SetVolume(1,1);
_clearpindigits();
return "";
}
/**
 * Pauses the player only if it is playing, then releases it.
 */
public static String  _service_destroy() throws Exception{
if (_player.IsPlaying()) { 
_player.Pause();};
_releaseresources();
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
// Drops the automatic foreground state the helper may have applied for this start.
mostCurrent._service.StopAutomaticForeground();
return "";
}
public static String  _crs1_logmsg(String _message) throws Exception{
return "";
}
/**
 * Ignores the samples and their length; each data callback only advances the PIN state machine.
 */
public static String  _crs1_newdata(short[] _data,int _len) throws Exception{
_pinstate();
return "";
}
/**
 * Acts only when _pinstep is 0 to 3, and each handled step ends by setting it back to -1, so
 * another step must be set before a later callback does anything.
 */
public static String  _pinstate() throws Exception{
// BA.switchObjectToInt returns the position of _pinstep in the list -1,0,1,2,3, so case 1 is step
// 0 and cases 2 to 4 are steps 1 to 3; at -1 no case matches.
String _current = "";
// pinStep 0 stores the decoded value as the next PIN digit; 1 to 3 store a placeholder instead
switch (BA.switchObjectToInt(_pinstep,-1,0,1,2,3)) {
case 1: {
// While a slot is confirmed, nothing is stored and _pinindex stays put; only the text, value and
// step below are reset.
if (_pinconfirmed==anywheresoftware.b4a.keywords.Common.False) { 
_pindigits[_pinindex] = BA.NumberToString(_pinvalue);
// Example: a value that formats as 1234 becomes 0000001234, whose last six characters give 001234;
// longer results keep only their final six characters.
String _padded = "000000"+_pindigits[_pinindex];
// keep the last six characters
_pindigits[_pinindex] = _padded.substring(_padded.length()-6);
_current = _pindigits[_pinindex];
// Slot 0 is always reported as entered and unconfirmed; later slots confirm only when the new
// value repeats an earlier slot.
switch (BA.switchObjectToInt(_pinindex,0,1,2,3)) {
case 0: {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 break; }
case 1: {
// Example: slots 123456 then 123456 confirm; 123456 then 654321 sends a dash placeholder and stays
// unconfirmed.
if ((_current).equals(_pindigits[_pinindex-1])) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.True;
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey","-----");
_showmessage("PIN: ------");
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 };
 break; }
case 2: {
// Both branches of this test apply the same rule: slot 2 is confirmed when it equals slot 1 or
// slot 0.
if ((_current).equals("------")) { 
if ((_pindigits[_pinindex]).equals(_pindigits[_pinindex-1])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-2])==false) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey","------");
_showmessage("PIN: ------");
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.True;
 };
 }else {
if ((_pindigits[_pinindex]).equals(_pindigits[_pinindex-1])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-2])==false) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey","------");
_showmessage("PIN: ------");
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.True;
 };
 };
 break; }
case 3: {
// As for slot 2, both branches match: slot 3 is confirmed when it equals any of slots 0 to 2.
if ((_current).equals("------")) { 
if ((_pindigits[_pinindex]).equals(_pindigits[_pinindex-1])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-2])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-3])==false) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey","------");
_showmessage("PIN: ------");
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.True;
 };
 }else {
if ((_pindigits[_pinindex]).equals(_pindigits[_pinindex-1])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-2])==false && (_pindigits[_pinindex]).equals(_pindigits[_pinindex-3])==false) { 
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey","------");
_showmessage("PIN: ------");
_pinconfirmed = anywheresoftware.b4a.keywords.Common.False;
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,"Principal","ActualizarPassKey",_pindigits[_pinindex]);
_showmessage("PIN: "+_pindigits[_pinindex]);
_pinconfirmed = anywheresoftware.b4a.keywords.Common.True;
 };
 };
 break; }
}
;
// The increment sits inside the unconfirmed branch, so the index never moves past a confirmed
// slot.
_pinindex = _pinindex+1;
};
// Wraps after slot 3, so a fifth stored value overwrites slot 0.
if (_pinindex>=4) { 
_pinindex = 0;};
_pintext = "";
_pinvalue = 0;
_pinstep = -1;
 break; }
case 2:
case 3:
case 4: {
// Steps 1 to 3 fill the slot with a placeholder and, like step 0, wrap _pinindex back to 0 after
// the fourth slot.
_pindigits[_pinindex] = "xxxxxx";
_pinindex = _pinindex+1;
if (_pinindex>=4) { 
_pinindex = 0;};
_pinstep = -1;
 break; }
}
;
return "";
}
/**
 * Starts from 0, so an empty or all-negative array returns 0; for example {2, 5, 1} gives 5 and
 * {-3, -1} gives 0.
 */
public static double  _maxvalue(double[] _a) throws Exception{
double _max = 0;
int _i = 0;
{
final int step3 = 1;
final int limit3 = _a.length-1;
_i = 0 ;
for (;_i <= limit3 ;_i = _i + step3 ) {
if (_a[_i] > _max) { 
_max = _a[_i];};
 }
};
return _max;
}
public static String  _releaseresources() throws Exception{
_player.Release();
return "";
}
/**
 * Assumes _pindigits holds at least four slots, as allocated in _process_globals; also rewinds
 * _pinindex to slot 0.
 */
public static String  _clearpindigits() throws Exception{
int _i = 0;
{
final int step1 = 1;
final int limit1 = 3;
_i = 0 ;
for (;_i <= limit1 ;_i = _i + step1 ) {
_pindigits[_i] = "";
 }
};
_pinindex = 0;
return "";
}
/**
 * Resets every process-wide field; _volume starts at 1 and _pinstep at -1, so the PIN state
 * machine stays idle until a step is set.
 */
public static String  _process_globals() throws Exception{
_player = new MediaPlayerWrapper();
_playing = false;
_starttime = 0L;
_elapsed = 0;
_counter = 0;
_state = 0;
_pintext = "";
_volume = 1;
_pinvalue = 0;
_lastpin = "";
_lastinput = "";
_pinlocked = false;
_pinconfirmed = false;
_pinstep = -1;
_pinindex = 0;
// Four slots, matching the four cases of the slot switch in _pinstate, filled with empty strings
// rather than left null.
_pindigits = new String[4];
Arrays.fill(_pindigits,"");
return "";
}
public static String  _showcoloredmessage(String _text,boolean _longduration) throws Exception{
CSBuilder _csb = null;
_csb = new CSBuilder();
// White text at size 40, shown on the red background passed to _showtoast.
_csb.Initialize().Color(Colors.White).Size(40).Append(BA.ObjectToCharSequence(_text)).PopAll();
_showtoast(_csb.getObject(),_longduration,Colors.Red);
return "";
}
public static String  _showmessage(String _text) throws Exception{
// Every PIN message uses the long toast duration.
_showcoloredmessage(_text,anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _showtoast(Object _text,boolean _longduration,int _color) throws Exception{
JavaObject _jo = null;
JavaObject _toast = null;
ColorDrawable _cd = null;
ConcreteViewWrapper _view = null;
_jo = new JavaObject();
// Toast.makeText needs a Context, taken here from the process BA.
_jo.InitializeContext(processBA);
int _duration = _longduration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT;
// The Toast is reached by reflection through JavaObject so its view and gravity can be changed
// before it is shown.
_toast = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(),new JavaObject().InitializeStatic("android.widget.Toast").RunMethod("makeText",new Object[]{_jo.getObject(),_text,_duration}));
_view = new ConcreteViewWrapper();
_view = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(_view, _toast.RunMethod("getView",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_cd = new ColorDrawable();
// A solid color drawable with a 20 dip corner radius replaces the default toast background.
_cd.Initialize(_color,anywheresoftware.b4a.keywords.Common.DipToCurrent(20));
_view.setBackground(_cd.getObject());
// Centers the toast horizontally at the top edge with no offset.
_toast.RunMethod("setGravity",new Object[]{Bit.Or(Gravity.CENTER_HORIZONTAL,Gravity.TOP),0,0});
_toast.RunMethod("show",(Object[])(anywheresoftware.b4a.keywords.Common.Null));
return "";
}
}
