/*
 * Static helper module: string slicing, padding and case changes, conversions between number bases
 * using a twenty-digit table (0-9 then A-J), shrinking label text to fit, a polling delay, and
 * closing the app's activities. Every method is static and takes a BA, though most never use it.
 * _process_globals creates the shared maps, converter and list and clears the initialized flag, so
 * those fields hold null until it runs.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.byteconverter.ByteConverter;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import uk.co.martinpearman.b4a.downloadmanager.B4ADownloadManager;

public class utils {
	private static utils mostCurrent = new utils();
    /**
     * A code module has no instance object, so asking for one always throws.
     */
    public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
	public Common __c = null;
	public static Map stringMap = null;
	public static Map indexMap = null;
	public static ByteConverter byteConverter = null;
	public static boolean initialized = false;
	public static List itemList = null;
	public main mainModule = null;
	public starter starterModule = null;
	public principal principalModule = null;
	public btpair btpairModule = null;
	public modoota modootaModule = null;
	public actualizacion actualizacionModule = null;
	public fichero ficheroModule = null;
	public tyc tycModule = null;
	public globals _globals = null;
	public analizarsound analizarsoundModule = null;
public static String  _initialize(BA _ba,B4ADownloadManager _dwm) throws Exception{
return "";
}
/**
 * Runs the delay state machine on the process-level BA when there is one; control returns here
 * once the machine first yields or ends.
 */
public static void  _delay(BA _ba,long _nmillisecond,boolean _enableevents) throws Exception{
ResumableSub_Delay rsub = new ResumableSub_Delay(null,_ba,_nmillisecond,_enableevents);
rsub.resume(_ba.processBA != null ? _ba.processBA : _ba, null);
}
/**
 * The delay loop as a state machine: each state number is one step, and resume continues from the
 * saved state after a Sleep.
 */
public static class ResumableSub_Delay extends BA.ResumableSub {
public ResumableSub_Delay(zalrono.mvm.block.utils parent,BA _ba,long _nmillisecond,boolean _enableevents) {
this.parent = parent;
this._ba = _ba;
this._nmillisecond = _nmillisecond;
this._enableevents = _enableevents;
}
zalrono.mvm.block.utils parent;
BA _ba;
long _nmillisecond;
boolean _enableevents;
long _nbegintime = 0L;
long _nendtime = 0L;

// Busy-waits until the requested number of milliseconds has elapsed, optionally yielding to the message loop.
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        // 'if (true) break' leaves only the switch, so the while loop dispatches again on the
        // newly set state.
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_nbegintime = 0L;
_nendtime = 0L;
// The deadline is the current time plus the requested milliseconds, e.g. now 1000 and 250 gives
// 1250.
_nendtime = DateTime.getNow()+_nmillisecond;
_nbegintime = DateTime.getNow();
if (true) break;

case 1:
this.state = 11;
// State 1 tests begin < end: true moves to 3 to refresh the time, false moves to 11 and finishes.
while (_nbegintime<_nendtime) {
this.state = 3;
if (true) break;
}
if (true) break;

case 3:
this.state = 4;
_nbegintime = DateTime.getNow();
if (true) break;

case 4:
this.state = 7;
if (_nendtime<_nbegintime) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
return;

case 7:
this.state = 10;
if (_enableevents) { 
this.state = 9;
}if (true) break;

case 9:
this.state = 10;
// Sleep 0 schedules this object to resume later and hands control back so queued events can run;
// it picks up at state 12.
Common.Sleep(_ba,this,0);
this.state = 12;
return;
case 12:
this.state = 10;
;
 if (true) break;

case 10:
this.state = 1;
;
 if (true) break;

case 11:
this.state = -1;
;
if (true) break;
}}}
}
/**
 * Builds _nlength + 1 spaces, appends them, then cuts to _nlength, so "ab" with 4 becomes "ab  "
 * and a longer string is truncated.
 */
public static String  _padright(BA _ba,String _sstring,int _nlength) throws Exception{
String _spadding = "";
{
final int step2 = 1;
final int limit2 = _nlength;
for (int i = 0; (step2 > 0 && i <= limit2) || (step2 < 0 && i >= limit2); i = ((int)(0 + i + step2)) ) {
_spadding = _spadding+" ";
 }
};
_sstring = _sstring+_spadding;
return _sstring.substring(0,_nlength);
}
public static String  _process_globals() throws Exception{
// Fresh objects replace any earlier ones, discarding their contents.
stringMap = new Map();
indexMap = new Map();
byteConverter = new ByteConverter();
initialized = false;
itemList = new List();
return "";
}
public static String  _replace(BA _ba,String _s,String _toreplace,String _replacewith) throws Exception{
// Plain text replacement of every occurrence, not a regular expression.
return _s.replace(_toreplace,_replacewith);
}
public static String  _right(BA _ba,String _str,int _len) throws Exception{
int _l = 0;
_l = _len;
// Clamping means a request longer than the string returns all of it; "hello" with 3 gives "llo".
if (_l>_str.length()) { 
_l = _str.length();};
return _str.substring(_str.length()-_l);
}
/**
 * Starts at _wantsize and drops one point per pass until the text height is at most the label
 * height less 30 or the size reaches _wantsize_min; 20 with a minimum of 12 takes at most 8
 * passes.
 */
public static String  _fittextsize(BA _ba,anywheresoftware.b4a.objects.LabelWrapper _lbl,String _text,float _wantsize,float _wantsize_min) throws Exception{
anywheresoftware.b4a.objects.StringUtils _strutil = null;
_strutil = new anywheresoftware.b4a.objects.StringUtils();
_lbl.setTextSize(_wantsize);
// Shrinks the label's text size until the measured height of _text fits
while (_strutil.MeasureMultilineTextHeight(_lbl.getObject(),BA.ObjectToCharSequence(_text))>_lbl.getHeight()-30 && _wantsize>_wantsize_min) {
_wantsize = _wantsize-1;
_lbl.setTextSize(_wantsize);
 }
;
return "";
}
/**
 * Writes _n in base _base and reads those digits as a decimal number: 5 in base 2 gives digits
 * 1,0,1, returned as 101; zero or negative _n gives 0.
 */
public static int  _basedigitstodecimal(BA _ba,int _n,int _base) throws Exception{
int _i = 0;
int _multiplier = 0;
_i = 0;
_multiplier = 1;
while (_n>0) {
_i = _i+_n%_base*_multiplier;
_multiplier = _multiplier*10;
_n = (int) (_n/(double)_base);
 }
;
return _i;
}
/**
 * Collects remainders as digits, most significant first: 255 in base 16 gives "FF"; 0 or less
 * gives an empty string.
 */
public static String  _intToBaseString(BA _ba,int _d,int _base) throws Exception{
int _i = 0;
String _s = "";
_i = _d;
_s = "";
while (_i>0) {
_s = BA.ObjectToString("0123456789ABCDEFGHIJ".charAt(_i%_base))+_s;
_i = (int) (_i/(double)_base);
 }
;
return _s;
}
/**
 * Reads _v's decimal digits as base _oldbase, then writes the value's base _newbase digits as
 * decimal: 101 from base 2 to 8 gives 5, then 5.
 */
public static int  _convertbase(BA _ba,int _v,int _oldbase,int _newbase) throws Exception{
return _basedigitstodecimal(_ba,_basetodecimal(_ba,_v,_oldbase),_newbase);
}
public static int  _parsebasestring(BA _ba,String _s,int _base) throws Exception{
int _result = 0;
int _power = 0;
int _i = 0;
_result = 0;
_power = 1;
// Upper-casing lets lowercase letters match the table; digits are summed from the right with a
// growing power, so "ff" in base 16 gives 15 + 15*16 = 255.
_s = _s.toUpperCase();
{
final int step4 = -1;
final int limit4 = 0;
for (_i = _s.length()-1; (step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4); _i = ((int)(0 + _i + step4))) {
_result = _result+_power*("0123456789ABCDEFGHIJ".indexOf(BA.ObjectToString(_s.charAt(_i))));
_power = _power*_base;
 }
};
return _result;
}
/**
 * Takes the decimal digits of _n as base _base digits: 101 with base 2 gives 1 + 0*2 + 1*4 = 5.
 */
public static int  _basetodecimal(BA _ba,int _n,int _base) throws Exception{
int _i = 0;
int _multiplier = 0;
_i = 0;
_multiplier = 1;
while (_n>0) {
_i = _i+_n%10*_multiplier;
_multiplier = _multiplier*_base;
_n = (int) (_n/(double)10);
 }
;
return _i;
}
public static String  _indexof2(BA _ba,String _str,String _find) throws Exception{
// Returns the zero-based position as a string, "-1" when absent.
return BA.NumberToString(_str.indexOf(_find));
}
public static String  _left(BA _ba,String _str,int _len) throws Exception{
// An oversized _len is clamped, returning the whole string.
return _str.substring(0,_len>_str.length() ? _str.length() : _len);
}
public static int  _length(BA _ba,String _str) throws Exception{
return _str.length();
}
public static String  _lowercase(BA _ba,String _str) throws Exception{
return _str.toLowerCase();
}
public static String  _mid(BA _ba,String _str,int _from,int _len) throws Exception{
// _from is one-based: "hello" with 2 and 3 returns "ell".
return _str.substring(_from-1,_from+_len-1);
}
public static String[]  _split(BA _ba,String _expr,String _search) throws Exception{
anywheresoftware.b4a.keywords.Regex _r = null;
_r = Common.Regex;
// Regex.Split takes the pattern first, so _search acts as a regular expression and _expr is the
// text split.
return _r.Split(_search,_expr);
}
public static String  _closeapp(BA _ba) throws Exception{
anywheresoftware.b4j.object.JavaObject _jo = null;
_jo = new anywheresoftware.b4j.object.JavaObject();
_jo.InitializeContext(_ba.processBA != null ? _ba.processBA : _ba);
// finishAffinity runs on the context's activity, closing it and the activities below it in its
// task.
_jo.RunMethod("finishAffinity",(Object[])(Common.Null));
return "";
}
public static String  _upercase(BA _ba,String _str) throws Exception{
return _str.toUpperCase();
}
}
