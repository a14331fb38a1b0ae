/*
 * Describes one website entry: an id, name and address strings, an icon path, and integer startup,
 * subdomain and protocol codes. It implements Parcelable so entries can be passed between Android
 * components. writeToParcel writes the fields in a fixed order, and the Parcel constructor must
 * read them back in that same order. CREATOR is what the platform calls to rebuild single
 * instances and arrays.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class WebsiteNames implements Parcelable {

  int id;
  String iconImagePath;
  int startup;
  /**
   * With the no-argument constructor, subdomain starts at -1 and both names start empty. The
   * Parcel constructor overwrites all of these.
   */
  int subdomain = -1;
  String websiteName = "";
  String website = "";

  int protocol;

  public static final Creator<WebsiteNames> CREATOR = new Creator<WebsiteNames>() {
    @Override
    public WebsiteNames createFromParcel(Parcel in) {
      return new WebsiteNames(in);
    }

    @Override
    public WebsiteNames[] newArray(int size) {
      return new WebsiteNames[size];
    }
  };

  public WebsiteNames() {

  }

  public String getIconImagePath() {
    return iconImagePath;
  }

  public int getId() {
    return id;
  }

  public int getStartup() {
    return startup;
  }

  public int getSubdomain() {
    return subdomain;
  }

  /**
   * The display getter and setter work on the website field, not on a separate field.
   */
  public String getWebsiteDisplay() {
    return website;
  }

  public String getWebsiteName() {
    return websiteName;
  }

  public int getWebsiteProtocol() {
    return protocol;
  }

  /**
   * Reads must follow writeToParcel exactly. Swapping two reads, such as subdomain and startup,
   * would put each value in the other field without any error.
   */
  protected WebsiteNames(Parcel in) {
    id = in.readInt();
    subdomain = in.readInt();
    startup = in.readInt();
    protocol = in.readInt();
    websiteName = in.readString();
    website = in.readString();
    iconImagePath = in.readString();
  }

  public void setIconImagePath(String iconImagePath) {
    this.iconImagePath = iconImagePath;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setStartup(int startup) {
    this.startup = startup;
  }

  public void setSubdomain(int subdomain) {
    this.subdomain = subdomain;
  }

  public void setWebsiteDisplay(String website) {
    this.website = website;
  }

  public void setWebsiteName(String websiteName) {
    this.websiteName = websiteName;
  }

  public void setWebsiteProtocol(int protocol) {
    this.protocol = protocol;
  }

  @Override
  public int describeContents() {
    // The value 0 states that the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(subdomain);
    dest.writeInt(startup);
    dest.writeInt(protocol);
    dest.writeString(websiteName);
    dest.writeString(website);
    dest.writeString(iconImagePath);
  }
}
