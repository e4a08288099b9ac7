/*
 * Checks connectivity through ConnectivityManager's active network and, when offline, shows an
 * error dialog.
 */
package br.garleno.dist.bonafont.hod.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.view.dialog.ErrorDialog2;

public class InternetUtils {
	
	public static boolean hasConnection(final Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Verificando que há rede disponível e conectada.
		if(connMgr.getActiveNetworkInfo() != null)
			return (connMgr.getActiveNetworkInfo().isAvailable()
					&& connMgr.getActiveNetworkInfo().isConnected());

		return false;
	}

	/**
	 * Returns true when disconnected, the opposite of hasConnection, after showing the dialog
	 * tagged "InternetError". The context must be an AppCompatActivity or the cast throws
	 * ClassCastException.
	 */
	public static boolean handleConnection(final Context context) {
		final boolean disconnected = !hasConnection(context);
		if(disconnected) {
			new ErrorDialog2(context.getResources()
                    .getString(R.string.internet_error))
					.showDialog((AppCompatActivity) context, "InternetError");
		}
		return disconnected;
	}

	/**
	 * Checked exception whose message is always the same fixed offline text.
	 */
	public static class NoConnectionException extends Exception {
		@Override public String getMessage() {
			return "Você está desconectado!";
		}
	}
}
