/*
 * Gson-mapped body for registering a server. It holds fixed product type and OS strings, plus the
 * app version and device UUID read from AppConfigManager when the object is created. The caller
 * sets the server ID, URL and node list. Every field can still be overwritten through its setter
 * before serialization.
 */
package app.net;

import ak.im.sdk.manager.AppConfigManager;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Field initializers read AppConfigManager, so its login config must already exist when this
 * object is constructed; a null login config makes the serialNumber initializer throw a
 * NullPointerException.
 */
public class ServerRegisterRequest {
    /**
     * productType	Y	string		产品类型
     */
    @SerializedName("productType")
    private String productType = "luobo";
    /**
     * deviceSystem	Y	string		操作系统
     */
    @SerializedName("deviceSystem")
    private String deviceSystem = "android";
    /**
     * ver	Y	string		app版本
     */
    @SerializedName("ver")
    private String ver = AppConfigManager.getInstance().getVersion();
    /**
     * serialNumber	Y	string		设备序列号
     */
    @SerializedName("serialNumber")
    private String serialNumber = AppConfigManager.getInstance().getmLoginCfg().getUuid();
    /**
     * serverId	Y	string		服务器ID
     */
    @SerializedName("serverId")
    private String serverId;
    /**
     * url	Y	string		服务器URL
     */
    @SerializedName("url")
    private String url;
    /**
     * nodeData	Y	array of nodeData		节点数据
     */
    @SerializedName("nodeData")
    private List<NodeInfo> nodeData;

    public String getDeviceSystem()
    {
        return deviceSystem;
    }

    /**
     * Returns the stored list itself, so callers that change it also change what gets serialized.
     */
    public List<NodeInfo> getNodeData()
    {
        return nodeData;
    }

    public String getProductType()
    {
        return productType;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getServerId()
    {
        return serverId;
    }

    public String getUrl()
    {
        return url;
    }

    public String getVer()
    {
        return ver;
    }

    public void setDeviceSystem(String deviceSystem)
    {
        this.deviceSystem = deviceSystem;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show up when the request is
     * serialized. A null list leaves nodeData null, and Gson then leaves the key out by default.
     */
    public void setNodeData(List<NodeInfo> nodeData)
    {
        this.nodeData = nodeData;
    }

    public void setProductType(String productType)
    {
        this.productType = productType;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public void setServerId(String serverId)
    {
        this.serverId = serverId;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * This replaces the version read from AppConfigManager at construction.
     */
    public void setVer(String ver)
    {
        this.ver = ver;
    }

}
