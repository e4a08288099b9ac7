/*
 * Names the two mask kinds, CPF and CNPJ.
 */
package br.garleno.dist.bonafont.hod.utils;

public enum MaskType {
    CPF, CNPJ
}
