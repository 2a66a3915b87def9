/*
 * Stand-in for the HF SmartLink library's found module (a radio library these machines lack):
 * a Wi-Fi module that took the network and answered.
 */
package com.gizwits.thirdconfig.hf;

public class SmartLinkedModule {

    /**
     * Nothing here ever sets mac or moduleIP, so both getters always give null. In the library, a
     * module handed to onLinked carries the MAC and IP address of the Wi-Fi module that answered.
     */
    private String mac;
    private String moduleIP;

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
