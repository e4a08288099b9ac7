/*
 * Callback contract with next and previous, neither taking arguments nor returning a value.
 */
package br.garleno.dist.bonafont.hod.interfaces;

public interface FragmentActivity {
    void next();

    void previous();
}
