/*
 * Drives one row of a device list: a panel with a battery icon, a title, a status bar, a green and
 * a red button and a menu icon, bound to one Bluetooth LE device known by its MAC address.
 * _initialize stores its arguments, restores cached device details from a file, takes a manager
 * from globals or creates one, and builds the views. The manager then calls the _manager_* methods
 * as it scans, connects and delivers characteristic data. Once data arrives, a one-second timer
 * cycles status writes and reads. A button press queues a command in pendingCommand that the next
 * tick writes, and fields such as connected, stopped, the touch flags and the read flags carry
 * state between these callbacks.
 */
package zalrono.mvm.block;

import android.view.MotionEvent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.BleManager2;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.Serial;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.phone.PhoneEvents;

import java.lang.reflect.Method;
import java.util.HashMap;

public class cwblock extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Table of callable subs, shared by all instances; the first instance to initialize fills it
     * and later ones reuse it.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public PanelWrapper parentPanel = null;
    /**
     * Prefix for the events raised on eventTarget, for example eventName + "_BateriaClick".
     */
    public String eventName = "";
    public Object eventTarget = null;
    /**
     * Position of this block in the parent panel; buildLayout uses it to compute the vertical
     * offset.
     */
    public int slotIndex = 0;
    public PanelWrapper _mbase = null;
    public PanelWrapper greenPanel = null;
    public PanelWrapper redPanel = null;
    public PhoneEvents phoneEvents = null;
    public ImageViewWrapper batteryIcon = null;
    public ImageViewWrapper miniMenuIcon = null;
    public ImageViewWrapper barraAzul = null;
    public ImageViewWrapper barraNaranja = null;
    public ImageViewWrapper barraGris = null;
    public ImageViewWrapper greenAct = null;
    public ImageViewWrapper greenActLed = null;
    public ImageViewWrapper greenDes = null;
    public ImageViewWrapper greenActPressed = null;
    public ImageViewWrapper greenActLedPressed = null;
    public ImageViewWrapper redAct = null;
    public ImageViewWrapper redActLed = null;
    public ImageViewWrapper redDes = null;
    public ImageViewWrapper redActPressed = null;
    public ImageViewWrapper redActLedPressed = null;
    public LabelWrapper _lbltitulo = null;
    public String macAddress = "";
    public String extraText = "";
    public String version = "";
    /**
     * Why the link was dropped: "USUARIO" (bluetooth switched off), "MENU" (mini menu opened) or
     * "" (unexpected). _manager_disconnected rescans only when it is "".
     */
    public String disconnectReason = "";
    public String statusMessage = "";
    public String appVersionText = "";
    public String infoText = "";
    /**
     * Last read command requested; each incoming data or message value clears it.
     */
    public String currentCommand = "";
    public String phoneBatteryLevel = "";
    /**
     * Only ever disabled, in _manager_disconnected; it is never initialized or enabled in this
     * class.
     */
    public Timer connectionTimer = null;
    /**
     * One-second polling timer, created disabled; data arrival or a finished write enables it
     * while connected.
     */
    public Timer refreshTimer = null;
    public int barHeight = 0;
    /**
     * Not read or written outside _class_globals.
     */
    public int retryCount = 0;
    /**
     * Reset to 0 on connect and on a user or menu disconnect.
     */
    public int serviceIndex = 0;
    /**
     * Command for the next timer tick. "S00000" means nothing is queued; a press on an active
     * button stores "S00002" (green) or "S00004" (red).
     */
    public String pendingCommand = "";
    /**
     * Battery thresholds. When the low limit is above 100 the reported level is compared with
     * them; otherwise it is read as a percentage.
     */
    public int batteryHighLimit = 0;
    public int batteryLowLimit = 0;
    public ByteConverter byteConverter = null;
    /**
     * Set when an active button is pressed; only cleared during initialization.
     */
    public boolean redClicked = false;
    public boolean greenClicked = false;
    /**
     * Used only to list paired devices in isPaired.
     */
    public Serial serial = null;
    /**
     * May be shared with other blocks for the same MAC through globals._managers; its _eventsender
     * decides which block receives its callbacks.
     */
    public clblemanager bleManager = null;
    public MediaPlayerWrapper closeSound = null;
    public MediaPlayerWrapper openSound = null;
    public MediaPlayerWrapper closeSound2 = null;
    public MediaPlayerWrapper openSound2 = null;
    public String bleName = "";
    /**
     * Services reported on connection, walked by readServices.
     */
    public List serviceList = null;
    public boolean connected = false;
    /**
     * Position in the five-tick cycle of _tmrrefresco_tick; kept in 0..4.
     */
    public int tickCounter = 0;
    /**
     * Set by stop and cleared by startScan. While set, connection callbacks do nothing and
     * unexpected disconnects do not rescan.
     */
    public boolean stopped = false;
    /**
     * True between ACTION_DOWN and ACTION_UP on the red panel, so updateButtons leaves the pressed
     * image alone.
     */
    public boolean redTouching = false;
    public boolean greenTouching = false;
    /**
     * One flag per device value received in this connection. When all six are set, polling stops
     * asking for battery and properties.
     */
    public boolean batteryRead = false;
    public boolean manufacturerRead = false;
    public boolean modelRead = false;
    public boolean hardwareRead = false;
    public boolean firmwareRead = false;
    public boolean softwareRead = false;
    public String manufacturer = "";
    public String deviceInfo = "";
    public String title = "";
    public String deviceKey = "";
    public String lastValue = "";
    public String model = "";
    public String hardwareRevision = "";
    public String firmwareRevision = "";
    public String softwareRevision = "";
    public String rssi = "";
    public String batteryLevel = "";
    public String extraField = "";
    public String statusLabel = "";
    /**
     * Whether the link was up when the mini menu was opened; stored in ResumableSub_MiniMenu_Click
     * and not read here.
     */
    public boolean wasConnected = false;
    public String _strmvm_svc_uuid = "";
    public String _strdata_cp_uuid = "";
    public String _strdata_pc_uuid = "";
    public String _strmsg_cp_uuid = "";
    public String _strmsg_pc_uuid = "";
    public String _strinf_svc_uuid = "";
    public String _strinf_nam_uuid = "";
    public String _strinf_mod_uuid = "";
    public String _strinf_har_uuid = "";
    public String _strinf_fir_uuid = "";
    public String _strinf_sof_uuid = "";
    /**
     * Starts as the short id but is replaced in readServices by the full id the manager reported
     * for that service, so comparisons in _manager_dataavailable and the "LeerPropiedades" read
     * use the full id.
     */
    public String _strinf_svc_uuid2 = "";
    /**
     * Stored from _initialize; -1 until then.
     */
    public int itemId = 0;
    public String placeholderText = "";
    /**
     * Number of consecutive "data" events, maintained by _xivato.
     */
    public int dataCount = 0;
    public main mainModule = null;
    public starter starterModule = null;
    public principal principalModule = null;
    public btpair btpairModule = null;
    public utils utilsModule = null;
    public modoota modootaModule = null;
    public actualizacion actualizacionModule = null;
    public fichero ficheroModule = null;
    public tyc tycModule = null;
    public globals _globals = null;
    public analizarsound analizarsoundModule = null;

    /**
     * Creates the BA context once per instance. The subs table is built from this class by
     * reflection the first time and then kept in the static field. Afterwards _class_globals runs,
     * either by reflection in shell mode or through an event, and resets every field to its
     * default. This is why _initialize must set its own fields after this call.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "zalrono.mvm.block.cwblock");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", cwblock.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    // Shows the title and stores the device information under its MAC address
    public String saveDeviceInfo() throws Exception {
        // Refreshes the label from the current title before storing it.
        setTitle(title);
        String info = manufacturer + main._separator + model + main._separator + hardwareRevision
                + main._separator + firmwareRevision + main._separator + softwareRevision
                + main._separator + rssi + main._separator + batteryLevel + main._separator
                + extraField + main._separator + title;
        fichero._setentry(this.ba, main.devicesFile, macAddress, info);
        return "";
    }

    /**
     * Wraps the base panel as a generic view so callers can place or remove the whole block.
     */
    public ConcreteViewWrapper asView() throws Exception {
        return (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(),
                _mbase.getObject());
    }

    /**
     * Raised by the battery icon, whose views use the event name "Bateria". It forwards to the
     * owner as eventName + "_BateriaClick".
     */
    public String _bateria_click() throws Exception {
        Common.CallSubNew(ba, eventTarget, eventName + "_BateriaClick");
        return "";
    }

    /**
     * Walks the values of the paired-devices map, not its keys, and returns true on the first
     * value equal to mac. An empty map returns false without looping.
     */
    public boolean isPaired(String mac) throws Exception {
        Map pairedDevices = serial.GetPairedDevices();
        if (pairedDevices.getSize() > 0) {
            int last = pairedDevices.getSize() - 1;
            for (int i = 0; i <= last; i++) {
                if (mac.equals(BA.ObjectToString(pairedDevices.GetValueAt(i)))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Issues a read for each reported service except those starting with 00001800 or 00001801,
     * compared in upper case so either case matches. It only does so while connected; if the link
     * drops during the loop, the remaining services are skipped.
     */
    public String readServices() throws Exception {
        BA.IterableList list = serviceList;
        int size = list.getSize();
        for (int i = 0; i < size; i++) {
            String service = BA.ObjectToString(list.Get(i));
            // Generic access / generic attribute services are skipped
            if (!service.toUpperCase().startsWith("00001800") && !service.toUpperCase().startsWith("00001801")
                    && connected) {
                // Keeps the full id of this service so later data events and property reads can
                // match it exactly.
                if (service.toUpperCase().startsWith("0000180A")) {
                    _strinf_svc_uuid2 = service;
                    bleManager._readdata(service);
                } else {
                    bleManager._readdata(service);
                }
            }
        }
        return "";
    }

    /**
     * Default values for every field, run from innerInitialize before _initialize applies its
     * arguments. pendingCommand starts as "S00000", meaning nothing queued, and itemId starts as
     * -1.
     */
    public String _class_globals() throws Exception {
        parentPanel = new PanelWrapper();
        eventName = "";
        eventTarget = new Object();
        slotIndex = 0;
        _mbase = new PanelWrapper();
        greenPanel = new PanelWrapper();
        redPanel = new PanelWrapper();
        phoneEvents = new PhoneEvents();
        batteryIcon = new ImageViewWrapper();
        miniMenuIcon = new ImageViewWrapper();
        barraAzul = new ImageViewWrapper();
        barraNaranja = new ImageViewWrapper();
        barraGris = new ImageViewWrapper();
        greenAct = new ImageViewWrapper();
        greenActLed = new ImageViewWrapper();
        greenDes = new ImageViewWrapper();
        greenActPressed = new ImageViewWrapper();
        greenActLedPressed = new ImageViewWrapper();
        redAct = new ImageViewWrapper();
        redActLed = new ImageViewWrapper();
        redDes = new ImageViewWrapper();
        redActPressed = new ImageViewWrapper();
        redActLedPressed = new ImageViewWrapper();
        _lbltitulo = new LabelWrapper();
        macAddress = "";
        extraText = "";
        version = "";
        disconnectReason = "";
        statusMessage = "";
        appVersionText = "";
        infoText = "";
        currentCommand = "";
        phoneBatteryLevel = "";
        connectionTimer = new Timer();
        refreshTimer = new Timer();
        barHeight = 0;
        retryCount = 0;
        serviceIndex = 0;
        pendingCommand = "S00000";
        batteryHighLimit = 0;
        batteryLowLimit = 0;
        byteConverter = new ByteConverter();
        redClicked = false;
        greenClicked = false;
        serial = new Serial();
        bleManager = new clblemanager();
        closeSound = new MediaPlayerWrapper();
        openSound = new MediaPlayerWrapper();
        closeSound2 = new MediaPlayerWrapper();
        openSound2 = new MediaPlayerWrapper();
        bleName = "";
        serviceList = new List();
        connected = false;
        tickCounter = 0;
        stopped = false;
        redTouching = false;
        greenTouching = false;
        batteryRead = false;
        manufacturerRead = false;
        modelRead = false;
        hardwareRead = false;
        firmwareRead = false;
        softwareRead = false;
        manufacturer = "";
        deviceInfo = "";
        title = "";
        deviceKey = "";
        lastValue = "";
        model = "";
        hardwareRevision = "";
        firmwareRevision = "";
        softwareRevision = "";
        rssi = "";
        batteryLevel = "";
        extraField = "";
        statusLabel = "";
        wasConnected = false;
        // Service and characteristics used for status and commands: data_cp is written with
        // commands, data_pc returns the two-character status, and msg_pc returns the battery
        // value.
        _strmvm_svc_uuid = "da03aa00-aa98-46f2-a5b6-7cf00046d21f";
        _strdata_cp_uuid = "da03aa01-aa98-46f2-a5b6-7cf00046d21f";
        _strdata_pc_uuid = "da03aa02-aa98-46f2-a5b6-7cf00046d21f";
        _strmsg_cp_uuid = "da03aa03-aa98-46f2-a5b6-7cf00046d21f";
        _strmsg_pc_uuid = "da03aa04-aa98-46f2-a5b6-7cf00046d21f";
        // Short ids matched against characters 4 to 7 of each characteristic key in
        // _manager_dataavailable. equals is case-sensitive, so keys must use lowercase hex.
        _strinf_svc_uuid = "180a";
        _strinf_nam_uuid = "2a29";
        _strinf_mod_uuid = "2a24";
        _strinf_har_uuid = "2a27";
        _strinf_fir_uuid = "2a26";
        _strinf_sof_uuid = "2a28";
        _strinf_svc_uuid2 = "180a";
        itemId = -1;
        placeholderText = "---";
        dataCount = 0;
        return "";
    }

    /**
     * Sends a command such as "S00001" as UTF-8 bytes to the data characteristic, and only while
     * connected. A failed write is recorded with setLastException and not rethrown. It is reached
     * through callSub when the timer schedules it by name with CallSubDelayed2.
     */
    public String _comenzarescritura(String command) throws Exception {
        if (!Common.Not(connected)) {
            DateTime.setDateFormat("yyyy.MM.dd 'at' HH:mm:ss");
            byte[] data = byteConverter.StringToBytes(command, "UTF8");
            try {
                bleManager._writedata(_strmvm_svc_uuid, _strdata_cp_uuid, data);
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        return "";
    }

    /**
     * Starts the ResumableSub_Delay state machine. The call returns when the machine first yields
     * or finishes.
     */
    public void delay(long milliseconds, boolean enableEvents) throws Exception {
        new ResumableSub_Delay(this, milliseconds, enableEvents).resume(ba, null);
    }

    // Places the views relative to the current size of the base panel
    public String adjustLayout() throws Exception {
        float batteryRatio = (float) ((double) batteryIcon.getWidth() / batteryIcon.getHeight());
        batteryIcon.setLeft(Common.PerXToCurrent(7.7F, ba));
        batteryIcon.setWidth(Common.PerXToCurrent(5.0F, ba));
        batteryIcon.setHeight((int) ((double) batteryIcon.getWidth() / batteryRatio));
        batteryIcon.setTop((int) (_mbase.getHeight() / 2.0 - batteryIcon.getHeight() / 2.0));
        // The blue bar takes 57% of the screen width and is centred; the orange and grey bars are
        // then given the same bounds, so the three stay stacked exactly.
        float barRatio = (float) ((double) barraAzul.getWidth() / barraAzul.getHeight());
        barraAzul.setWidth(Common.PerXToCurrent(57.0F, ba));
        barraAzul.setLeft((int) (_mbase.getWidth() / 2.0 - barraAzul.getWidth() / 2.0));
        barraAzul.setHeight((int) ((double) barraAzul.getWidth() / barRatio));
        barraAzul.setTop((int) (_mbase.getHeight() / 2.0 - barraAzul.getHeight() / 2.0));
        barraNaranja.setLeft(barraAzul.getLeft());
        barraNaranja.setTop(barraAzul.getTop());
        barraNaranja.setWidth(barraAzul.getWidth());
        barraNaranja.setHeight(barraAzul.getHeight());
        barraGris.setLeft(barraAzul.getLeft());
        barraGris.setTop(barraAzul.getTop());
        barraGris.setWidth(barraAzul.getWidth());
        barraGris.setHeight(barraAzul.getHeight());
        // Adding 1 to the height keeps the divisor non-zero if the panel has no height yet. With
        // the initial 60x45 panel the ratio is 60/46.
        float greenRatio = (float) ((double) greenPanel.getWidth() / (greenPanel.getHeight() + 1));
        // Left edge of the centred bar. The green panel sits 0.4% of the screen width inside it.
        double greenLeft = (_mbase.getWidth() - barraAzul.getWidth()) / 2.0;
        greenPanel.setLeft((int) (greenLeft + Common.PerXToCurrent(0.4F, ba)));
        greenPanel.setWidth(Common.PerXToCurrent(17.0F, ba));
        greenPanel.setHeight((int) ((double) greenPanel.getWidth() / greenRatio));
        greenPanel.setTop((int) (_mbase.getHeight() / 2.0 - greenPanel.getHeight() / 2.0));
        greenPanel.BringToFront();
        // Stretches every image inside the panel to fill it, so the button states keep overlapping
        // exactly.
        BA.IterableList greenViews = greenPanel.GetAllViewsRecursive();
        int greenCount = greenViews.getSize();
        for (int i = 0; i < greenCount; i++) {
            ConcreteViewWrapper view = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(),
                    greenViews.Get(i));
            view.setLeft(0);
            view.setTop(0);
            view.setWidth(greenPanel.getWidth());
            view.setHeight(greenPanel.getHeight());
        }
        float redRatio = (float) ((double) redPanel.getWidth() / (redPanel.getHeight() + 1));
        redPanel.setWidth(Common.PerXToCurrent(17.0F, ba));
        // Mirrors the green panel: the right edge of the bar, minus the panel width, minus the
        // same 0.4% inset.
        double redLeft = _mbase.getWidth() - (_mbase.getWidth() - barraAzul.getWidth()) / 2.0
                - redPanel.getWidth();
        redPanel.setLeft((int) (redLeft - Common.PerXToCurrent(0.4F, ba)));
        redPanel.setHeight((int) ((double) redPanel.getWidth() / redRatio));
        redPanel.setTop((int) (_mbase.getHeight() / 2.0 - redPanel.getHeight() / 2.0));
        redPanel.BringToFront();
        BA.IterableList redViews = redPanel.GetAllViewsRecursive();
        int redCount = redViews.getSize();
        for (int i = 0; i < redCount; i++) {
            ConcreteViewWrapper view = (ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(),
                    redViews.Get(i));
            view.setLeft(0);
            view.setTop(0);
            view.setWidth(redPanel.getWidth());
            view.setHeight(redPanel.getHeight());
        }
        // The title keeps its ratio at 22% of the width and is centred horizontally and
        // vertically.
        float titleRatio = (float) ((double) _lbltitulo.getWidth() / _lbltitulo.getHeight());
        _lbltitulo.setWidth(Common.PerXToCurrent(22.0F, ba));
        _lbltitulo.setLeft((int) ((_mbase.getWidth() - _lbltitulo.getWidth()) / 2.0));
        _lbltitulo.setHeight((int) ((double) _lbltitulo.getWidth() / titleRatio));
        _lbltitulo.setTop((int) (_mbase.getHeight() / 2.0 - _lbltitulo.getHeight() / 2.0));
        _lbltitulo.setGravity(Gravity.CENTER);
        // Minimum and start size are both 12, so fitTextSize only sets size 12 and never shrinks
        // it.
        fitTextSize(_lbltitulo, _lbltitulo.getText(), 12.0F, 12.0F);
        float menuRatio = (float) ((double) miniMenuIcon.getWidth() / miniMenuIcon.getHeight());
        miniMenuIcon.setLeft(Common.PerXToCurrent(85.0F, ba));
        miniMenuIcon.setWidth(Common.PerXToCurrent(8.9F, ba));
        miniMenuIcon.setHeight((int) ((double) miniMenuIcon.getWidth() / menuRatio));
        miniMenuIcon.setTop((int) (_mbase.getHeight() / 2.0 - miniMenuIcon.getHeight() / 2.0));
        return "";
    }

    /**
     * Forces state to "OFF" when the manager last reported power off or reports that bluetooth is
     * unsupported. "ON" clears the disconnect reason and starts a scan; "OFF" marks the reason
     * "USUARIO" so the disconnect that follows does not rescan. Any other value changes nothing.
     * It is reached directly or by name through callSub, as _manager_statechanged does.
     */
    public String _estadoblock(String state) throws Exception {
        if (bleManager._laststatecode != BleManager2.STATE_POWERED_OFF) {
            if (bleManager._manager.getState() == BleManager2.STATE_UNSUPPORTED) {
                state = "OFF";
            }
        } else {
            state = "OFF";
        }
        if (state.equals("ON")) {
            disconnectReason = "";
            bleManager._scanifready(Common.Null);
            _xivato("scanning");
        }
        if (state.equals("OFF")) {
            disconnectReason = "USUARIO";
            bleManager._stopscan();
            bleManager._disconnect();
            _xivato("disconnected");
        }
        return "";
    }

    public int getBarHeight() throws Exception {
        return barHeight;
    }

    public PanelWrapper getBase() throws Exception {
        return _mbase;
    }

    public int getBatteryHighLimit() throws Exception {
        return batteryHighLimit;
    }

    public int getBatteryLowLimit() throws Exception {
        return batteryLowLimit;
    }

    /**
     * An empty title reads back as the same placeholder that setTitle displays, while the field
     * itself stays empty.
     */
    public String getTitle() throws Exception {
        return title.length() > 0 ? title : "(Sin nombre)";
    }

    public int getTitleColor() throws Exception {
        return _lbltitulo.getTextColor();
    }

    public String getMac() throws Exception {
        return macAddress;
    }

    public String getExtraText() throws Exception {
        return extraText;
    }

    public int getTitleSize() throws Exception {
        return (int) _lbltitulo.getTextSize();
    }

    public int getIndex() throws Exception {
        return slotIndex;
    }

    public String getVersion() throws Exception {
        return version;
    }

    /**
     * Order matters. innerInitialize first resets all fields. loadDeviceInfo must read the file
     * before buildLayout so that the stored title is shown. The views must be initialized before
     * buildLayout adds them to the base. The event names given here ("MiniMenu", "Bateria",
     * "tmrRefresco", "panVerde", "panRojo", "SmartPhoneInfo", "Manager") select the handler
     * methods below.
     */
    public String _initialize(BA ba, Object target, String eventName, PanelWrapper parent, int index, String mac,
            String bleName, int id) throws Exception {
        innerInitialize(ba);
        this.eventName = eventName;
        this.eventTarget = target;
        this.parentPanel = parent;
        this.slotIndex = index;
        this.itemId = id;
        this.macAddress = mac;
        this.extraText = "";
        // Fixed block version and default battery thresholds; with 3350 and 3150 the midpoint used
        // by updateBatteryIcon is 3250.
        this.version = "1.0";
        this.batteryHighLimit = 3350;
        this.batteryLowLimit = 3150;
        this.bleName = bleName;
        loadDeviceInfo();
        _mbase.Initialize(this.ba, "mBase");
        barraGris.Initialize(this.ba, "");
        barraAzul.Initialize(this.ba, "");
        barraNaranja.Initialize(this.ba, "");
        greenAct.Initialize(this.ba, "");
        greenActLed.Initialize(this.ba, "");
        greenDes.Initialize(this.ba, "");
        greenActPressed.Initialize(this.ba, "");
        greenActLedPressed.Initialize(this.ba, "");
        redAct.Initialize(this.ba, "");
        redActLed.Initialize(this.ba, "");
        redDes.Initialize(this.ba, "");
        redActPressed.Initialize(this.ba, "");
        redActLedPressed.Initialize(this.ba, "");
        // Pressed images start hidden; buildLayout later sets the visibility of all ten button
        // images again.
        greenActPressed.setVisible(false);
        redActPressed.setVisible(false);
        _lbltitulo.Initialize(this.ba, "");
        miniMenuIcon.Initialize(this.ba, "MiniMenu");
        batteryIcon.Initialize(this.ba, "Bateria");
        // One tick per second, left off until a data event or a finished write turns it on.
        refreshTimer.Initialize(this.ba, "tmrRefresco", 1000L);
        refreshTimer.setEnabled(false);
        greenPanel.Initialize(this.ba, "panVerde");
        redPanel.Initialize(this.ba, "panRojo");
        // Reuse the manager already created for this device, if any
        if (globals.hasManager(this.ba, macAddress)) {
            bleManager = globals.getManager(this.ba, mac);
            bleManager._eventsender = this;
        } else {
            bleManager._initialize(this.ba, this, "Manager", macAddress, this.bleName);
            globals._managers.Put(macAddress, bleManager);
        }
        serial.Initialize("Serial1");
        phoneEvents.Initialize(this.ba, "SmartPhoneInfo");
        openSound.Initialize();
        closeSound.Initialize();
        openSound2.Initialize();
        closeSound2.Initialize();
        openSound.setLooping(false);
        closeSound.setLooping(false);
        openSound2.setLooping(false);
        closeSound2.setLooping(false);
        appVersionText = main.appName + " " + this.version;
        redClicked = false;
        greenClicked = false;
        buildLayout();
        return "";
    }

    // Updates the green and red buttons from the status character sent by the device
    public String updateButtons(String status) throws Exception {
        String code = status.substring(0, 1);
        if (code.equals("A")) {
            if (Common.Not(greenTouching)) {
                greenAct.setVisible(false);
                greenActLed.setVisible(true);
                greenActLed.BringToFront();
            }
            if (Common.Not(redTouching)) {
                redAct.setVisible(true);
                redActLed.setVisible(false);
                redAct.BringToFront();
            }
        }
        if (code.equals("C")) {
            if (Common.Not(greenTouching)) {
                greenAct.setVisible(true);
                greenActLed.setVisible(false);
                greenAct.BringToFront();
            }
            if (Common.Not(redTouching)) {
                redAct.setVisible(false);
                redActLed.setVisible(true);
                redActLed.BringToFront();
            }
        }
        if (code.equals("N")) {
            if (Common.Not(greenTouching)) {
                greenAct.setVisible(true);
                greenActLed.setVisible(false);
                greenAct.BringToFront();
            }
            if (Common.Not(redTouching)) {
                redAct.setVisible(true);
                redActLed.setVisible(false);
                redAct.BringToFront();
            }
        }
        if (code.equals("E")) {
            if (Common.Not(greenTouching)) {
                greenAct.setVisible(false);
                greenActLed.setVisible(true);
                greenActLed.BringToFront();
            }
            if (Common.Not(redTouching)) {
                redAct.setVisible(false);
                redActLed.setVisible(true);
                redActLed.BringToFront();
            }
        }
        return "";
    }

    // Reads the stored information of this device, if the file has an entry for its MAC address
    public String loadDeviceInfo() throws Exception {
        // Cleared first so that, when no entry matches, the block keeps the defaults set by
        // _class_globals.
        deviceKey = "";
        String value = "";
        Map entries = new Map();
        entries.Initialize();
        // Without the file the empty map gives no keys and nothing is loaded.
        if (File.Exists(main._internaldir, main.devicesFile)) {
            entries = fichero._loadentries(this.ba, main.devicesFile);
        }
        BA.IterableList keys = entries.Keys();
        int size = keys.getSize();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            String key = BA.ObjectToString(keys.Get(i));
            if (key.equals(macAddress)) {
                deviceKey = key;
                value = BA.ObjectToString(entries.Get(key));
                found = true;
                break;
            }
        }
        if (found) {
            // Each entry must hold nine fields in the order written by saveDeviceInfo. Adding 3 to
            // skip a separator assumes main._separator is exactly three characters long. If a
            // separator is missing, indexOf returns -1 and substring throws.
            int end = value.indexOf(main._separator, 0);
            manufacturer = value.substring(0, end);
            int start = end + 3;
            end = value.indexOf(main._separator, start);
            model = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            hardwareRevision = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            firmwareRevision = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            softwareRevision = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            rssi = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            batteryLevel = value.substring(start, end);
            start = end + 3;
            end = value.indexOf(main._separator, start);
            extraField = value.substring(start, end);
            start = end + 3;
            title = value.substring(start);
        }
        return "";
    }

    /**
     * Called by the manager once the link is up. It stops scanning and hides the progress dialog.
     * Unless stop was called, it clears five of the information flags (batteryRead is cleared in
     * _manager_devicefound instead), shows the connected look, marks the connection in principal,
     * restarts the app timeout, and begins reading the reported services.
     */
    public String _manager_connected(List services) throws Exception {
        bleManager._stopscan();
        Common.ProgressDialogHide();
        if (!stopped) {
            manufacturerRead = false;
            modelRead = false;
            hardwareRead = false;
            firmwareRead = false;
            softwareRead = false;
            _xivato("Connected");
            setConnectionState("ON");
            principal.bleConnected = true;
            Common.CallSubNew2(this.ba, principal.getObject(), "SetTimeOutApp", globals.getConnectedTimeout(this.ba));
            serviceList = services;
            serviceIndex = 0;
            connected = true;
            readServices();
        }
        return "";
    }

    /**
     * Handles one batch of characteristic values for serviceId. Any exception, such as a
     * non-numeric battery value or a short string, is recorded and not propagated.
     */
    public String _manager_dataavailable(String serviceId, Map characteristics) throws Exception {
        // Captured before processing, so the file write below runs only in the call where the last
        // missing flag becomes true.
        boolean infoIncomplete = true;
        byteConverter = new ByteConverter();
        if (batteryRead && manufacturerRead && modelRead && hardwareRead && firmwareRead && softwareRead) {
            infoIncomplete = false;
        }
        _xivato("data");
        try {
            if (characteristics != null) {
                BA.IterableList keys = characteristics.Keys();
                int size = keys.getSize();
                for (int i = 0; i < size; i++) {
                    String key = BA.ObjectToString(keys.Get(i));
                    if (key.equals(_strdata_pc_uuid)) {
                        currentCommand = "";
                        byte[] data = (byte[]) characteristics.Get(_strdata_pc_uuid);
                        byteConverter.HexFromBytes(data);
                        // A status is exactly two UTF-8 characters. If the second is not "N", the
                        // bar switches to the orange look first, and updateButtons then sets the
                        // buttons from the first. For example, "AN" lights only the green LED and
                        // leaves the blue bar.
                        if (data.length == 2) {
                            String status = byteConverter.StringFromBytes(data, "UTF8");
                            if (!utils._right(this.ba, status, 1).equals("N")) {
                                setConnectionState("AVERIA");
                            }
                            updateButtons(status);
                        }
                    }
                    if (key.equals(_strmsg_pc_uuid)) {
                        currentCommand = "";
                        byte[] data = (byte[]) characteristics.Get(_strmsg_pc_uuid);
                        byteConverter.HexFromBytes(data);
                        // The battery value is taken only the first time in each connection; later
                        // messages of four or more bytes only keep the flag set.
                        if (data.length >= 4) {
                            if (!batteryRead) {
                                batteryLevel = byteConverter.StringFromBytes(data, "UTF8");
                                updateBatteryIcon((int) Double.parseDouble(batteryLevel));
                            }
                            batteryRead = true;
                        }
                    }
                    // The comparison uses _strinf_svc_uuid2, which readServices replaces
                    // with the full service UUID the manager reported. The short default "180a"
                    // would not match a full 128-bit service id.
                    if (serviceId.equals(_strinf_svc_uuid2)) {
                        byte[] data = (byte[]) characteristics.Get(key);
                        byteConverter.HexFromBytes(data);
                        // Characters 4 to 7 of a full key, for example "2a29" from
                        // "00002a29-0000-...", are compared with the short ids set in
                        // _class_globals.
                        String shortId = key.substring(4, 8);
                        if (shortId.equals(_strinf_nam_uuid)) {
                            manufacturer = byteConverter.StringFromBytes(data, "UTF8");
                            manufacturerRead = true;
                        }
                        if (shortId.equals(_strinf_mod_uuid)) {
                            modelRead = true;
                            model = byteConverter.StringFromBytes(data, "UTF8");
                        }
                        if (shortId.equals(_strinf_har_uuid)) {
                            hardwareRead = true;
                            hardwareRevision = byteConverter.StringFromBytes(data, "UTF8");
                        }
                        if (shortId.equals(_strinf_fir_uuid)) {
                            firmwareRead = true;
                            firmwareRevision = byteConverter.StringFromBytes(data, "UTF8");
                            // Keeps the text from index 7 onwards; a value shorter than seven
                            // characters throws and lands in the catch below.
                            firmwareRevision = firmwareRevision.substring(7, firmwareRevision.length());
                        }
                        if (shortId.equals(_strinf_sof_uuid)) {
                            softwareRead = true;
                            softwareRevision = byteConverter.StringFromBytes(data, "UTF8");
                        }
                    }
                }
            }
            // Stored once, when the last missing value has just arrived
            if (infoIncomplete && batteryRead && manufacturerRead && modelRead && hardwareRead && firmwareRead
                    && softwareRead) {
                // Same nine-field layout as saveDeviceInfo, so loadDeviceInfo can parse either
                // writer's output.
                String info = manufacturer + main._separator + model + main._separator + hardwareRevision
                        + main._separator + firmwareRevision + main._separator + softwareRevision
                        + main._separator + rssi + main._separator + batteryLevel + main._separator
                        + extraField + main._separator + title;
                fichero._setentry(this.ba, main.devicesFile, macAddress, info);
            }
            // Polling starts, or restarts, only after data has arrived on a live connection.
            if (connected) {
                refreshTimer.setEnabled(true);
            }
        } catch (Exception e) {
            this.ba.setLastException(e);
        }
        return "";
    }

    /**
     * Ignores advertisements from any other MAC. For its own device it logs once for each non-null
     * advertising entry. If the name is non-empty and starts with "MVM", it stops scanning, resets
     * the battery flag, connects, and records the signal strength and name. A connection failure
     * is recorded and not propagated.
     */
    public String _manager_devicefound(String name, String mac, Map advertisingData, double signal) throws Exception {
        if (mac.equals(macAddress)) {
            BA.IterableList keys = advertisingData.Keys();
            int size = keys.getSize();
            for (int i = 0; i < size; i++) {
                byte[] data = (byte[]) advertisingData.Get((int) BA.ObjectToNumber(keys.Get(i)));
                if (data != null) {
                    _xivato("Found");
                }
            }
            if (name != null && name.length() != 0) {
                // A connection is attempted only for a non-empty name (the advertised one, else the
                // device's own) starting with "MVM".
                if (name.startsWith("MVM")) {
                    try {
                        currentCommand = "";
                        batteryRead = false;
                        deviceKey = macAddress;
                        bleManager._stopscan();
                        bleManager._connectwithflag(macAddress, false);
                        rssi = BA.NumberToString(signal);
                        bleName = name;
                    } catch (Exception e) {
                        ba.setLastException(e);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Unpacks a list laid out as name, MAC, advertising map and signal, in that order, and
     * forwards it to _manager_devicefound.
     */
    public String _manager_devicefound2(List values) throws Exception {
        String name = BA.ObjectToString(values.Get(0));
        String mac = BA.ObjectToString(values.Get(1));
        _manager_devicefound(name, mac,
                (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), values.Get(2)),
                BA.ObjectToNumber(values.Get(3)));
        return "";
    }

    /**
     * Stops polling and shows the disconnected look. After a user or menu disconnect it also
     * clears the command state. With an empty reason it treats the loss as unexpected and rescans
     * unless stopped. Any other reason does nothing more.
     */
    public String _manager_disconnected() throws Exception {
        _xivato("Disconnected");
        connected = false;
        refreshTimer.setEnabled(false);
        setConnectionState("OFF");
        switch (BA.switchObjectToInt(disconnectReason, "USUARIO", "MENU", "")) {
            case 0:
            case 1:
                currentCommand = "";
                serviceIndex = 0;
                connectionTimer.setEnabled(false);
                break;
            case 2:
                // Unexpected disconnection: scan again unless stopped
                if (Common.Not(stopped)) {
                    bleManager._scanifready(Common.Null);
                    _xivato("Scanning");
                }
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Marks the link down for every state change. On power-on it schedules EstadoBlock("ON") by
     * name, which runs through callSub after the current event, reaches _estadoblock and starts a
     * scan.
     */
    public String _manager_statechanged(int state) throws Exception {
        switch (BA.switchObjectToInt(state, BleManager2.STATE_POWERED_OFF, BleManager2.STATE_POWERED_ON,
                BleManager2.STATE_UNSUPPORTED)) {
            case 0:
                _xivato("PowerOFF");
                break;
            case 1:
                _xivato("PowerON");
                break;
            default:
                break;
        }
        connected = false;
        if (state == BleManager2.STATE_POWERED_ON) {
            Common.CallSubDelayed2(ba, this, "EstadoBlock", "ON");
        }
        return "";
    }

    /**
     * A finished write restarts polling while connected, whatever the write status was.
     */
    public String _manager_writecomplete(String characteristic, int status) throws Exception {
        DateTime.setDateFormat("yyyy.MM.dd 'at' HH:mm:ss");
        if (connected) {
            refreshTimer.setEnabled(true);
        }
        return "";
    }

    public void _minimenu_click() throws Exception {
        new ResumableSub_MiniMenu_Click(this).resume(ba, null);
    }

    /**
     * On ACTION_DOWN the visible image decides the action. If the plain active image is shown, the
     * handler plays the close sound for sound mode 1 or 2, shows the pressed image and queues
     * "S00004" for the next timer tick. If the LED image is shown, it shows its pressed form
     * without queuing a command. The first branch hides the LED image, so at most one branch runs.
     * ACTION_UP puts back the unpressed image.
     */
    public String _panrojo_touch(int action, float x, float y) throws Exception {
        // A press also restarts the app timeout in principal.
        if (action == MotionEvent.ACTION_DOWN) {
            Common.CallSubNew2(this.ba, principal.getObject(), "SetTimeOutApp", globals.getTouchTimeout(this.ba));
            if (redAct.getVisible()) {
                redClicked = true;
                if (globals.getSoundMode(this.ba) == 1) {
                    closeSound.Play();
                }
                if (globals.getSoundMode(this.ba) == 2) {
                    closeSound2.Play();
                }
                redAct.setVisible(false);
                redActPressed.setVisible(true);
                redActLed.setVisible(false);
                redActLedPressed.setVisible(false);
                redDes.setVisible(false);
                pendingCommand = "S00004";
            }
            if (redActLed.getVisible()) {
                if (globals.getSoundMode(this.ba) == 1) {
                    closeSound.Play();
                }
                if (globals.getSoundMode(this.ba) == 2) {
                    closeSound2.Play();
                }
                redActLed.setVisible(false);
                redActLedPressed.setVisible(true);
                redAct.setVisible(false);
                redActPressed.setVisible(false);
                redDes.setVisible(false);
            }
            redTouching = true;
        }
        if (action == MotionEvent.ACTION_UP) {
            redTouching = false;
            if (redActPressed.getVisible()) {
                redAct.setVisible(true);
                redActPressed.setVisible(false);
                redActLed.setVisible(false);
                redActLedPressed.setVisible(false);
                redDes.setVisible(false);
            }
            if (redActLedPressed.getVisible()) {
                redActLed.setVisible(true);
                redActLedPressed.setVisible(false);
                redAct.setVisible(true);
                redActPressed.setVisible(false);
                redDes.setVisible(false);
            }
        }
        return "";
    }

    /**
     * Same press and release cycle as the red panel. The green panel uses the open sounds and
     * queues "S00002".
     */
    public String _panverde_touch(int action, float x, float y) throws Exception {
        if (action == MotionEvent.ACTION_DOWN) {
            Common.CallSubNew2(this.ba, principal.getObject(), "SetTimeOutApp", globals.getTouchTimeout(this.ba));
            if (greenAct.getVisible()) {
                greenClicked = true;
                if (globals.getSoundMode(this.ba) == 1) {
                    openSound.Play();
                }
                if (globals.getSoundMode(this.ba) == 2) {
                    openSound2.Play();
                }
                greenAct.setVisible(false);
                greenActPressed.setVisible(true);
                greenActLed.setVisible(false);
                greenActLedPressed.setVisible(false);
                greenDes.setVisible(false);
                pendingCommand = "S00002";
            }
            if (greenActLed.getVisible()) {
                if (globals.getSoundMode(this.ba) == 1) {
                    openSound.Play();
                }
                if (globals.getSoundMode(this.ba) == 2) {
                    openSound2.Play();
                }
                greenActLed.setVisible(false);
                greenActLedPressed.setVisible(true);
                greenAct.setVisible(false);
                greenActPressed.setVisible(false);
                greenDes.setVisible(false);
            }
            greenTouching = true;
        }
        if (action == MotionEvent.ACTION_UP) {
            greenTouching = false;
            if (greenActPressed.getVisible()) {
                greenAct.setVisible(true);
                greenActPressed.setVisible(false);
                greenActLed.setVisible(false);
                greenActLedPressed.setVisible(false);
                greenDes.setVisible(false);
            }
            if (greenActLedPressed.getVisible()) {
                greenActLed.setVisible(true);
                greenActLedPressed.setVisible(false);
                greenAct.setVisible(true);
                greenActPressed.setVisible(false);
                greenDes.setVisible(false);
            }
        }
        return "";
    }

    /**
     * Marks the block stopped so the connection callbacks ignore later events, halts polling and
     * releases the link. It leaves disconnectReason unchanged, so the disconnect handler does not
     * rescan because stopped is set.
     */
    public String stop() throws Exception {
        stopped = true;
        refreshTimer.setEnabled(false);
        connected = false;
        bleManager._disconnect();
        bleManager._stopscan();
        return "";
    }

    /**
     * Maps a read name to a manager read, and only while connected. "LeerFC" reads the status
     * characteristic, "LeerBateria" reads the whole command service, and "LeerPropiedades" reads
     * the information service stored in _strinf_svc_uuid2. Unknown names do nothing, and read
     * failures are recorded, not thrown.
     */
    public String readCommand(String command) throws Exception {
        if (!Common.Not(connected)) {
            currentCommand = command;
            try {
                switch (BA.switchObjectToInt(currentCommand, "LeerFC", "LeerBateria", "LeerPropiedades")) {
                    case 0:
                        bleManager._readdata2(_strmvm_svc_uuid, _strdata_pc_uuid);
                        break;
                    case 1:
                        bleManager._readdata(_strmvm_svc_uuid);
                        break;
                    case 2:
                        bleManager._readdata(_strinf_svc_uuid2);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        return "";
    }

    // Values above 100 are compared with the low/high limits, otherwise treated as a percentage
    public String updateBatteryIcon(int level) throws Exception {
        int middle = (int) ((batteryHighLimit - batteryLowLimit) / 2.0 + batteryLowLimit);
        if (level == 0) {
            batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_des.png").getObject());
        } else if (batteryLowLimit > 100) {
            if (level <= batteryLowLimit) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_rojo.png").getObject());
            }
            if (level > batteryLowLimit && level <= middle) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_naranja.png").getObject());
            }
            if (level > middle && level <= batteryHighLimit) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_amarillo.png").getObject());
            }
            if (level > batteryHighLimit) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_verde.png").getObject());
            }
        } else {
            if (level <= 25) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_rojo.png").getObject());
            }
            if (level > 25 && level <= 50) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_naranja.png").getObject());
            }
            if (level > 50 && level <= 75) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_amarillo.png").getObject());
            }
            if (level > 75) {
                batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_verde.png").getObject());
            }
        }
        return "";
    }

    /**
     * Clears stopped so callbacks act again, then asks the manager to scan.
     */
    public String startScan() throws Exception {
        stopped = false;
        bleManager._scanifready(Common.Null);
        _xivato("scanning");
        return "";
    }

    public String setBarHeight(int value) throws Exception {
        barHeight = value;
        return "";
    }

    public String setBatteryHighLimit(int value) throws Exception {
        batteryHighLimit = value;
        return "";
    }

    public String setBatteryLowLimit(int value) throws Exception {
        batteryLowLimit = value;
        return "";
    }

    /**
     * Texts of up to ten characters stay on one line and longer ones may wrap. An empty text shows
     * "(Sin nombre)" but title is stored as empty.
     */
    public String setTitle(String text) throws Exception {
        title = text;
        _lbltitulo.setSingleLine(text.length() <= 10);
        if (text.length() > 0) {
            _lbltitulo.setText(BA.ObjectToCharSequence(text));
        } else {
            _lbltitulo.setText(BA.ObjectToCharSequence("(Sin nombre)"));
        }
        _lbltitulo.setGravity(Gravity.CENTER);
        _lbltitulo.Invalidate();
        return "";
    }

    public String setTitleColor(int color) throws Exception {
        _lbltitulo.setTextColor(color);
        return "";
    }

    // Reduces the text size until the text fits the label height or the minimum size is reached
    public String fitTextSize(LabelWrapper label, String text, float size, float minSize) throws Exception {
        StringUtils stringUtils = new StringUtils();
        label.setTextSize(size);
        int textHeight = stringUtils.MeasureMultilineTextHeight(label.getObject(), BA.ObjectToCharSequence(text));
        while (textHeight > label.getHeight() - 30 && size > minSize) {
            size -= 1.0F;
            label.setTextSize(size);
            textHeight = stringUtils.MeasureMultilineTextHeight(label.getObject(), BA.ObjectToCharSequence(text));
        }
        return "";
    }

    /**
     * Rebuilds the whole row. It clears the base, adds it to the parent panel, adds the child
     * views at fixed sizes, loads the images and sounds, shows the disabled look, and then calls
     * adjustLayout to scale everything from those sizes. It finishes with the disabled battery
     * icon.
     */
    public String buildLayout() throws Exception {
        float widthPx = Common.PerXToCurrent(100.0F, ba);
        float parentHeight = parentPanel.getHeight();
        if (Common.Not(_mbase.IsInitialized())) {
            _mbase.Initialize(ba, "");
        }
        _mbase.RemoveAllViews();
        greenPanel.setVisible(true);
        redPanel.setVisible(true);
        _mbase.setElevation(Common.DipToCurrent(3));
        // The row spans the screen width minus 12 dip and is a quarter of the screen width tall.
        _mbase.setWidth((int) (widthPx - Common.DipToCurrent(12)));
        _mbase.setHeight((int) (widthPx / 4.0));
        // Each block is placed below the previous ones according to its slot index
        int top = (int) ((slotIndex + 1) * Common.DipToCurrent(12) + slotIndex * (widthPx / 4.0));
        parentPanel.AddView(_mbase.getObject(), Common.DipToCurrent(6), top,
                (int) (widthPx - Common.DipToCurrent(12)), (int) (widthPx / 4.0));
        ColorDrawable border = new ColorDrawable();
        border.Initialize2(Colors.White, Common.DipToCurrent(2), Common.DipToCurrent(1), Colors.RGB(200, 200, 200));
        _mbase.setBackground(border.getObject());
        // These sizes fix each view's aspect ratio, which adjustLayout keeps while rescaling.
        _mbase.AddView(batteryIcon.getObject(), 28, 14, 18, 32);
        _mbase.AddView(miniMenuIcon.getObject(), 318, 14, 32, 32);
        _mbase.AddView(greenPanel.getObject(), 80, 7, 60, 45);
        _mbase.AddView(redPanel.getObject(), 222, 7, 60, 45);
        // All five button states share the same bounds; visibility alone chooses which one is
        // seen.
        greenPanel.AddView(greenAct.getObject(), 0, 0, 60, 46);
        greenPanel.AddView(greenActLed.getObject(), 0, 0, 60, 46);
        greenPanel.AddView(greenDes.getObject(), 0, 0, 60, 46);
        greenPanel.AddView(greenActPressed.getObject(), 0, 0, 60, 46);
        greenPanel.AddView(greenActLedPressed.getObject(), 0, 0, 60, 46);
        redPanel.AddView(redAct.getObject(), 0, 0, 60, 46);
        redPanel.AddView(redActLed.getObject(), 0, 0, 60, 46);
        redPanel.AddView(redDes.getObject(), 0, 0, 60, 46);
        redPanel.AddView(redActPressed.getObject(), 0, 0, 60, 46);
        redPanel.AddView(redActLedPressed.getObject(), 0, 0, 60, 46);
        // The three bars overlap exactly; visibility chooses the colour.
        _mbase.AddView(barraAzul.getObject(), 76, 5, 208, 50);
        _mbase.AddView(barraNaranja.getObject(), 76, 5, 208, 50);
        _mbase.AddView(barraGris.getObject(), 76, 5, 208, 50);
        _mbase.AddView(_lbltitulo.getObject(), 140, 7, 80, 46);
        _mbase.setEnabled(true);
        redPanel.setEnabled(true);
        greenPanel.setEnabled(true);
        batteryIcon.setGravity(Gravity.FILL);
        batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_des.png").getObject());
        greenAct.setGravity(Gravity.FILL);
        greenAct.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_verde_act.png").getObject());
        greenActLed.setGravity(Gravity.FILL);
        greenActLed.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_verde_act_led.png").getObject());
        greenDes.setGravity(Gravity.FILL);
        greenDes.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_verde_des.png").getObject());
        greenActPressed.setGravity(Gravity.FILL);
        greenActPressed.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_verde_act_pulsado.png").getObject());
        greenActLedPressed.setGravity(Gravity.FILL);
        greenActLedPressed.setBitmap(
                Common.LoadBitmap(File.getDirAssets(), "boton_verde_act_led_pulsado.png").getObject());
        redAct.setGravity(Gravity.FILL);
        redAct.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_rojo_act.png").getObject());
        redActLed.setGravity(Gravity.FILL);
        redActLed.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_rojo_act_led.png").getObject());
        redDes.setGravity(Gravity.FILL);
        redDes.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_rojo_des.png").getObject());
        redActPressed.setGravity(Gravity.FILL);
        redActPressed.setBitmap(Common.LoadBitmap(File.getDirAssets(), "boton_rojo_act_pulsado.png").getObject());
        redActLedPressed.setGravity(Gravity.FILL);
        redActLedPressed.setBitmap(
                Common.LoadBitmap(File.getDirAssets(), "boton_rojo_act_led_pulsado.png").getObject());
        miniMenuIcon.setGravity(Gravity.FILL);
        miniMenuIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "minimenu14_.png").getObject());
        barraAzul.setGravity(Gravity.FILL);
        barraAzul.setBitmap(Common.LoadBitmap(File.getDirAssets(), "barra_azul.png").getObject());
        barraNaranja.setGravity(Gravity.FILL);
        barraNaranja.setBitmap(Common.LoadBitmap(File.getDirAssets(), "barra_naranja.png").getObject());
        barraGris.setGravity(Gravity.FILL);
        barraGris.setBitmap(Common.LoadBitmap(File.getDirAssets(), "barra_gris.png").getObject());
        closeSound.Load(File.getDirAssets(), "cerrar.mp3");
        openSound.Load(File.getDirAssets(), "abrir.mp3");
        closeSound2.Load(File.getDirAssets(), "cerrar2.mp3");
        openSound2.Load(File.getDirAssets(), "abrir2.mp3");
        _lbltitulo.setTextSize(12.0F);
        _lbltitulo.setGravity(Gravity.CENTER);
        _lbltitulo.setTextColor(Colors.White);
        setTitle(title);
        // Clears any earlier reason so the next unexpected disconnect triggers a rescan.
        disconnectReason = "";
        batteryIcon.BringToFront();
        greenDes.BringToFront();
        redDes.BringToFront();
        miniMenuIcon.BringToFront();
        _lbltitulo.BringToFront();
        // Starting look: both disabled images shown and every active or pressed image hidden,
        // until setConnectionState("ON") runs.
        greenDes.setVisible(true);
        redDes.setVisible(true);
        greenActLed.setVisible(false);
        redActLed.setVisible(false);
        greenAct.setVisible(false);
        redAct.setVisible(false);
        greenActLedPressed.setVisible(false);
        redActLedPressed.setVisible(false);
        greenActPressed.setVisible(false);
        redActPressed.setVisible(false);
        adjustLayout();
        greenPanel.setColor(Colors.Transparent);
        greenPanel.setVisible(true);
        greenPanel.setEnabled(true);
        redPanel.setColor(Colors.Transparent);
        redPanel.setVisible(true);
        redPanel.setEnabled(true);
        _mbase.setColor(Colors.Transparent);
        _mbase.setVisible(true);
        _mbase.setEnabled(true);
        // The panels are brought in front of the bars added after them so that they stay on top
        // and receive touches.
        greenPanel.BringToFront();
        redPanel.BringToFront();
        // Records the bar height adjustLayout computed so getBarHeight reports the scaled value.
        barHeight = barraAzul.getHeight();
        updateBatteryIcon(0);
        return "";
    }

    public String setMac(String mac) throws Exception {
        macAddress = mac;
        return "";
    }

    public String setExtraText(String text) throws Exception {
        extraText = text;
        return "";
    }

    public String setTitleSize(int size) throws Exception {
        _lbltitulo.setTextSize(size);
        return "";
    }

    public String setIndex(int index) throws Exception {
        slotIndex = index;
        return "";
    }

    public String setVersion(String value) throws Exception {
        version = value;
        return "";
    }

    public String _smartphoneinfo_batterychanged(int level, int scale, boolean plugged, IntentWrapper intent)
            throws Exception {
        phoneBatteryLevel = BA.NumberToString(level);
        return "";
    }

    /**
     * A queued button command takes priority. It is scheduled by name, the queue is cleared and
     * the cycle restarts at 0, so the following tick does the battery or information read.
     * Otherwise the counter moves through 1, 2, 3, 4, 0: tick 1 reads battery, then properties
     * until all flags are set; ticks 2 to 4 read the status; tick 0 writes "S00001".
     */
    public String _tmrrefresco_tick() throws Exception {
        if (pendingCommand.equals("S00002")) {
            Common.CallSubDelayed2(ba, this, "ComenzarEscritura", "S00002");
            pendingCommand = "S00000";
            tickCounter = 0;
        } else if (pendingCommand.equals("S00004")) {
            Common.CallSubDelayed2(ba, this, "ComenzarEscritura", "S00004");
            pendingCommand = "S00000";
            tickCounter = 0;
        } else {
            // Cycle of five ticks: one status write, one battery/info read, three status reads
            tickCounter = (tickCounter + 1) % 5;
            if (tickCounter == 0) {
                Common.CallSubDelayed2(ba, this, "ComenzarEscritura", "S00001");
            } else if (tickCounter == 1) {
                if (Common.Not(batteryRead)) {
                    readCommand("LeerBateria");
                } else if (Common.Not(manufacturerRead) || Common.Not(modelRead) || Common.Not(hardwareRead)
                        || Common.Not(firmwareRead) || Common.Not(softwareRead)) {
                    readCommand("LeerPropiedades");
                }
                pendingCommand = "S00000";
            } else {
                readCommand("LeerFC");
                pendingCommand = "S00000";
            }
        }
        return "";
    }

    /**
     * Three looks chosen by name. "OFF" shows the grey bar and the disabled buttons and disables
     * the battery icon. "ON" shows the blue bar with both active buttons. "AVERIA" shows the
     * orange bar with both active buttons. Any other string changes nothing. Each branch ends by
     * raising both touch panels so they stay above the bars.
     */
    public String setConnectionState(String state) throws Exception {
        if (state.equals("OFF")) {
            batteryIcon.BringToFront();
            greenDes.BringToFront();
            miniMenuIcon.BringToFront();
            _lbltitulo.BringToFront();
            batteryIcon.setGravity(Gravity.FILL);
            batteryIcon.setBitmap(Common.LoadBitmap(File.getDirAssets(), "bateria_des.png").getObject());
            batteryIcon.setEnabled(false);
            barraAzul.setVisible(false);
            barraNaranja.setVisible(false);
            barraGris.setVisible(true);
            greenAct.setVisible(false);
            greenActLed.setVisible(false);
            greenActPressed.setVisible(false);
            greenActLedPressed.setVisible(false);
            greenDes.setVisible(true);
            redAct.setVisible(false);
            redActLed.setVisible(false);
            redActPressed.setVisible(false);
            redActLedPressed.setVisible(false);
            redDes.setVisible(true);
            miniMenuIcon.setEnabled(true);
            greenPanel.BringToFront();
            redPanel.BringToFront();
        }
        if (state.equals("ON")) {
            batteryIcon.BringToFront();
            redAct.BringToFront();
            barraAzul.BringToFront();
            miniMenuIcon.BringToFront();
            _lbltitulo.BringToFront();
            batteryIcon.setEnabled(true);
            barraAzul.setVisible(true);
            barraNaranja.setVisible(false);
            barraGris.setVisible(false);
            greenAct.setVisible(true);
            greenActLed.setVisible(false);
            greenDes.setVisible(false);
            greenActPressed.setVisible(false);
            greenActLedPressed.setVisible(false);
            redAct.setVisible(true);
            redActLed.setVisible(false);
            redDes.setVisible(false);
            redActPressed.setVisible(false);
            redActLedPressed.setVisible(false);
            miniMenuIcon.setEnabled(true);
            greenPanel.BringToFront();
            redPanel.BringToFront();
        }
        if (state.equals("AVERIA")) {
            barraAzul.setVisible(false);
            barraNaranja.setVisible(true);
            barraGris.setVisible(false);
            batteryIcon.BringToFront();
            barraNaranja.BringToFront();
            miniMenuIcon.BringToFront();
            _lbltitulo.BringToFront();
            greenAct.setVisible(true);
            greenActLed.setVisible(false);
            greenDes.setVisible(false);
            greenActPressed.setVisible(false);
            greenActLedPressed.setVisible(false);
            redAct.setVisible(true);
            redActLed.setVisible(false);
            redDes.setVisible(false);
            redActPressed.setVisible(false);
            redActLedPressed.setVisible(false);
            miniMenuIcon.setEnabled(true);
            greenPanel.BringToFront();
            redPanel.BringToFront();
        }
        return "";
    }

    // Counts consecutive "data" events; any other event resets the counter
    public String _xivato(String event) throws Exception {
        if (event.equals("data")) {
            dataCount++;
        } else {
            dataCount = 0;
        }
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.fastSubCompare(sub, "COMENZARESCRITURA") ? _comenzarescritura((String) args[0])
                : BA.fastSubCompare(sub, "ESTADOBLOCK") ? _estadoblock((String) args[0])
                : BA.fastSubCompare(sub, "XIVATO") ? _xivato((String) args[0]) : BA.SubDelegator.SubNotFound;
    }

    /**
     * Two-step handler for the mini menu icon. Step 0 releases the keep-alive lock, resizes the
     * title text, remembers whether the link was up, stops polling, disconnects with reason
     * "MENU", and then yields for 200 ms. After the pause, step 1 asks principal to show the mini
     * menu for this slot and title, and raises MiBLockEV_MiniMenuClick on the owner.
     */
    public static class ResumableSub_MiniMenu_Click extends BA.ResumableSub {
        cwblock parent;

        public ResumableSub_MiniMenu_Click(cwblock parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (this.state) {
                    case -1:
                        break;
                    case 0:
                        {
                            this.state = -1;
                            Phone.PhoneWakeState.ReleaseKeepAlive();
                            utils._fittextsize(ba, this.parent._lbltitulo, "CUALQUIER TEXTO", 30.0F, 10.0F);
                            this.parent.wasConnected = this.parent.connected;
                            this.parent.connected = false;
                            this.parent.refreshTimer.setEnabled(false);
                            // The reason is set before disconnecting so that _manager_disconnected
                            // does not start a new scan.
                            this.parent.disconnectReason = "MENU";
                            this.parent.bleManager._disconnect();
                            // Sleep schedules a later resume; the state is set to 1 after the call
                            // so that resume continues with step 1.
                            Common.Sleep(ba, this, 200);
                            this.state = 1;
                            break;
                        }
                    case 1:
                        {
                            this.state = -1;
                            Common.CallSubNew3(ba, principal.getObject(), "MostrarMenuMini",
                                    this.parent.slotIndex, this.parent._lbltitulo.getText());
                            Common.CallSubNew2(ba, this.parent.eventTarget, "MiBLockEV_MiniMenuClick",
                                    this.parent.slotIndex);
                            continue;
                        }
                    default:
                        continue;
                }
                return;
            }
        }
    }

    /**
     * Waits for a number of milliseconds by polling the clock. If events are enabled, it yields
     * with Sleep(0) on each pass so queued events can run, and it resumes through state 12, which
     * leads back to the time check. If events are disabled, it loops without yielding until the
     * time has passed.
     */
    public static class ResumableSub_Delay extends BA.ResumableSub {
        long _nbegintime = 0L;
        long _nendtime = 0L;
        cwblock parent;
        long _nmillisecond;
        boolean _enableevents;

        public ResumableSub_Delay(cwblock parent, long milliseconds, boolean enableEvents) {
            this.parent = parent;
            _nmillisecond = milliseconds;
            _enableevents = enableEvents;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        break;
                    case 0:
                        {
                            state = 1;
                            _nbegintime = 0L;
                            _nendtime = 0L;
                            // The end time is taken once. Each pass updates the begin time to the
                            // current time, and the loop ends at state 11 once the current time is
                            // no longer before the end.
                            _nendtime = DateTime.getNow() + _nmillisecond;
                            _nbegintime = DateTime.getNow();
                            continue;
                        }
                    case 1:
                        state = 11;
                        if (_nbegintime < _nendtime) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        {
                            state = 4;
                            _nbegintime = DateTime.getNow();
                            continue;
                        }
                    case 4:
                        state = 7;
                        if (_nendtime < _nbegintime) {
                            state = 6;
                        }
                        continue;
                    case 6:
                        state = 7;
                        break;
                    case 7:
                        state = 10;
                        if (_enableevents) {
                            state = 9;
                        }
                        continue;
                    case 9:
                        {
                            state = 10;
                            // The state is set to 12 after the Sleep call and the method returns;
                            // when the sleep finishes, resume goes from state 12 to 10 and then
                            // back to the check at 1.
                            Common.Sleep(ba, this, 0);
                            state = 12;
                            break;
                        }
                    case 10:
                        state = 1;
                        continue;
                    case 11:
                        state = -1;
                        continue;
                    case 12:
                        state = 10;
                        continue;
                    default:
                        continue;
                }
                return;
            }
        }
    }
}
