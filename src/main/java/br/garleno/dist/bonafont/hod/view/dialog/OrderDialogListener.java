/*
 * Receives the user's choice from OrderDialog: accept or refuse.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

public interface OrderDialogListener {
    void onAccept();

    void onRefuse();
}
