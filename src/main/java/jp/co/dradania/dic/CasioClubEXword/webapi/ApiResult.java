/*
 * A mutable holder for the values one web API call returns. Every field starts as false, null or 0
 * and changes only through its setter, so a caller reading a field the call did not fill gets that
 * default.
 */
package jp.co.dradania.dic.CasioClubEXword.webapi;

import java.util.Date;
import java.util.List;

import jp.co.dradania.dic.CasioClubEXword.group.data.GroupItem;

/**
 * Webapi用結果Control
 * HttpPostTask fills in the fields its API returns; the others keep these defaults.
 */
public class ApiResult {
    /**
     * Starts false, so a result no one set reads as a failure rather than a success.
     */
    private boolean result = false;
    private String resultStatus = null;
    private String appliId = null;
    private String terminalId = null;
    private String modelName = null;
    private String modelVersion = null;
    private String contentsId = null;
    /**
     * Reads 0 both when unset and when set to 0, so the default cannot be told apart from a real
     * index of 0.
     */
    private int collinsIndex = 0;
    private String movieUrl = null;
    private boolean isValid = false;
    /**
     * The setter keeps the given Date object itself, so later changes the caller makes to it show
     * through the getter.
     */
    private Date lastModified = null;
    /**
     * Stored and returned as the same list reference, and null until set, so callers must handle
     * null as well as an empty list.
     */
    private List<GroupItem> groupItemList = null;
    private String latestVersion = null;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getAppliId() {
        return appliId;
    }

    public void setAppliId(String appliId) {
        this.appliId = appliId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getContentsId() {
        return contentsId;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    public int getCollinsIndex() {
        return collinsIndex;
    }

    public void setCollinsIndex(int collinsIndex) {
        this.collinsIndex = collinsIndex;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public List<GroupItem> getGroupItemList() {
        return groupItemList;
    }

    public void setGroupItemList(List<GroupItem> groupItemList) {
        this.groupItemList = groupItemList;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
