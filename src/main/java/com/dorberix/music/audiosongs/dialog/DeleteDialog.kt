/*
 * Shows a confirmation dialog from the delete_dialog layout: the no icon only dismisses, while the
 * yes icon dismisses first and then calls the owner's Delete callback.
 */
package com.dorberix.music.audiosongs.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.dorberix.music.audiosongs.R

class DeleteDialog(
    context: Context,
    private val delete: Delete
) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.delete_dialog)

        findViewById<ImageView>(R.id.noIcon)!!.setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.yesIcon)!!.setOnClickListener {
            dismiss()
            delete.delete()
        }


    }

    /**
     * Implemented by the owner; called only after a yes tap.
     */
    interface Delete {
        fun delete()
    }
}
