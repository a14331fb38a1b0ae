/*
 * A plain serializable record of a user or device registration: identity and activation fields,
 * contact details, status and message text, coordinates as strings, and app lists, location and
 * mobile details kept as JSON-encoded strings.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class User implements Serializable {
    public String Id;
    public String UserName;
    public String ActivationCode;
    public String IMEI;
    public String IMEIORMAC;
    public int jobId;
    public String Email;
    public String ContactNo;
    public String OrgName;
    public String status;
    public String msg;
    public String JsonStringAllApps;
    public String JsonStringAllowedApps;
    public String JsonStringLocation;
    public String JsonStringMobileDetails;
    public String Latitude;
    public String Longitude;
    public String CheckGeofencing;
    public String title;
}
