// Stand-in for the visual tool's runtime: the base of the view wrappers. Sizes and positions are the
// view's LayoutParams; a view whose module has <event>_click or <event>_touch subs raises them.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;
    protected BA ba;

    public void Initialize(BA ba, String eventName) {
        innerInitialize(ba, eventName.toLowerCase(BA.cul), false);
    }

    protected T createView(Context context) {
        throw new RuntimeException("This view is not created by Initialize.");
    }

    protected void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
        this.ba = ba;
        if (!keepOldObject)
            setObject(createView(ba.context));
        final T view = getObject();
        view.setId(++lastId);
        // Only Click and Touch are hooked up here; the library's views also raise LongClick when
        // an <event>_LongClick sub exists.
        if (ba.subExists(eventName + "_click"))
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.isEnabled())
                        ba.raiseEvent(v, eventName + "_click");
                }
            });
        if (ba.subExists(eventName + "_touch"))
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, android.view.MotionEvent e) {
                    ba.raiseEvent(v, eventName + "_touch", e.getAction(), e.getX(), e.getY());
                    return true;
                }
            });
    }

    private ViewGroup.LayoutParams lp() {
        ViewGroup.LayoutParams lp = getObject().getLayoutParams();
        if (lp == null) {
            lp = new BALayout.LayoutParams(0, 0, 0, 0);
            getObject().setLayoutParams(lp);
        }
        return lp;
    }

    private void update(ViewGroup.LayoutParams lp) {
        getObject().setLayoutParams(lp);
    }

    public int getLeft() {
        return lp() instanceof BALayout.LayoutParams ? ((BALayout.LayoutParams) lp()).left : getObject().getLeft();
    }

    public void setLeft(int left) {
        if (lp() instanceof BALayout.LayoutParams) {
            ((BALayout.LayoutParams) lp()).left = left;
            update(lp());
        }
    }

    public int getTop() {
        return lp() instanceof BALayout.LayoutParams ? ((BALayout.LayoutParams) lp()).top : getObject().getTop();
    }

    public void setTop(int top) {
        if (lp() instanceof BALayout.LayoutParams) {
            ((BALayout.LayoutParams) lp()).top = top;
            update(lp());
        }
    }

    public int getWidth() {
        return lp().width >= 0 ? lp().width : getObject().getWidth();
    }

    public void setWidth(int width) {
        lp().width = width;
        update(lp());
    }

    public int getHeight() {
        return lp().height >= 0 ? lp().height : getObject().getHeight();
    }

    public void setHeight(int height) {
        lp().height = height;
        update(lp());
    }

    public boolean getVisible() {
        return getObject().getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        getObject().setEnabled(enabled);
    }

    public void BringToFront() {
        getObject().bringToFront();
        if (getObject().getParent() instanceof View)
            ((View) getObject().getParent()).invalidate();
    }

    public void setBackground(Drawable drawable) {
        getObject().setBackground(drawable);
    }

    public void setColor(int color) {
        getObject().setBackground(new ColorDrawable(color));
    }

    public void setElevation(float elevation) {
        getObject().setElevation(elevation);
    }

    public void Invalidate() {
        getObject().invalidate();
    }

    public void RemoveView() {
        if (getObject().getParent() instanceof ViewGroup)
            ((ViewGroup) getObject().getParent()).removeView(getObject());
    }
}
