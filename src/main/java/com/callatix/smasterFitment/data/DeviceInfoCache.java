/*
 * Holds one diffuser of the user's list as plain fields: DeviceInfoDao fills the key fields
 * through the eight-argument constructor and the rest through setters. The app then updates the
 * live state through setters. Only the fields with columns in DeviceInfo survive a round trip
 * through DeviceInfoDao. onLine, isLan and iNong are kept in memory only.
 */
package com.callatix.smasterFitment.data;

import java.io.Serializable;

import io.xlink.wifi.sdk.XDevice;

/**
 * One diffuser of the user's list, as stored by DeviceInfoDao. onLine: 0 connecting, 3 connected
 * and verifying, 1 online, 2 offline, -999 password mismatch.
 */
public class DeviceInfoCache implements Serializable {

    /**
     * The "" defaults keep a no-argument instance free of null strings. The eight-argument
     * constructor copies its arguments as given, so a null passed there is stored as null.
     */
    private String productId = "";
    private String name = "";
    private String deviceType = "";
    private String mac = "";
    private XDevice xDevice;
    private String model = "";
    private String userAccount = "";
    /**
     * -999 by default, the same id as an account's "other" group in GroupInfoCache.
     */
    private int groupID = -999;
    private String pwd = "";
    /**
     * Starts at 2 (offline) and has no column in DeviceInfo, so a cache read back from
     * DeviceInfoDao is offline until a caller sets another state.
     */
    private int onLine = 2;
    private boolean isLan;
    private int iNong;

    public DeviceInfoCache() {
    }

    public DeviceInfoCache(String productId, String name, String deviceType, String mac, XDevice xDevice,
            String model, String userAccount, int groupID) {
        this.productId = productId;
        this.name = name;
        this.deviceType = deviceType;
        this.mac = mac;
        this.xDevice = xDevice;
        this.model = model;
        this.userAccount = userAccount;
        this.groupID = groupID;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // After this setter, getName never returns null; setDeviceType and setPwd follow the same
        // rule.
        this.name = name == null ? "" : name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType == null ? "" : deviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        // Unlike setName, setMac stores null as given.
        this.mac = mac;
    }

    public XDevice getXDevice() {
        return xDevice;
    }

    public void setXDevice(XDevice xDevice) {
        this.xDevice = xDevice;
    }

    public String getModel() {
        return model;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd == null ? "" : pwd;
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public void setLan(boolean isLan) {
        this.isLan = isLan;
    }

    public int getiNong() {
        return iNong;
    }

    public void setiNong(int iNong) {
        this.iNong = iNong;
    }
}
