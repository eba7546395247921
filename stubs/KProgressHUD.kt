// Stand-in for the KProgressHUD library, which no registry here serves: a plain dialog with a
// platform spinner and a label, with the members the app calls.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(context: Context) {
    enum class Style { SPIN_INDETERMINATE }

    private val dialog = Dialog(context)
    private val label = TextView(context)

    init {
        val layout = LinearLayout(context)
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        layout.addView(label)
        dialog.setContentView(layout)
    }

    /** The platform spinner is the only style. */
    fun setStyle(style: Style) = this

    fun setLabel(text: String) = apply { label.text = text }

    fun setCancellable(cancellable: Boolean) = apply { dialog.setCancelable(cancellable) }

    /** The platform spinner keeps its own speed. */
    fun setAnimationSpeed(speed: Int) = this

    fun setDimAmount(dimAmount: Float) = apply { dialog.window?.setDimAmount(dimAmount) }

    fun show() = apply { dialog.show() }

    fun dismiss() = dialog.dismiss()

    companion object {
        fun create(context: Context) = KProgressHUD(context)
    }
}
