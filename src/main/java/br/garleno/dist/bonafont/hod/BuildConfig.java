package br.garleno.dist.bonafont.hod;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.garleno.dist.bonafont.hod";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "5.3.3";
}
