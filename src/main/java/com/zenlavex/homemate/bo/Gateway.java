/*
 * Plain holder for one gateway's settings and status: radio network values (channel, PAN ids,
 * security key), local addressing (DHCP or static mode with IP, gateway and mask), push and domain
 * server endpoints, several separate version values, and locale data (time zone, daylight-saving
 * flag, country). Every accessor reads or writes exactly one field with no checks or conversions,
 * so any validation has to happen where the values are parsed or sent. toString lists every field
 * and then appends BaseBo's own string.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

public class Gateway extends BaseBo implements Serializable {
    /**
     * A fixed serial UID keeps the version check on serialized instances stable across recompiles;
     * changing it makes previously stored instances unreadable.
     */
    private static final long serialVersionUID = 6279864708365766742L;
    /**
     * The int fields default to 0 until a setter runs, so here a 0 looks the same as a value that
     * was never set.
     */
    private int channel;//网关信道
	private int dhcpMode;//DHCP/static模式
	private int dst;//是否开启冬夏令时
    /**
     * Both PAN ids are held as plain ints, and their setters accept any value without a range
     * check.
     */
    private int panID;//网关PANID
    private int externalPanID;//扩展PANID
	private int activatedState;//激活状态
    private int masterSlaveFlag;//是否主从网关
    private int domainServerPort;//域名服务器端口
    /**
     * An int kept apart from the string software, hardware, coordinator and system versions; the
     * class never relates them to each other.
     */
    private int versionID;//版本号
	private int staticServerPort;//远程推送服务器端口
	private int netState;//是否能联网
    /**
     * String fields default to null, and their getters return null until a setter has run.
     */
    private String gatewayId;//网关ID
	private String password;//网关密码
	private String securityKey;//网关安全密钥
	private String staticServerIP;//远程推送服务器地址
	private String domainName;//域名
    private String softwareVersion;//软件版本
	private String hardwareVersion;//硬件版本
	private String localNetMask;//掩码
	private String localGateway;//网关地址
	private String localStaticIP;//本地static IP
	private String timeZone;//时区
    /**
     * homeName and model are free text, stored exactly as given.
     */
    private String homeName;//房屋名称
    private String model;//型号
    private String uploadUser;//上传主机用户

    // 网关协调器版本
    private String coordinatorVersion;

    // 系统版本
    private String systemVersion;

    // 国家
    private String country;

    // 国家号
    private String countryCode;

    public String getUploadUser() {
        return uploadUser;
    }

    public void setUploadUser(String uploadUser) {
        this.uploadUser = uploadUser;
    }

    public int getActivatedState() {
        return activatedState;
    }

    public void setActivatedState(int activatedState) {
        this.activatedState = activatedState;
    }
	
	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public int getStaticServerPort() {
		return staticServerPort;
	}

	public void setStaticServerPort(int staticServerPort) {
		this.staticServerPort = staticServerPort;
	}

	public String getStaticServerIP() {
		return staticServerIP;
	}

	public void setStaticServerIP(String staticServerIP) {
		this.staticServerIP = staticServerIP;
	}

	public int getDomainServerPort() {
		return domainServerPort;
	}

	public void setDomainServerPort(int domainServerPort) {
		this.domainServerPort = domainServerPort;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getLocalStaticIP() {
		return localStaticIP;
	}

	public void setLocalStaticIP(String localStaticIP) {
		this.localStaticIP = localStaticIP;
	}

	public String getLocalGateway() {
		return localGateway;
	}

	public void setLocalGateway(String localGateway) {
		this.localGateway = localGateway;
	}

	public String getLocalNetMask() {
		return localNetMask;
	}

	public void setLocalNetMask(String localNetMask) {
		this.localNetMask = localNetMask;
	}

	public int getDhcpMode() {
		return dhcpMode;
	}

	public void setDhcpMode(int dhcpMode) {
		this.dhcpMode = dhcpMode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(int dst) {
        this.dst = dst;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPanID() {
        return panID;
    }

    public void setPanID(int panID) {
        this.panID = panID;
    }

    public int getExternalPanID() {
        return externalPanID;
    }

    public void setExternalPanID(int externalPanID) {
        this.externalPanID = externalPanID;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public int getMasterSlaveFlag() {
        return masterSlaveFlag;
    }

    public void setMasterSlaveFlag(int masterSlaveFlag) {
        this.masterSlaveFlag = masterSlaveFlag;
    }

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCoordinatorVersion() {
        return coordinatorVersion;
    }

    public void setCoordinatorVersion(String coordinatorVersion) {
        this.coordinatorVersion = coordinatorVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getNetState() {
        return netState;
    }

    public void setNetState(int netState) {
        this.netState = netState;
    }

    @Override
    public String toString() {
        // Fields appear in a different order from their declarations. Strings are single-quoted
        // and ints are not, so a null string prints as 'null'.
        return "Gateway{" +
                "gatewayId='" + gatewayId + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", staticServerPort=" + staticServerPort +
                ", staticServerIP='" + staticServerIP + '\'' +
                ", domainServerPort=" + domainServerPort +
                ", versionID=" + versionID +
                ", domainName='" + domainName + '\'' +
                ", localStaticIP='" + localStaticIP + '\'' +
                ", localGateway='" + localGateway + '\'' +
                ", localNetMask='" + localNetMask + '\'' +
                ", dhcpMode=" + dhcpMode +
                ", model='" + model + '\'' +
                ", homeName='" + homeName + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", dst=" + dst +
                ", channel=" + channel +
                ", panID=" + panID +
                ", externalPanID=" + externalPanID +
                ", securityKey='" + securityKey + '\'' +
                ", password='" + password + '\'' +
                ", uploadUser='" + uploadUser + '\'' +
                ", activatedState=" + activatedState +
                ", masterSlaveFlag=" + masterSlaveFlag +
                ", netState=" + netState +
                ", coordinatorVersion='" + coordinatorVersion + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", country='" + country + '\'' +
                ", countryCode='" + countryCode + '\'' +
                "} " + super.toString();
    }
}
