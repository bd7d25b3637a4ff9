/*
 * Text view that renders a native ad as its headline text alone; any style passed in is accepted
 * and ignored.
 */
package ua.taltelin.boys.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows the headline of the native ad it is given.
 */
public class TemplateView extends AppCompatTextView {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // NativeTemplateStyle holds no options yet, so the view keeps the look its layout gives.
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Throws if nativeAd is null; a null headline leaves the view showing empty text.
        setText(nativeAd.getHeadline());
    }
}
