/*
 * Callback pair: onSuccess receives an IBackendApi, onError a String value.
 */
package br.garleno.dist.bonafont.hod.interfaces;

import br.garleno.dist.bonafont.hod.service.IBackendApi;

public interface RequestListener {
    void onSuccess(IBackendApi backendApi);

    void onError(String value);
}
