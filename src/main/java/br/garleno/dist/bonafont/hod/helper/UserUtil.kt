package br.garleno.dist.bonafont.hod.helper

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import br.garleno.dist.bonafont.hod.R
import br.garleno.dist.bonafont.hod.view.access.login.LoginActivity
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog

class UserUtil {
    fun userDisableError(activity: Activity, message: String) : Boolean {
        // Exact match on the server's message text; any other wording returns false, so the caller
        // handles that error itself.
        if (message == "O distribuidor está inativo") {
            val dismissListener = object : ErrorDialog.OnDismissListener {
                //Quando fecha o dialog, a sessao e limpa e a pessoa volta para a tela de login.
                override fun onDismiss() {
                    // Closes every activity in this task before login opens, so Back cannot return
                    // to a screen of the cleared session.
                    ActivityCompat.finishAffinity(activity)
                    val newIntent = Intent(activity, LoginActivity::class.java)
                    SessionManager.getInstance(activity).clear()
                    activity.startActivity(newIntent)

                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
                }
            }

            //Dialog avisando o usuario; ao fechar, desloga-o e o manda para a tela de login.
            ErrorDialog.showErrorDialog(
                activity as AppCompatActivity,
                activity.getString(R.string.user_disable) ,
                dismissListener
            )

            return true
        } else {
            return false;
        }
    }


}
