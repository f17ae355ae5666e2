/*
 * Common contract for the VPN launchers. Each string constant equals the toString() of the class
 * of the same name, so a stored name can be matched to its class.
 */
package com.obvovel.util.vpn;

import java.io.Serializable;

public interface VPNConnectable extends Serializable {

    public static final String ManualVPN = "ManualVPN";
    public static final String RasdialVPN = "RasdialVPN";
    public static final String OpenVPN = "OpenVPN";
    
    public static final String CiscoVPN = "CiscoVPN";

    public void connect();

    public void disconnect();

    public boolean isConnected();
}
