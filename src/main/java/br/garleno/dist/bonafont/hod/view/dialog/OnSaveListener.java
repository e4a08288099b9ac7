/*
 * Callback that receives a text value when something is saved.
 */
package br.garleno.dist.bonafont.hod.view.dialog;

public interface OnSaveListener {
    void onSave(String text);
}
