// Stand-in for the visual tool's runtime: loads a layout file from the assets (<name>.bal, a JSON
// list of views with their type, parent, place and size in dip), creates and places the views,
// binds each to the module's field "_" + lower-case name, creates custom views (class modules) and
// runs the layout's designer script, designerscripts.LS_<name>.LS_general.
package anywheresoftware.b4a.keywords;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

public class LayoutBuilder {
    private static double scaleRate;

    public static class ViewWrapperAndAnchor {
        /**
         * This stub holds only the view. The real class also carries the view's horizontal and
         * vertical anchors and its right and bottom distances.
         */
        public final ViewWrapper<?> vw;

        public ViewWrapperAndAnchor(ViewWrapper<?> vw) {
            this.vw = vw;
        }
    }

    public static void loadLayout(String file, BA ba, ViewGroup parent) throws Exception {
        String name = file.toLowerCase(BA.cul);
        // The real runtime reads .bal files in its own binary format. This stub only understands a
        // UTF-8 JSON object with a views array, so a layout saved by the designer won't load here.
        InputStream in = BA.applicationContext.getAssets().open(name + ".bal");
        JSONArray specs = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("views");
        in.close();
        float density = BA.applicationContext.getResources().getDisplayMetrics().density;
        Object module = ba.eventsTarget != null ? ba.eventsTarget : ba.activity;
        LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<String, ViewWrapperAndAnchor>();
        HashMap<String, ViewGroup> panels = new HashMap<String, ViewGroup>();
        for (int i = 0; i < specs.length(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            String viewName = spec.getString("name");
            String type = spec.getString("type");
            ViewWrapper<?> vw = type.equals("Label") ? new LabelWrapper()
                    : type.equals("ImageView") ? new ImageViewWrapper() : new PanelWrapper();
            vw.Initialize(ba, type.equals("CustomView") ? "" : viewName);
            ViewGroup into = spec.has("parent") ? panels.get(spec.getString("parent").toLowerCase(BA.cul)) : parent;
            into.addView(vw.getObject(), new anywheresoftware.b4a.BALayout.LayoutParams(
                    (int) (spec.getInt("left") * density), (int) (spec.getInt("top") * density),
                    (int) (spec.getInt("width") * density), (int) (spec.getInt("height") * density)));
            if (spec.has("color"))
                vw.setColor(Color.parseColor(spec.getString("color")));
            if (vw instanceof LabelWrapper)
                style((LabelWrapper) vw, spec);
            if (vw instanceof PanelWrapper)
                panels.put(viewName.toLowerCase(BA.cul), (ViewGroup) vw.getObject());
            views.put(viewName.toLowerCase(BA.cul), new ViewWrapperAndAnchor(vw));
            bind(ba, module, viewName, vw, spec);
        }
        Class<?> script = Class.forName(BA.applicationContext.getPackageName() + ".designerscripts.LS_" + name);
        script.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class).invoke(null, views,
                parent.getLayoutParams() != null ? parent.getLayoutParams().width : parent.getWidth(),
                parent.getLayoutParams() != null ? parent.getLayoutParams().height : parent.getHeight(), density);
    }

    private static void style(LabelWrapper label, JSONObject spec) {
        label.setText(spec.optString("text"));
        label.setTextSize((float) spec.optDouble("textSize", 14));
        label.setTextColor(Color.parseColor(spec.optString("textColor", "#FFFFFFFF")));
        label.setGravity(spec.optBoolean("center") ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /** Sets the module's field of that name to the view, or, for a class module field, creates it. */
    private static void bind(BA ba, Object module, String viewName, ViewWrapper<?> vw, JSONObject spec)
            throws Exception {
        if (module == null)
            return;
        Field field;
        try {
            field = module.getClass().getField("_" + viewName.toLowerCase(BA.cul));
        } catch (NoSuchFieldException e) {
            return;
        }
        if (field.getType().isInstance(vw)) {
            field.set(module, vw);
            return;
        }
        Object custom = field.getType().getDeclaredConstructor().newInstance();
        for (Method m : custom.getClass().getMethods()) {
            if (m.getName().equals("_initialize"))
                m.invoke(custom, ba, module, viewName);
        }
        LabelWrapper label = new LabelWrapper();
        label.Initialize(ba, "");
        style(label, spec);
        Map props = new Map();
        props.Initialize();
        custom.getClass().getMethod("_designercreateview", Object.class, LabelWrapper.class, Map.class)
                .invoke(custom, vw.getObject(), label, props);
        field.set(module, custom);
    }

    public static void setScaleRate(double rate) {
        scaleRate = rate;
    }

    /**
     * Grows every view with the screen: scale = 1 + rate * (screen size / 320x480 dip - 1), applied to
     * place, size and text size.
     */
    public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
        android.util.DisplayMetrics dm = BA.applicationContext.getResources().getDisplayMetrics();
        double scale = 1 + scaleRate * ((dm.widthPixels + dm.heightPixels) / (dm.density * (320 + 480)) - 1);
        for (ViewWrapperAndAnchor v : views.values()) {
            v.vw.setLeft((int) (v.vw.getLeft() * scale));
            v.vw.setTop((int) (v.vw.getTop() * scale));
            v.vw.setWidth((int) (v.vw.getWidth() * scale));
            v.vw.setHeight((int) (v.vw.getHeight() * scale));
            if (v.vw instanceof LabelWrapper)
                ((LabelWrapper) v.vw).setTextSize((float) (((LabelWrapper) v.vw).getTextSize() * scale));
        }
    }
}
