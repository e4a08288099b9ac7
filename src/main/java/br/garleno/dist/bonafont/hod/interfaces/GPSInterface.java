/*
 * Single callback, callDialog, that hands an int error code to the implementer.
 */
package br.garleno.dist.bonafont.hod.interfaces;

public interface GPSInterface {
    void callDialog(int errorCode);
}
