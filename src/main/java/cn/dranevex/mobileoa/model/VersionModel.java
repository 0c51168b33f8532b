/*
 * Carries a version value and a download URL as strings, both set by the constructor and
 * changeable through setters; toString prints both in quotes. Nothing here parses or compares the
 * version, and nothing checks the URL.
 */
package cn.dranevex.mobileoa.model;

public class VersionModel
{
    private String versionValue;
    private String downloadURL;

    public VersionModel(String versionValue, String downloadURL)
    {
        this.versionValue = versionValue;
        this.downloadURL = downloadURL;
    }

    public String getVersionValue()
    {
        return versionValue;
    }

    public void setVersionValue(String versionValue)
    {
        this.versionValue = versionValue;
    }

    public String getDownloadURL()
    {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL)
    {
        this.downloadURL = downloadURL;
    }

    @Override
    public String toString()
    {
        return "VersionModel{" +
                "versionValue='" + versionValue + '\'' +
                ", downloadURL='" + downloadURL + '\'' +
                '}';
    }
}
