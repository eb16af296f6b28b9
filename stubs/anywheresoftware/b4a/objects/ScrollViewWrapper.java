// Stand-in for the visual tool's runtime: a vertical ScrollView holding one panel; raises
// <event>_ScrollChanged (position) when it scrolls.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ScrollViewWrapper extends ViewWrapper<ScrollView> {
    @Override
    protected ScrollView createView(Context context) {
        ScrollView sv = new ScrollView(context);
        // The inner panel starts 0 high here, whereas the runtime's ScrollView Initialize takes
        // the panel height as its argument.
        sv.addView(new BALayout(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return sv;
    }

    @Override
    protected void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
        super.innerInitialize(ba, eventName, keepOldObject);
        getObject().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                ba.raiseEvent(v, eventName + "_scrollchanged", y);
            }
        });
    }

    public PanelWrapper getPanel() {
        return (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), getObject().getChildAt(0));
    }

    public int getScrollViewOffsetY() {
        return getObject().getScrollY();
    }

    public void setScrollViewOffsetY(int offset) {
        getObject().scrollTo(0, offset);
    }
}
