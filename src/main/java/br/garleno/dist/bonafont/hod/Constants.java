/*
 * Holds the backend API base address for each environment and the one the app currently targets.
 */
package br.garleno.dist.bonafont.hod;

public class Constants {

    public static final String DISTRITOR_DEV =     "http://192.168.1.10:8080/api/";
    public static final String DISTRITOR_HOM =     "https://homologacao.vendor.example/api/";
    public static final String DISTRITOR_DEVPROD = "https://stage.vendor.example/api/";
    public static final String DISTRITOR_PROD =    "https://admin.app.client.example/api/";
    public static final String DISTRITOR_DEVPROD_LOCAL  = "https://devadmin.app.client.example/api/";
    public static final String DISTRITOR_LOCAL =    "http://web.devhost.example/develop-melhorias-webapi/";

    /**
     * Not final, so the target environment can be reassigned at runtime; it starts at the
     * production address.
     */
    public static String BASE_URL = DISTRITOR_PROD;
}
