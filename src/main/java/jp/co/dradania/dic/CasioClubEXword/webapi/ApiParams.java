/*
 * Holds the parameters sent to the web API as a mutable bean: each field has a plain getter and
 * setter, and nothing is validated, combined or derived here. Fields start at fixed defaults, so a
 * caller only sets what a given request needs.
 */
package jp.co.dradania.dic.CasioClubEXword.webapi;

import jp.co.dradania.dic.CasioClubEXword.common.Const;
import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;

/**
 * Webapi用パラメーターControl
 */
public class ApiParams {
    /**
     * String fields such as this one stay null until set, except typeDetail, which starts empty.
     */
    private String dicUrl = null;
    /**
     * The numeric codes are boxed Integers defaulting to 0; a setter can store null, which would
     * throw if a caller later unboxes the value.
     */
    private Integer prefectures = 0;
    private Integer gender = 0;
    private String birthday = null;
    private Integer occupation = 0;
    private Integer school = 0;
    private Integer grade = 0;
    private Integer type = 0;
    /**
     * Starts as an empty string rather than null, unlike the other String fields.
     */
    private String typeDetail = "";
    private Integer business = 0;
    private String contentsId = null;
    private String dataType = null;
    private String wordId = null;
    private String functionType = null;
    private Integer processingType = 0;
    /**
     * The setter keeps the given reference, so later changes to that GroupItem show through this
     * object.
     */
    private GroupItem groupItem = null;
    private String deviceToken = null;
    /**
     * A primitive int, so unlike the Integer fields it can never be null; it defaults to 1.
     */
    private int device = 1;
    /**
     * Defaults to Const.COUNTRY_JP, so requests carry that country unless setCountryType is
     * called.
     */
    private String countryType = Const.COUNTRY_JP;
    private String terminalId = null;
    private String appliId = null;
    /**
     * Starts at 1 rather than 0, unlike the other numeric codes.
     */
    private Integer version = 1;

    public String getDicUrl() {
        return dicUrl;
    }

    public void setDicUrl(String dicUrl) {
        this.dicUrl = dicUrl;
    }

    public Integer getPrefectures() {
        return prefectures;
    }

    /**
     * Accepts any value, including null; no range of codes is checked.
     */
    public void setPrefectures(Integer prefectures) {
        this.prefectures = prefectures;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getOccupation() {
        return occupation;
    }

    public void setOccupation(Integer occupation) {
        this.occupation = occupation;
    }

    public Integer getSchool() {
        return school;
    }

    public void setSchool(Integer school) {
        this.school = school;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeDetail() {
        return typeDetail;
    }

    /**
     * Passing null here replaces the empty default, so readers can no longer rely on a non-null
     * value.
     */
    public void setTypeDetail(String typeDetail) {
        this.typeDetail = typeDetail;
    }

    public Integer getBusiness() {
        return business;
    }

    public void setBusiness(Integer business) {
        this.business = business;
    }

    public String getContentsId() {
        return contentsId;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public Integer getProcessingType() {
        return processingType;
    }

    public void setProcessingType(Integer processingType) {
        this.processingType = processingType;
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getCountryType() {
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Like the other setters, this stores the value as given, with no trimming or format check.
     */
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getAppliId() {
        return appliId;
    }

    public void setAppliId(String appliId) {
        this.appliId = appliId;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * Null is accepted here too and replaces the default of 1.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }
}
