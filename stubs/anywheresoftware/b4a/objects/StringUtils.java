// Stand-in for the visual tool's runtime: StringUtils, Base64 and the height of text laid out in a TextView.
package anywheresoftware.b4a.objects;

import android.text.Layout;
import android.text.StaticLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Base64;

public class StringUtils {
    public String EncodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Ignores white space (line breaks) in the text. */
    public byte[] DecodeBase64(String text) {
        return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }

    /** The height in pixels of text laid out with the view's paint, spacing and width (LayoutParams
     * width when set, else the current width), less its horizontal padding. */
    public int MeasureMultilineTextHeight(TextView view, CharSequence text) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : view.getWidth();
        width = Math.max(0, width - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), view.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                .setIncludePad(view.getIncludeFontPadding()).build();
        return layout.getHeight();
    }
}
