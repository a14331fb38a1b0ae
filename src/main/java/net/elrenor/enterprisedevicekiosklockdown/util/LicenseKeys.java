package net.elrenor.enterprisedevicekiosklockdown.util;

/**
 * The Samsung Knox licence keys the app activates. The sources carry no key: both are empty until
 * a key issued for this app is filled in, and the licence manager refuses an empty key.
 */
public class LicenseKeys {

    public static final String KNOX_LICENSE_KEY = "";
    public static final String ENTERPRISE_LICENSE_KEY = "";
    public static final String knoxKey = KNOX_LICENSE_KEY;
    public static final String enterpriseKey = ENTERPRISE_LICENSE_KEY;
}
