/*
 * Walks a view tree recursively and sets a typeface, loaded from the given asset path, on every
 * TextView it finds.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {

    public void applyFont(final Context context, final View root, final String fontPath) {
        // Errors are caught in each call, so a TextView that fails is logged while its siblings
        // are still processed.
        try {
            if (root instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    applyFont(context, viewGroup.getChildAt(i), fontPath);
            } else if (root instanceof TextView)
                ((TextView) root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }catch (Exception exception){
            ErrorLogger.log(exception, "UFontManager1");
        }
    }
}
