// Stand-in for the visual tool's runtime: a panel, an absolute layout that holds other views.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.LayoutBuilder;
import anywheresoftware.b4a.objects.collections.List;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
    @Override
    protected ViewGroup createView(Context context) {
        return new BALayout(context);
    }

    public void AddView(View view, int left, int top, int width, int height) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
    }

    public void RemoveAllViews() {
        getObject().removeAllViews();
    }

    /** Every view inside the panel, children before their own children. */
    public List GetAllViewsRecursive() {
        List all = new List();
        all.Initialize();
        addAll(getObject(), all);
        return all;
    }

    private static void addAll(ViewGroup group, List all) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            all.Add(child);
            if (child instanceof ViewGroup)
                addAll((ViewGroup) child, all);
        }
    }

    public void LoadLayout(String layoutFile, BA ba) throws Exception {
        LayoutBuilder.loadLayout(layoutFile, ba, getObject());
    }
}
