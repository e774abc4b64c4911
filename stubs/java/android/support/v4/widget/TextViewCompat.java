// Stand-in for the support library's TextViewCompat (support-v4 r7 has none): hands on to TextView's own method.
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {
    public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int autoSizeMinTextSize,
            int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize,
                autoSizeStepGranularity, unit);
    }
}
