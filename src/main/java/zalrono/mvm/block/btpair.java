/*
 * Runs as an Android service that reacts to Bluetooth pairing-request and bond-state-change
 * intents, which its receiver forwards by starting the service. onCreate builds the process-wide
 * BA once. onStartCommand then routes each start through handleStart to the service_start event,
 * which runs _service_start. That sub parses the intent extras' text form for device address,
 * pairing key and bond states, logs them to MVMTemp.txt through fichero, and updates shared flags
 * on starter and principal. Every start ends with the service stopping itself, and it stops at
 * once when starter has no pairing in progress.
 */
package zalrono.mvm.block;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.reflect.Method;

import leongcc.BtAutoPair;

public class btpair extends Service {

    public static class btpair_BR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (btpair) OnReceive **");
            Intent in = new Intent(context, btpair.class);
            // The original intent is nested as an extra only when present, so a null intent still
            // starts the service.
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver
                    (context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy; the static subs below reach the other modules'
     * fields through it.
     */
    static btpair mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return btpair.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is created once per process; later service instances reuse it and only rebind
        // processBA.service below.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "zalrono.mvm.block", "zalrono.mvm.block.btpair");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Runs main's process-globals setup reflectively; any failure is rethrown
                // unchecked, so creation aborts.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "zalrono.mvm.block.btpair", processBA, _service, Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise the
        // deferred runnable in onStartCommand raises it just before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (btpair) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }

		@Override
	public void onStart(Intent intent, int startId) {
		// Forwards with zero flags and startId, so both entry points share one path.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// When the helper returns true it runs handleStart itself; otherwise the start waits for
    	// layout, and create and start run in that order.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
    		;
    	else {
    		ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
    			public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (btpair) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
    	}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system will not recreate the service after killing it.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (btpair) Start **");
		// Looks up the sub by its lower-case name; with no service_start sub nothing runs, and a
		// sub with parameters receives the start intent wrapped by the helper.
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
        super.onDestroy();
		BA.LogInfo("** Service (btpair) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        // Clearing these prevents later code from reaching a destroyed instance.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Holds the six-digit key of the last pairing request, with 000000 meaning no key was sent.
     */
    public static String _pairingkey = "";
public static String _deviceaddress = "";
public static String _bondreason = "";
public static NotificationWrapper _notification = null;
public Common __c = null;
public zalrono.mvm.block.main _main = null;
public zalrono.mvm.block.starter _starter = null;
public zalrono.mvm.block.principal _principal = null;
public zalrono.mvm.block.utils _utils = null;
public zalrono.mvm.block.modoota _modoota = null;
public zalrono.mvm.block.actualizacion _actualizacion = null;
public zalrono.mvm.block.fichero _fichero = null;
public zalrono.mvm.block.tyc _tyc = null;
public zalrono.mvm.block.globals _globals = null;
public zalrono.mvm.block.analizarsound _analizarsound = null;

 public static String  _process_globals() throws Exception{
_pairingkey = main.decodeString(new byte[]{}, 771874);
_deviceaddress = main.decodeString(new byte[]{}, 61027);
_bondreason = "";
_notification = new NotificationWrapper();
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
String _extras = "";
int _i = 0;
int _j = 0;
int _k = 0;
int _z = 0;
String _bondstate = "";
String _pairstate = "";
String _pairedflag = "";
// Intents that arrive while no pairing was started are ignored and the service stops.
if (Common.Not(mostCurrent._starter._pairingstarted)) { 
Common.StopService(processBA,btpair.getObject());
 }else {
new BtAutoPair();
if ((_startingintent.getAction()).equals("android.bluetooth.device.action.PAIRING_REQUEST")) { 
mostCurrent._principal._pairsearchtimer.setEnabled(Common.False);
_extras = _startingintent.ExtrasToString();
// position right after the "=" that follows DEVICE
_i = _extras.indexOf("=",_extras.indexOf("DEVICE",0))+1;
// The address is the text between DEVICE= and the next comma of the extras string.
_deviceaddress = _extras.substring(_i,_extras.indexOf(",",_i));
_j = _extras.indexOf("PAIRING_KEY",_i);
// indexOf gives -1 when PAIRING_KEY is absent, so the else branch uses 000000 and clears
// processingflag.
if (_j>0) { 
_j = _extras.indexOf("=",_j)+1;
_pairingkey = _extras.substring(_j,_extras.indexOf(",",_j));
// left-pad the key to six digits
_pairingkey = "000000"+_pairingkey;
// For example, key 4821 becomes 0000004821 and ends as 004821.
_pairingkey = mostCurrent._utils._right(processBA,_pairingkey,6);
mostCurrent._starter._processingflag = Common.True;
 }else {
_pairingkey = "000000";
mostCurrent._starter._processingflag = Common.False;
 };
mostCurrent._starter._pairingaccepted = Common.True;
// With no key, bondstate2 moves from -1 to 1, and a value of 2 left by an earlier failed bond
// starts analizarsound; any real key resets bondstate2 to 0.
if ((_pairingkey).equals("000000")) { 
if (mostCurrent._principal._bondstate2==-1) { 
mostCurrent._principal._bondstate2 = 1;
 };
if (mostCurrent._principal._bondstate2==2) { 
Common.StartService(processBA,analizarsound.getObject());
 };
 }else {
mostCurrent._principal._bondstate2 = 0;
 };
mostCurrent._fichero._appendentry(processBA,"MVMTemp.txt","MAC="+_deviceaddress,"PassKey="+_pairingkey);
 };
// Each search starts from the previous match, so the extras must list PREVIOUS_BOND_STATE, DEVICE,
// BOND_STATE and REASON in that order; starting after DEVICE keeps BOND_STATE from matching inside
// PREVIOUS_BOND_STATE.
if ((_startingintent.getAction()).equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) { 
_pairedflag = BA.ObjectToString(Common.False);
mostCurrent._principal._pairsearchtimer.setEnabled(Common.False);
_extras = _startingintent.ExtrasToString();
_i = _extras.indexOf("PREVIOUS_BOND_STATE");
_i = _extras.indexOf("=",_i);
_bondstate = _extras.substring(_i+1,_extras.indexOf(",",_i));
_j = _extras.indexOf("DEVICE",_i);
_j = _extras.indexOf("=",_j);
_deviceaddress = _extras.substring(_j+1,_extras.indexOf(",",_j));
_k = _extras.indexOf("BOND_STATE",_j);
_k = _extras.indexOf("=",_k);
if (_extras.contains("REASON")) { 
_pairstate = _extras.substring(_k+1,_extras.indexOf(",",_k));
_z = _extras.indexOf("REASON",_k);
_z = _extras.indexOf("=",_z);
// REASON is read up to the closing brace, so it is the last entry; without it, BOND_STATE is the
// last one instead.
_bondreason = _extras.substring(_z+1,_extras.indexOf("}",_z));
 }else {
_pairstate = _extras.substring(_k+1,_extras.indexOf("}",_k));
 };
// Bond states follow Android's codes: 10 none, 11 bonding, 12 bonded.
mostCurrent._starter._pairingstep = (int)(Double.parseDouble(_pairstate));
if ((_bondstate).equals("10") && (_pairstate).equals("11")) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("VINCULANDO..."),Common.True);
 };
// Leaving the bonding state stops analizarsound; 11 to 10 with a positive reason is a failed bond,
// and 11 to 12 succeeded and asks starter to resume.
if ((_bondstate).equals("11")) { 
Common.StopService(processBA,analizarsound.getObject());
// _bondreason is static, so it may still hold the reason from an earlier intent when this one
// carries none.
if ((_pairstate).equals("10") && Double.parseDouble(_bondreason)>0) { 
_pairedflag = BA.ObjectToString(Common.False);
if ((_pairingkey).equals("000000")) { 
mostCurrent._principal._bondstate2 = 2;
 };
 };
if ((_pairstate).equals("12")) { 
_pairedflag = BA.ObjectToString(Common.True);
Common.CallSubNew(processBA,mostCurrent._starter.getObject(),"checkIfPairedAndResumeAllIfSo");
 };
 };
mostCurrent._fichero._appendentry(processBA,"MVMTemp.txt","MAC="+_deviceaddress,"Vinculado="+_pairedflag);
// xivato is called only while the principal activity is in the foreground.
if (Common.Not(Common.IsPaused(processBA,mostCurrent._principal.getObject()))) { 
Common.CallSubNew(processBA,mostCurrent._principal.getObject(),"xivato");
 };
 }else {
// For any other action both states are empty, so the failure check below cannot match.
_bondstate = "";
_pairstate = "";
 };
// Shows the failure message only after bondstate2 reached 2 and bonding fell back from 11 to 10:
// NoLESC when no key was sent, otherwise NoEmparejado.
if (mostCurrent._principal._bondstate2==2 && (_bondstate).equals("11") && (_pairstate).equals("10")) { 
if (Double.parseDouble(_bondreason)>0) { 
if ((_pairingkey).equals("000000")) { 
Common.CallSubNew3(processBA,mostCurrent._principal.getObject(),"MensajePairing","NoLESC","SU DISPOSITIVO NO DISPONE DEL SISTEMA DE SEGURIDAD AVANZADO LESC.\n\nDispone de una app con asistente para smartphones sin LESC en www.vendor.example\nMas información en:\nwww.vendor.example/FAQs");
 }else if((_pairedflag).equals(BA.ObjectToString(Common.False))) { 
Common.CallSubNew3(processBA,mostCurrent._principal.getObject(),"MensajePairing","NoEmparejado","No se ha podido vincular. Por favor repita todo el proceso nuevamente.");
 };
 };
 };
Common.StopService(processBA,btpair.getObject());
 };
return "";
}
}
