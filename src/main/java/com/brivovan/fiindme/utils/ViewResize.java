/*
 * Sets a view's layout height to a fraction of the default display's height: 0.5 on a 1920-pixel
 * display gives 960, with any fractional pixel dropped by the int cast.
 */
package com.brivovan.fiindme.utils;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewResize {
    public static void setHeightInPercent(Context context, View view, float percentage) {
        // get screen's height
        WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayHeight = display.getHeight();
        // New view height should be scaled with given percentage
        int newHeight = (int) (displayHeight * percentage);

        // The view must already have layout params; they are edited in place and set back so the
        // view lays out again.
        ViewGroup.LayoutParams layoutParmas = view.getLayoutParams();
        layoutParmas.height = newHeight;
        view.setLayoutParams(layoutParmas);
    }
}
