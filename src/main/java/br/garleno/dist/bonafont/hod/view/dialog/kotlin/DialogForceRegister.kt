/*
 * Collects a CPF and a birth date in a dialog that cannot be cancelled, checks both locally, and
 * sends them as a profile update. showDialog must run first, because it stores the fragment
 * manager and builds the inner dialog and fields that the later steps read. A tap on send runs
 * checkedError, which marks each invalid field and calls sendRegister only when none failed. The
 * Retrofit callbacks then dismiss the dialog on success or show an error, and hide the loading
 * indicator in both cases.
 */
package br.garleno.dist.bonafont.hod.view.dialog.kotlin

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import br.garleno.dist.bonafont.hod.R
import br.garleno.dist.bonafont.hod.helper.UtilHelper
import br.garleno.dist.bonafont.hod.model.User
import br.garleno.dist.bonafont.hod.service.ProfileService
import br.garleno.dist.bonafont.hod.service.ResponseWrapper
import br.garleno.dist.bonafont.hod.utils.FormTextWatcher
import br.garleno.dist.bonafont.hod.utils.StringUtils
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog
import br.garleno.dist.bonafont.hod.view.dialog.LoadingDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogForceRegister(context: Context) : Dialog(context), Callback<ResponseWrapper<User>> {

    /**
     * These lateinit fields are assigned in showDialog, so any use before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentManager: FragmentManager
    lateinit var dialog: Dialog
    lateinit var etCpf: EditText
    lateinit var etBirthDate: EditText
    lateinit var errorCpf: ImageView
    lateinit var errorBirthDate: ImageView
    /**
     * Reset at the start of every check and set by updateError; a true value blocks the send.
     */
    var error: Boolean = false

    fun showDialog(manager: FragmentManager, onDismissListener: DialogInterface.OnDismissListener?) {
        fragmentManager = manager
        // The visible window is this new Dialog, not the instance itself, so the given listener
        // fires when this one is dismissed.
        dialog = Dialog(context)
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener)
        }
        dialog.setContentView(R.layout.dialog_force_register)
        // Back and outside taps do nothing; in the shown code the window closes only on a
        // successful response.
        dialog.setCancelable(false)

        errorCpf = dialog.findViewById(R.id.errorCpf)
        errorBirthDate = dialog.findViewById(R.id.errorBirthDate)
        etCpf = dialog.findViewById(R.id.etCpf)
        etBirthDate = dialog.findViewById(R.id.etBirthdate)
        etBirthDate.addTextChangedListener(
            FormTextWatcher(
                context,
                etBirthDate,
                dialog.findViewById(R.id.labelBirthDate),
                errorBirthDate
            )
        )
        etCpf.addTextChangedListener(
            FormTextWatcher(
                context, etCpf, dialog.findViewById(
                    R.id.labelCpf
                ), errorCpf
            )
        )
        dialog.findViewById<Button>(R.id.btn_send).setOnClickListener {
            checkedError()
        }

        dialog.show()
    }

    private fun sendRegister(birthdate: String, cpf: String) {
        LoadingDialog.show(fragmentManager)
        val data = HashMap<String, Any>()
        // The CPF is sent as typed, mask included; only validation uses the unmasked digits.
        data["CPFResponsavel"] = cpf
        data["DtNascResponsavel"] = birthdate
        ProfileService(context).putData(data, this)
    }

    override fun onFailure(call: Call<ResponseWrapper<User>>, t: Throwable) {
        // On a network or conversion failure the form stays open, so the user can correct it and
        // send again.
        ErrorDialog.showErrorDialog(fragmentManager, t.message)
        LoadingDialog.hide()
    }

    override fun onResponse(
        call: Call<ResponseWrapper<User>>,
        response: Response<ResponseWrapper<User>>
    ) {
        // A non-2xx status also keeps the form open and shows the HTTP status message.
        if (response.isSuccessful) {
            dialog.dismiss()
        } else {
            ErrorDialog.showErrorDialog(fragmentManager, response.message())
        }
        LoadingDialog.hide()
    }

    private fun checkedError() {
        error = false
        etCpf.clearFocus()
        etBirthDate.clearFocus()

        // Both fields are checked before deciding, so one tap marks every invalid field, not just
        // the first.
        if (isEmpty(etBirthDate)) {
            updateError(etBirthDate)
        } else if (!UtilHelper.validBirthdate(etBirthDate.text.toString())) {
            updateError(etBirthDate)
        }
        if (isEmpty(etCpf)) {
            updateError(etCpf)
        } else if (!UtilHelper.validateCpf(StringUtils.unmask(etCpf.text.toString()))) {
            updateError(etCpf)
        }

        if (!error) {
            sendRegister(etBirthDate.text.toString(), etCpf.text.toString())
        }

    }

    /**
     * Only a zero-length text counts as empty; a single space passes this check and goes on to the
     * format validators.
     */
    private fun isEmpty(et: EditText): Boolean = et.text.toString().isEmpty()

    /**
     * The field id picks the icon: etCpf shows errorCpf, and any other field shows errorBirthDate.
     */
    private fun updateError(vararg et: EditText) {
        et.forEach {
            it.background = ContextCompat.getDrawable(context, R.drawable.shape_edit_text_error_hard)
            if (it.id == R.id.etCpf) {
                errorCpf.visibility = View.VISIBLE
            } else {
                errorBirthDate.visibility = View.VISIBLE
            }
            error = true
        }
    }

}
