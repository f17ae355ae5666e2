/*
 * Holds connection details for one named site (host address, port, profiles port and graphic host
 * address, all as strings) plus the time it was last updated. Sites are ordered by name without
 * regard to case, and toString returns that name, so a sorted list shows sites alphabetically by
 * name. Serialization is hand-written through writeObject and readObject, which must write and
 * read the six fields in the same order. fill copies another site's connection details into this
 * one while keeping this site's name.
 */
package edu.norrovo.bsm.jEMS.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <code>SiteInfo</code> class contains Site Information.
 * 
 */
public class SiteInfo implements Serializable, Comparable<SiteInfo> {

    private String siteName;

    private String hostAddress;

    private String portNumber;

    private String profilesPort;

    private String graphicHostAddress;

    private LocalDateTime lastUpdateTime;


    /**
     * The no-argument constructor leaves every field null for the setters to fill in.
     */
    public SiteInfo() {
    }

    /**
     * Sets the five descriptive fields; lastUpdateTime stays null until setLastUpdateTime is
     * called.
     */
    public SiteInfo(String siteNameString, String hostAddressString, String portNumberString, String profilesPortString,
            String graphicHostAddressString) {
        siteName = siteNameString;
        hostAddress = hostAddressString;
        portNumber = portNumberString;
        profilesPort = profilesPortString;
        graphicHostAddress = graphicHostAddressString;
    }

    /**
     * Copies the four address and port fields but keeps this object's siteName. It also clears
     * lastUpdateTime to null, so the refreshed entry reads as not yet updated. other must not be
     * null.
     */
    public void fill(SiteInfo other) {
        hostAddress = other.getHostAddress();
        portNumber = other.getPortNumber();
        profilesPort = other.getProfilesPort();
        graphicHostAddress = other.getGraphicHostAddress();
        lastUpdateTime = null;
    }

    /**
     * Writes the six fields as objects in a fixed order; readObject depends on that exact order,
     * so a field added here must be added at the same place there.
     */
    private void writeObject(ObjectOutputStream out) throws IOException, ClassNotFoundException {
        out.writeObject(siteName);
        out.writeObject(hostAddress);
        out.writeObject(portNumber);
        out.writeObject(profilesPort);
        out.writeObject(graphicHostAddress);
        out.writeObject(lastUpdateTime);
    }

    /**
     * Reads the six values back in the order writeObject wrote them; a stream whose values differ
     * in order or type fails with ClassCastException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        siteName = (String) in.readObject();
        hostAddress = (String) in.readObject();
        portNumber = (String) in.readObject();
        profilesPort = (String) in.readObject();
        graphicHostAddress = (String) in.readObject();
        lastUpdateTime = (LocalDateTime) in.readObject();

    }

    /**
     * @return Returns the siteName.
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * @param siteNameString
     *            The siteName to set.
     */
    public void setSiteName(String siteNameString) {
        siteName = siteNameString;
    }

    /**
     * @return Returns the HostAddress.
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * @param hostAddressString
     *            The HostAddress to set.
     */
    public void setHostAddress(String hostAddressString) {
        hostAddress = hostAddressString;
    }

    /**
     * @return Returns the portNumber.
     */
    public String getPortNumber() {
        return portNumber;
    }

    /**
     * @param portNumberString
     *            The portNumber to set.
     */
    public void setPortNumber(String portNumberString) {
        portNumber = portNumberString;
    }

    /**
     * @return Returns the profilesPort.
     */
    public String getProfilesPort() {
        return profilesPort;
    }

    /**
     * @param profilesPortString
     *            The profilesPort to set.
     */
    public void setProfilesPort(String profilesPortString) {
        this.profilesPort = profilesPortString;
    }

    /**
     * @return Returns the Graphic HostAddress.
     */
    public String getGraphicHostAddress() {
        return graphicHostAddress;
    }

    /**
     * @param GraphicHostAddressString
     *            The Graphic HostAddress to set.
     */
    public void setGraphicHostAddress(String GraphicHostAddressString) {
        graphicHostAddress = GraphicHostAddressString;
    }

    /**
     * @return Returns the lastUpdateTime.
     */
    public LocalDateTime getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * @param lastUpdateTime
     *            the lastUpdateTime to set.
     */
    public void setLastUpdateTime(LocalDateTime lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String toString() {
        return getSiteName();
    }

    /**
     * Case-insensitive name order: "alpha" and "ALPHA" compare as 0, and "Beta" sorts after
     * "alpha". Both siteName values must be non-null, or compareToIgnoreCase throws
     * NullPointerException.
     */
    public int compareTo(SiteInfo o) {
        return siteName.compareToIgnoreCase(o.siteName);
    }
}
