/*
 * Loads, holds and saves the application's user settings through one lazily created instance. The
 * constructor makes sure a settings directory under the user's home exists, reads a serialized
 * SettingBundle from the "setting" file there or falls back to defaults, deletes folders under
 * "sites" whose names match no configured site, and then connects the stored VPN handle if its
 * settings call for it. The bundle holds the general attributes, the site and user lists, the VPN
 * handle and the last-login record. Every mutator changes the bundle and then rewrites the whole
 * file. Host and port values are read from the site at selectedSiteIndex.
 */
package edu.norrovo.bsm.common.util;

import com.obvovel.util.Crypt;
import com.obvovel.util.Util;
import com.obvovel.util.vpn.ManualVPN;
import com.obvovel.util.vpn.VPNConnectable;

import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.SiteInfo;
import edu.norrovo.bsm.jEMS.util.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class contains all the user settings for the application which includes
 * The look and feel setting, the report severity setting, the logging level
 * setting, and the host address setting. All the servers that have been added
 * to the application, VPNConnectable that have been saved etc. are stored in
 * this class.
 * 
 * Singleton class
 */
public final class UserSettings implements Serializable {
    private static final long serialVersionUID = 6914938480360120507L;
    /** Log4j logger */
    private final static Logger log = Logger.getLogger(UserSettings.class
            .getName());

    /**
     * Set by the constructor, so it is null until instance() is first called; it ends with a
     * separator, so file and folder names can be appended directly.
     */
    public static String filePath;

    /**
     * Fallback values: the four host and port entries build the default site, four others seed a
     * new bundle's attribute map, and LOGGING_LEVEL also sets the logger level before any settings
     * file is read.
     */
    public static enum SettingDefaults {
        APP_HOST_ADDRESS("app-server.example"), HOST_PORT_NUMBER("6768"), PROFILES_PORT_NUMBER(
                "2212"), GRAPHIC_HOST_ADDRESS("app-server.example"), LOOK_AND_FEEL(
                "Metal"), REPORT_SEVERITY("DISABLE_REPORTS"), LOGGING_LEVEL(
                "ERROR"), SHOW_DEFAULT_GRAPHIC("true"), USER_NAME("Admin"), PASSWORD(
                "CHANGE_ME");

        private final String value;

        private SettingDefaults(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    
    /**
     * Keys of the attribute map; toString gives the display label. getUserSetting answers the
     * first four from the selected site, not from the attribute map.
     */
    public static enum SettingItem {
        APP_HOST_ADDRESS("App Host Address"),
        HOST_PORT_NUMBER("Host Port Number"),
        PROFILES_PORT_NUMBER("Profiles Port Number"),
        GRAPHIC_HOST_ADDRESS("Graphic Host Address"), 
        LOOK_AND_FEEL("Look and Feel"), 
        REPORT_SEVERITY("Report Severity"), 
        LOGGING_LEVEL("Logging Level"),
        SHOW_DEFAULT_GRAPHIC("Show Default Graphic");

        private final String name;

        private SettingItem(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Because writeObject and readObject handle only these five fields, and never call the default
     * field mechanism, a stored bundle holds just those values in that fixed order.
     */
    public class SettingBundle implements Serializable{
        private static final long serialVersionUID = 1L;
        
        private Map<SettingItem, String> attributes;
        private List<SiteInfo> sitesInfos;
        private List<UserInfo> usersInfos;
        private VPNConnectable vpnHandle;
        private LastUserInfo lastUserInfo;
        

        /**
         * Only the four non-site attributes are put in the map, because host and port values live
         * in each SiteInfo. The user list starts empty and the site list holds one default site.
         */
        public SettingBundle() {
            attributes = new HashMap<>();
            sitesInfos = new ArrayList<>();
            usersInfos = new ArrayList<>();
            
            attributes.put(SettingItem.LOOK_AND_FEEL, SettingDefaults.LOOK_AND_FEEL.getValue());
            attributes.put(SettingItem.REPORT_SEVERITY, SettingDefaults.REPORT_SEVERITY.getValue());
            attributes.put(SettingItem.LOGGING_LEVEL, SettingDefaults.LOGGING_LEVEL.getValue());
            attributes.put(SettingItem.SHOW_DEFAULT_GRAPHIC, SettingDefaults.SHOW_DEFAULT_GRAPHIC.getValue());
            
            sitesInfos.add(getDefaultSite());
            
            vpnHandle = getDefaultVPNConnectable();
            lastUserInfo = getDefaultLastUserInfo();
        }
        
        private UserInfo getDefaultUser(){
            return new UserInfo(SettingDefaults.USER_NAME.getValue());
        }
        
        private SiteInfo getDefaultSite(){
            return new SiteInfo("Default-Site", SettingDefaults.APP_HOST_ADDRESS.getValue(), SettingDefaults.HOST_PORT_NUMBER.getValue(), SettingDefaults.PROFILES_PORT_NUMBER.getValue(), SettingDefaults.GRAPHIC_HOST_ADDRESS.getValue());
        }
        
        private VPNConnectable getDefaultVPNConnectable(){
            return new ManualVPN();
        }
        private LastUserInfo getDefaultLastUserInfo(){
            return new LastUserInfo();
        }

        public Map<SettingItem, String> getAttributes() {
            return attributes;
        }

        public List<SiteInfo> getSitesInfos() {
            return sitesInfos;
        }

        public List<UserInfo> getUsersInfos() {
            return usersInfos;
        }
        
        public VPNConnectable getVpnHandle() {
            return vpnHandle;
        }
        
        public void setVpnHandle(VPNConnectable vpnHandle) {
            this.vpnHandle = vpnHandle;
        }
        public LastUserInfo getLastUserInfo() {
            return lastUserInfo;
        }
        public void setLastUserInfo(LastUserInfo lastUserInfo) {
            this.lastUserInfo = lastUserInfo;
        }
        

        /**
         * The write order must match readObject exactly; reordering or adding a field makes
         * existing files unreadable, and the outer constructor then replaces them with defaults.
         */
        private void writeObject(ObjectOutputStream out)
                throws IOException, ClassNotFoundException {
          
            out.writeObject(attributes);
            out.writeObject(sitesInfos);
            out.writeObject(usersInfos);
            out.writeObject(vpnHandle);
            out.writeObject(lastUserInfo);
        }
        
        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {

            attributes = (Map<SettingItem, String>) in.readObject();
            sitesInfos= (List<SiteInfo>) in.readObject();
            usersInfos = (List<UserInfo>) in.readObject();
            vpnHandle = (VPNConnectable) in.readObject();
            lastUserInfo= (LastUserInfo) in.readObject();
        }
        
        @Override
      public String toString() {
            return attributes.toString() +"\n"+ sitesInfos.toString() +"\n"+ usersInfos.toString() +"\n"+ vpnHandle.toString();
        }
    }

    private static UserSettings instance = null;
    private SettingBundle sb;
    private final File bundleFile;
    
    /**
     * Not part of the bundle, so it is never written to disk and starts at 0 on each run, which
     * selects the first site.
     */
    private int selectedSiteIndex=0;

    public int getSelectedSiteIndex() {
        return selectedSiteIndex;
    }

    public SiteInfo getSelectedSiteInfo() {
        assert sb.getSitesInfos().size()>0;
        return sb.getSitesInfos().get(selectedSiteIndex);
    }

    public String getSelectedSiteName() {
        return sb.getSitesInfos().get(selectedSiteIndex).getSiteName();
    }
    public String getSelectedSitePath(){
        // The site name goes through the same Util.shrinkWith(..., "_") transform that the
        // constructor uses when it matches folder names against configured sites.
        return filePath + Util.shrinkWith(sb.getSitesInfos().get(selectedSiteIndex).getSiteName(), "_");
    }


    /**
     * Synchronized so that concurrent first callers share one instance; the first call does disk
     * I/O and may start a VPN connection.
     */
    public static synchronized UserSettings instance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

   /**
    * The existing list is cleared and refilled in place, so references already taken from
    * getSiteInfos see the new contents. Passing that same list in leaves it empty, because it is
    * cleared before it is copied.
    */
   public void siteInfoListReload(List<SiteInfo> newList) {
        sb.getSitesInfos().clear();
        newList.forEach(si -> sb.getSitesInfos().add(si));
        saveToDisk();
    }

    public void userInfoListReload(List<UserInfo> newList) {
        sb.getUsersInfos().clear();
        newList.forEach(ui -> sb.getUsersInfos().add(ui));
        saveToDisk();
    }

    public List<SiteInfo> getSiteInfos() {
        return sb.getSitesInfos();
    }

    public List<UserInfo> getUserInfos() {
        return sb.getUsersInfos();
    }

    public Map<SettingItem, String> getAttributes() {
        return sb.getAttributes();
    }

    /**
     * put replaces any earlier value for the key. Values stored here for the four site-related
     * items are never returned by getUserSetting, which reads those from the selected site.
     */
    public void addAttribute(SettingItem key, String value) {
        sb.getAttributes().put(key, value);
        saveToDisk();
    }

    public void addSiteInfo(SiteInfo siteInfo) {
        sb.getSitesInfos().add(siteInfo);
        saveToDisk();
    }

    public void addUserInfo(UserInfo userInfo) {
        sb.getUsersInfos().add(userInfo);
        saveToDisk();
    }

    public void saveVPNHandle(VPNConnectable vpn) {
        sb.setVpnHandle(vpn);
        saveToDisk();
    }

    public void setLastUserInfo(LastUserInfo lastUserInfo) {
        sb.setLastUserInfo(lastUserInfo);
        saveToDisk();
    }

    /**
     * Writes the whole bundle over the file on each call. An IOException is only logged, so the
     * in-memory settings and the file can then differ.
     */
    public void saveToDisk() {
        try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bundleFile));) {
            out.writeObject(sb);       
        } catch (IOException ex) {
            log.error("Error Saving Setting File to Disk");
        }          
    }
    
    /**
     * On a fresh bundle, LOGGING_LEVEL returns "ERROR" from the attribute map and APP_HOST_ADDRESS
     * returns the host of site 0. A missing attribute returns null when assertions are disabled.
     */
    public String getUserSetting(SettingItem item) {
        String resultString;
        switch(item){
        case APP_HOST_ADDRESS:
            resultString = sb.getSitesInfos().get(selectedSiteIndex).getHostAddress();
            break;
        case HOST_PORT_NUMBER:
            resultString = sb.getSitesInfos().get(selectedSiteIndex).getPortNumber();
            break;
        case PROFILES_PORT_NUMBER:
            resultString = sb.getSitesInfos().get(selectedSiteIndex).getProfilesPort();
            break;
        case GRAPHIC_HOST_ADDRESS:
            resultString = sb.getSitesInfos().get(selectedSiteIndex).getGraphicHostAddress();
            break;
        default:
            assert sb.getAttributes().containsKey(item);
            resultString = sb.getAttributes().get(item);
        }
        return resultString;
    }


    /**
     * The bound is checked only by an assert. A bad index, including a negative one, fails later
     * with IndexOutOfBoundsException in the site getters.
     */
    public void setSelectedSiteIndex(int index) {
        assert index < sb.getSitesInfos().size();
        selectedSiteIndex=index;
    }
    
    public VPNConnectable getVpnHandle(){
        return sb.getVpnHandle();
    }
    
    public LastUserInfo getLastUserInfo() {
        return sb.getLastUserInfo();
    }


    /**
     * The logger level comes from the default because the settings file has not been read yet at
     * this point.
     */
    private UserSettings() {
       
        // Set the logging level for the log4j logger
        log.setLevel(Level.toLevel(SettingDefaults.LOGGING_LEVEL.getValue()));
        
        System.getProperty("os.name");
        String userHome = System.getProperty("user.home");
        filePath = userHome + File.separator + ".digisft730" + File.separator;
        log.info("filePath = " + filePath);
        File f = new File(filePath);
        // mkdir creates a single level only, so the user home directory must already exist. If a
        // plain file occupies the path, it is deleted and replaced by a directory; any failure
        // ends the application through JemsMDI.exit(0).
        if (!f.exists()) {
            if (!f.mkdir()) {
                log.error("Could not create directory for jEMS files");
                JemsMDI.exit(0);
            } else {
                log.info("Created directory for jEMS files");
            }
        } else if (!f.isDirectory()) {
            if (f.delete()) {
                if (!f.mkdir()) {
                    log.error("Could not create directory for jEMS files");
                    JemsMDI.exit(0);
                }
            } else {
                log.error("Could not delete existing file/directory for jEMS");
                JemsMDI.exit(0);
            }
        }

        bundleFile = new File(filePath + "setting");
        
        // Any read failure, such as a corrupt file or a changed class, is replaced by defaults
        // that are written back at once over the old file. When no file exists, defaults are only
        // written at the first mutator call.
        if(bundleFile.exists()){
            try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(bundleFile));) {
                sb = Util.cast(in.readObject());
            } catch (Exception ex) {
                sb = this.new SettingBundle();
                saveToDisk();
                log.error("Corruptted Setting File, Using Defaults");
            }
        } else {
            sb = this.new SettingBundle();
            log.info("No Setting File Found, Creating with Defaults");
        }
        
        // remove site folders that no longer belong to a configured site
        try{
            // Keeps each entry under "sites" whose file name equals no shrunk site name and
            // deletes it. If the sites folder does not exist, the listing throws, and the
            // constructor only logs that case.
            Files.list(Paths.get(filePath, "sites"))
                    .filter( path -> sb.sitesInfos
                                        .stream()
                                        .map(s->Util.shrinkWith(s.getSiteName(), "_"))
                                        .noneMatch(s->path.getFileName().toString().equals(s)))
                    .forEach(zombie->{
                        try {
                            Util.deleteDir(zombie);
                            log.info("deleting zombie site folder " + zombie.toString());
                        } catch (IOException ex1) {
                            log.error("can not delete non existing site folder " + zombie.getFileName());
                        }});
        } catch(IOException ex){
            log.error("can not list sites folder, no-op");
        }
        // A ManualVPN connects only when it is set to auto-launch; any other VPNConnectable
        // connects every time the settings load.
        VPNConnectable vpn = sb.getVpnHandle();
        if(vpn instanceof ManualVPN ){
            if(((ManualVPN)vpn).isAutoLaunch()){
                vpn.connect();
            }   
        }else {
           vpn.connect(); 
        }
 
    }
    
    /**
     * Static nested, so it serializes on its own, without an enclosing instance; savingID and
     * savingPass record whether the user wants the ID and password kept.
     */
    public static class LastUserInfo implements Serializable{
        private static final long serialVersionUID = 93835423804L;
        //This is used to tell whether the user wants to save the information or not
        private Boolean savingID = false;
        private Boolean savingPass = false;
        
        //This is used to hold the actual information
        private String savedID = "";
        private String savedPass = "";
        
        public LastUserInfo(){}
        
        
        public Boolean getSavingID() {
            return savingID;
        }

        public void setSavingID(Boolean savingID) {
            this.savingID = savingID;
        }

        public Boolean getSavingPass() {
            return savingPass;
        }

        public void setSavingPass(Boolean savingPass) {
            this.savingPass = savingPass;
        }

        public String getSavedID() {
            return savedID;
        }

        public void setSavedID(String savedID) {
            this.savedID = savedID;
        }

        public String getSavedPass() {
            return savedPass;
        }

        public void setSavedPass(String savedPass) {
            this.savedPass = savedPass;
        }
        
        /**
         * Fields are written in a fixed order that readObject mirrors. The password is stored as
         * the output of cipher.encrypt, or as an empty string if encryption throws, so a cipher
         * failure does not stop the settings from being saved.
         */
        private void writeObject(ObjectOutputStream out)
                throws IOException, ClassNotFoundException {
            out.writeObject(savingID);
            out.writeObject(savingPass);
            out.writeObject(savedID);

            Crypt cipher = new Crypt();
            try {
                out.writeObject(cipher.encrypt(savedPass));
            } catch (Exception ex) {
                out.writeObject("");
            }
        }
        
        /**
         * Any failure while reading or decrypting the last value, including a failed cast, leaves
         * savedPass as an empty string instead of aborting the read.
         */
        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            savingID = (Boolean) in.readObject();
            savingPass = (Boolean) in.readObject();
            savedID = (String) in.readObject();

            Crypt decipher = new Crypt();
            try {

                savedPass = decipher.decrypt((String) in.readObject());
            } catch (Exception ex) {
                savedPass = "";
            }
        }
    }




    
}
