/*
 * A mutable holder for one playback's reporting fields, which OnlineTask reads on each timer run
 * to build its report. Fields are filled either through their setters or through set, which
 * matches a key against the public static key names and casts the value to String. Play state,
 * seek totals, st, boxplayRequestTime, interfacever and inner info have no key and must be set
 * through their own setters. When a QosInnerInfo is attached, OnlineTask takes connection type,
 * bandwidth, cid, cname and CDN IP from it instead of from the fields here.
 */
package com.zalnera.qos;

public class QosInfo {
    //隶属接口
    public static String UID = "uid";
    public static String VVID = "vvid";
    public static String TYPE = "type";
    public static String TYPENAME = "typeName";
    public static String TEC = "tec";
    public static String DEVICE = "device";
    public static String CHANNEL = "channel";
    public static String PLT = "plt";

    /**
     * Running seek totals; OnlineTask copies them in setQosInfo and reports only their change
     * since its last report.
     */
    private long seekBuffTime = 0;
    private int seekCount;

    /**
     * Holds one of the QosHelper STATUS_ codes; OnlineTask copies it in setQosInfo and sends no
     * full report unless it is a start, prepared, play, pause or buffer status.
     */
    private int mPlayState;

    /**
     * Starts as an empty string, while the other string fields start as null.
     */
    private String st = "";
    private String traceid;

    private String type;
    private String typeName;
    /**
     * These report fields are public as well as having accessors, so they can also be written
     * directly without set.
     */
    public String ft;
    public String romver;
    public String romchannel;
    public String interfacever;
    public String swtype;
    public String controlmode;
    public String serial;
    public String devicetype;
    public String apkname;
    public String usertype;
    public String appid;

    public static String FT = "ft";
    public static String ROMVER = "romver";
    public static String ROMCHANNEL = "romchannel";
    public static String SWTYPE = "swtype";
    public static String CONTROLMODE = "controlmode";
    public static String SERIAL = "serial";
    public static String DEVICETYPE = "devicetype";
    public static String APKNAME = "apkname";
    public static String USERTYPE = "usertype";
    public static String APPID = "appid";
    public static String TRACEID = "traceid";
    public String sectionId;
    public static String SECTIONID = "sectionId";

    private long boxplayRequestTime = 0;

    /**
     * When non-null, its values replace cid, cname, cdnIp, bwt and vt in OnlineTask's reports, and
     * its A value is parsed there as an integer.
     */
    private QosInnerInfo innerInfo;

    private String vvid;
    private String uid;
    private String tec;
    private String plt;
    private String device;
    private String channel;

    private String cid;
    private String cname;
    private String cdnIp;
    private String bwt;//宽带测试bwt
    private String vt;
    /**
     * The keys for cid, cname and vt are "C", "D" and "A", and cdnIp uses "ci"; set must be called
     * with these strings, not with the field names.
     */
    public static String CID = "C";
    public static String CNAME = "D";
    public static String CDNIP = "ci";
    public static String BWT = "bwt";
    public static String VT = "A";

    private String ver;
    public static String VER = "ver";

    /**
     * Routes a key to its setter with an unchecked cast: a non-String value throws
     * ClassCastException, a null key throws NullPointerException, a null value stores null and an
     * unknown key is ignored. Keys are compared in order with equals, e.g. set("C", "42") stores
     * "42" in cid.
     */
    public void set(String key, Object value) {

        if (key.equals(UID)) {
            setUid((String) value);
        } else if (key.equals(VVID)) {
            setVvid((String) value);
        } else if (key.equals(TYPE)) {
            setType((String) value);
        } else if (key.equals(TYPENAME)) {
            setTypeName((String) value);
        } else if (key.equals(TEC)) {
            setTec((String) value);
        } else if (key.equals(DEVICE)) {
            setDevice((String) value);
        } else if (key.equals(CHANNEL)) {
            setChannel((String) value);
        } else if (key.equals(PLT)) {
            setPlt((String) value);
        } else if (key.equals(FT)) {
            setFt((String) value);
        } else if (key.equals(ROMVER)) {
            setRomver((String) value);
        } else if (key.equals(ROMCHANNEL)) {
            setRomchannel((String) value);
        } else if (key.equals(SWTYPE)) {
            setSwtype((String) value);
        } else if (key.equals(CONTROLMODE)) {
            setControlmode((String) value);
        } else if (key.equals(SERIAL)) {
            setSerial((String) value);
        } else if (key.equals(DEVICETYPE)) {
            setDevicetype((String) value);
        } else if (key.equals(APKNAME)) {
            setApkname((String) value);
        } else if (key.equals(USERTYPE)) {
            setUsertype((String) value);
        } else if (key.equals(APPID)) {
            setAppid((String) value);
        } else if (key.equals(TRACEID)) {
            setTraceid((String) value);
        } else if (key.equals(SECTIONID)) {
            setSectionId((String) value);
        }

        else if (key.equals(CID)) {
            setCid((String) value);
        } else if (key.equals(CNAME)) {
            setCname((String) value);
        } else if (key.equals(CDNIP)) {
            setCdnIp((String) value);
        } else if (key.equals(BWT)) {
            setBwt((String) value);
        } else if (key.equals(VT)) {
            setVt((String) value);
        }
        else if (key.equals(VER)) {
            setVer((String) value);
        }

    }

    public QosInfo() {
    }

    /**
     * Returns null until inner info is attached; OnlineTask checks this to choose the source of
     * its connection fields.
     */
    public QosInnerInfo getQosInnerInfo() {
        return innerInfo;
    }

    public void setQosInnerInfo(QosInnerInfo innerInfo) {
        this.innerInfo = innerInfo;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getRomver() {
        return romver;
    }

    public void setRomver(String romver) {
        this.romver = romver;
    }

    public String getRomchannel() {
        return romchannel;
    }

    public void setRomchannel(String romchannel) {
        this.romchannel = romchannel;
    }

    public String getInterfacever() {
        return interfacever;
    }

    public void setInterfacever(String interfacever) {
        this.interfacever = interfacever;
    }

    public String getSwtype() {
        return swtype;
    }

    public void setSwtype(String swtype) {
        this.swtype = swtype;
    }

    public String getControlmode() {
        return controlmode;
    }

    public void setControlmode(String controlmode) {
        this.controlmode = controlmode;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public long getBoxplayRequestTime() {
        return boxplayRequestTime;
    }

    public void setBoxplayRequestTime(long boxplayRequestTime) {
        this.boxplayRequestTime = boxplayRequestTime;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getVvid() {
        return vvid;
    }

    public void setVvid(String vvid) {
        this.vvid = vvid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTec() {
        return tec;
    }

    public void setTec(String tec) {
        this.tec = tec;
    }

    /**
     * OnlineTask requires plt to be non-null and treats "atv" specially when choosing
     * QosHelper.NAME.
     */
    public String getPlt() {
        return plt;
    }

    public void setPlt(String plt) {
        this.plt = plt;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getSeekBuffTime() {
        return seekBuffTime;
    }

    public void setSeekBuffTime(long seekBuffTime) {
        this.seekBuffTime = seekBuffTime;
    }

    public int getSeekCount() {
        return seekCount;
    }

    public void setSeekCount(int seekCount) {
        this.seekCount = seekCount;
    }

    public int getPlayState() {
        return mPlayState;
    }

    /**
     * Reaches OnlineTask only when setQosInfo is called again, since OnlineTask keeps its own
     * copy.
     */
    public void setPlayState(int mPlayState) {
        this.mPlayState = mPlayState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Reported only when no inner info is attached, as are cname, cdnIp and bwt.
     */
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCdnIp() {
        return cdnIp;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }

    public String getBwt() {
        return bwt;
    }

    public void setBwt(String bwt) {
        this.bwt = bwt;
    }

    /**
     * Used as OnlineTask's connection type only when no inner info is attached.
     */
    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    /**
     * When null or empty, OnlineTask falls back to the app's package versionName.
     */
    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Lists most fields for logging, which OnlineTask does on each full run; ver, inner info and
     * boxplayRequestTime are not included.
     */
    @Override
    public String toString() {
        return "QosInfo{"
                + "vvid='" + vvid + '\''
                + ", uid='" + uid + '\''
                + ", tec='" + tec + '\''
                + ", plt='" + plt + '\''
                + ", channel='" + channel + '\''
                + ", seekBuffTime=" + seekBuffTime
                + ", seekCount=" + seekCount
                + ", mPlayState=" + mPlayState
                + ", st='" + st + '\''
                + ", traceid='" + traceid + '\''
                + ", type='" + type + '\''
                + ", typeName='" + typeName + '\''
                + ", device='" + device + '\''
                + ", ft='" + ft + '\''
                + ", romver='" + romver + '\''
                + ", romchannel='" + romchannel + '\''
                + ", interfacever='" + interfacever + '\''
                + ", swtype='" + swtype + '\''
                + ", controlmode='" + controlmode + '\''
                + ", serial='" + serial + '\''
                + ", devicetype='" + devicetype + '\''
                + ", apkname='" + apkname + '\''
                + ", usertype='" + usertype + '\''
                + ", appid='" + appid + '\''
                + ", sectionId='" + sectionId + '\''
                + ", cid='" + cid + '\''
                + ", cname='" + cname + '\''
                + ", cdnIp='" + cdnIp + '\''
                + ", bwt='" + bwt + '\''
                + ", vt='" + vt + '\''
                + '}';
    }
}
