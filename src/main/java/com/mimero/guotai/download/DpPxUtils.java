/*
 * Converts between dp and pixels using the display density, rounding to the nearest whole number.
 */
package com.mimero.guotai.download;

import android.content.Context;

public class DpPxUtils
{
    public static int dp2Px(Context context , int dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int)(dp*scale + 0.5f);
    }

    public static int px2Dp(Context context, int px){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px/scale + 0.5f);
    }
}
