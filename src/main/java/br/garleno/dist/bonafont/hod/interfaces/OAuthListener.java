/*
 * Callback pair: onResponse receives an OAuth object, onError a String value.
 */
package br.garleno.dist.bonafont.hod.interfaces;

import br.garleno.dist.bonafont.hod.model.OAuth;

public interface OAuthListener {
    void onResponse(OAuth oAuth);

    void onError(String value);
}
