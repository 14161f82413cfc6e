/*
 * Shows a rate-us dialog from the rate_us layout, and both icons end by calling RateUs.closeApp:
 * no dismisses first, yes opens the store page through rateUsPlayStore.
 */
package com.dorberix.music.audiosongs.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.extensions.rateUsPlayStore

class RateUsDialog(
    context: Context,
    private val rateUs: RateUs
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rate_us)

        findViewById<ImageView>(R.id.noIcon)!!.setOnClickListener {
            dismiss()
            rateUs.closeApp()
        }
        // Unlike the no path, the dialog is not dismissed here before closeApp runs.
        findViewById<ImageView>(R.id.yesIcon)!!.setOnClickListener {
            rateUsPlayStore(context)
            rateUs.closeApp()
        }
    }

    interface RateUs {
        fun closeApp()
    }
}
