/*
 * Builds a scrollable column of text labels inside a panel made by the designer. _initialize
 * stores the callback and event prefix and prepares the scroll view and item list, then
 * _designercreateview lays the scroll view over the whole base panel, so both must run in that
 * order before _additem. Each _additem stacks a measured label at the current bottom of the inner
 * panel and grows the panel by that height. _clear empties the panel and the list, and the scroll
 * view's "sv" events arrive at _sv_scrollchanged, which forwards them to the callback.
 */
package zalrono.mvm.block;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A vertical list of text items in a scroll view, made by the designer for a custom view. Raises
 * <event>_ScrollChanged (offset) on each scroll and <event>_ReachEnd once the end shows.
 */
public class customlistview extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table shared by every instance; the first innerInitialize fills it by reflection and
     * later instances reuse it.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates this instance's BA only once, but raises class_globals on every call, so calling
     * _initialize a second time replaces the scroll view and list and drops every item already
     * added.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "zalrono.mvm.block.customlistview");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public PanelWrapper _mbase = null;
public ScrollViewWrapper scrollView = null;
/**
 * The labels in the order they were added, so index 0 is the top item.
 */
public List _items = null;
public int _selectedindex = 0;
public Object _callback = null;
public String _eventname = "";
public String  _class_globals() throws Exception{
_mbase = new PanelWrapper();
scrollView = new ScrollViewWrapper();
_items = new List();
_selectedindex = -1;
_callback = new Object();
_eventname = "";
return "";
}
/**
 * Must run before _designercreateview, since that one adds the scroll view object initialized
 * here.
 */
public String  _initialize(BA _ba,Object _vcallback,String _veventname) throws Exception{
innerInitialize(_ba);
_callback = _vcallback;
_eventname = _veventname;
scrollView.Initialize(ba,"sv");
_items.Initialize();
return "";
}
public String  _designercreateview(Object _base,LabelWrapper _lbl,Map _props) throws Exception{
_mbase = (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), _base);
// The scroll view takes the base panel's size at creation; later size changes arrive through
// _base_resize.
_mbase.AddView(scrollView.getObject(),0,0,_mbase.getWidth(),_mbase.getHeight());
return "";
}
public PanelWrapper  _getbase() throws Exception{
return _mbase;
}
/**
 * Only widths change: each label keeps the height and top measured when it was added, even if its
 * text would wrap differently at the new width.
 */
public String  _base_resize(double _width,double _height) throws Exception{
int _i = 0;
scrollView.setWidth((int) (_width));
scrollView.setHeight((int) (_height));
_mbase.setWidth((int) (_width));
for (_i = 0; _i < _items.getSize(); _i++) {
((LabelWrapper) _items.Get(_i)).setWidth((int) (_width));
}
return "";
}
public String  _clear() throws Exception{
scrollView.getPanel().RemoveAllViews();
// Setting the inner panel height back to 0 makes the next _additem start at the top, because
// positions are taken from that height.
scrollView.getPanel().setHeight(0);
_items.Initialize();
return "";
}
// Adds the text below the last item, as high as it needs; returns the label that shows it.
public LabelWrapper  _additem(Object _text,Object _value) throws Exception{
LabelWrapper _lbl = null;
int _h = 0;
_lbl = new LabelWrapper();
_lbl.Initialize(ba,"");
_lbl.setText(BA.ObjectToCharSequence(_text));
_lbl.setTextColor(Common.Colors.Black);
// The width is set before measuring because the height of wrapped text depends on it.
_lbl.setWidth(scrollView.getWidth());
_h = new StringUtils().MeasureMultilineTextHeight(_lbl.getObject(),BA.ObjectToCharSequence(_text));
// The label's top is the current content height, e.g. with 120 px already used and a 40 px label
// it goes at y = 120 and the panel then grows to 160.
scrollView.getPanel().AddView(_lbl.getObject(),0,getContentHeight(),scrollView.getWidth(),_h);
scrollView.getPanel().setHeight(getContentHeight()+_h);
_items.Add(_lbl);
return _lbl;
}
public int  getScrollOffset() throws Exception{
return scrollView.getScrollViewOffsetY();
}
public int  getVisibleHeight() throws Exception{
return scrollView.getHeight();
}
public int  getContentHeight() throws Exception{
return scrollView.getPanel().getHeight();
}
public String  _sv_scrollchanged(int _position) throws Exception{
// The offset is forwarded on every scroll, before the end check.
Common.CallSubNew2(ba,_callback,_eventname+"_ScrollChanged",_position);
// The end counts as reached when the bottom of the visible window meets the content, e.g. offset
// 400 plus visible 600 against content 1000 raises ReachEnd; it is raised again on every later
// scroll that still meets the end.
if (_position+getVisibleHeight()>=getContentHeight()) {
Common.CallSubNew(ba,_callback,_eventname+"_ReachEnd");
 };
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
