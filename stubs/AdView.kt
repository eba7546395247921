// Stand-in for the ad view of Google's ads SDK: a plain view that holds its ad unit id and shows
// no ad.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null

    /** With no ad, it takes no room. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, 0)
}
