package com.branevan.page29

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The Mine page's panel; its extra section (the child with id ext_layout) shows only on request. */
class MineFragmentLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setShowExtLayout(show: Boolean) {
        // GONE, unlike INVISIBLE, also frees the section's space. The layout must contain
        // ext_layout.
        findViewById<View>(R.id.ext_layout)!!.visibility = if (show) View.VISIBLE else View.GONE
    }
}
