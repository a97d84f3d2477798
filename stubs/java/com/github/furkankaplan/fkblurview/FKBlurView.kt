// Stand-in for the FKBlurView library (not served here): a plain view that, instead of blurring
// what lies behind it, takes a translucent dark fill when getBlur is called.
package com.github.furkankaplan.fkblurview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class FKBlurView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun getBlur(context: Context, view: View) {
        view.setBackgroundColor(Color.argb(160, 20, 20, 28))
    }
}
