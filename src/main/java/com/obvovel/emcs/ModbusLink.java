package com.obvovel.emcs;

/**
 * Read-only serial link settings; the fields are set only through the constructors.
 */
public class ModbusLink {
    
    private int linkNumber = 0;
    private int baud = 0;
    private int parity = 0;
    
    public ModbusLink (int linkNumber, int baud, int parity){
        initialize (linkNumber, baud, parity);
    }
    
    /**
     * Baud given as text must parse as an integer, or NumberFormatException is thrown.
     */
    public ModbusLink (int linkNumber, String baud, int parity){
        initialize (linkNumber, Integer.parseInt(baud), parity);
    }
    
    private void initialize(int linkNumber, int baud, int parity){
        this.setLinkNumber(linkNumber);
        this.setBaud(baud);
        this.setParity(parity);    
    }

    /**
     * @return the baud
     */
    public int getBaud() {
        return baud;
    }

    /**
     * @param baud the baud to set
     */
    private void setBaud(int baud) {
        this.baud = baud;
    }

    /**
     * @return the linkNumber
     */
    public int getLinkNumber() {
        return linkNumber;
    }

    /**
     * @param linkNumber the linkNumber to set
     */
    private void setLinkNumber(int linkNumber) {
        this.linkNumber = linkNumber;
    }

    /**
     * @return the parity
     */
    public int getParity() {
        return parity;
    }

    /**
     * @param parity the parity to set
     */
    private void setParity(int parity) {
        this.parity = parity;
    }
    
    
}
