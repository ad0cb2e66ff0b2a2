package com.branevan.page29_tab2

import android.content.Context
import android.content.Intent
import com.branevan.sdkdemo.StringDecoder

/** Tab 2's detail page: tab 1's detail, started as tab 2's own page. */
class ListInfoActivity: com.branevan.page29_tab1.ListInfoActivity() {

    companion object {
        fun start(context: Context, position: Int, classifyType: Int) {
            val intent = Intent(context, ListInfoActivity::class.java)
            // Both extra keys pass through StringDecoder.decode unchanged; the detail page must
            // read them under these same keys.
            intent.putExtra(StringDecoder.decode("VBQSGQQFBg0="), position)
            intent.putExtra(StringDecoder.decode("RxcAAwMFDxo1DRkK"), classifyType)
            context.startActivity(intent)
        }
    }
}
