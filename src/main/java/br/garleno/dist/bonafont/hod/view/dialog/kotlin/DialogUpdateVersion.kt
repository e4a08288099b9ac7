/*
 * Shows a dialog that cannot be cancelled, whose only button opens this app's store listing. The
 * tap first tries the market: scheme. If no activity handles it, the ActivityNotFoundException
 * branch opens the same listing as an https page.
 */
package br.garleno.dist.bonafont.hod.view.dialog.kotlin

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button

import androidx.core.content.ContextCompat

import br.garleno.dist.bonafont.hod.R

class DialogUpdateVersion(context: Context) : Dialog(context) {

    lateinit var dialog: Dialog

    fun showDialog() {
        // A fresh inner Dialog is built on every call, and that one, not this instance, is what
        // appears on screen.
        dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_update_version)
        dialog.setCancelable(false)

        // The handler never dismisses the dialog, so it is still showing when the user comes back
        // from the store.
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {
            try {
                ContextCompat.startActivity(
                    context,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=br.garleno.dist.bonafont.hod")
                    ),
                    null
                )
            } catch (e: ActivityNotFoundException) {
                // No store app installed, open the store page in the browser instead
                ContextCompat.startActivity(
                    context,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=br.garleno.dist.bonafont.hod"
                        )
                    ),
                    null
                )
            }

        }

        dialog.show()
    }
}
