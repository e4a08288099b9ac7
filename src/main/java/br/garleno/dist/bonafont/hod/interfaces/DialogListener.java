package br.garleno.dist.bonafont.hod.interfaces;

/**
 * Implemented by code that must react after a dialog closes.
 */
public interface DialogListener {
    /**
     * Chamado quando o dialog eh fechado
     */
    void onDialogDismiss();
}
