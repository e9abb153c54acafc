/*
 * Plain data holder extending BaseResp, with only String properties, each reached through a getter
 * and setter that do no validation or conversion. It overrides getCode and setCode so the code
 * value lives in this class's own private field. Implementing Serializable lets an instance be
 * written with Java serialization, for example as an Intent extra.
 */
package com.zenvono.sryqgzb.http;

import com.zenvono.sryqgzb.BaseResp;

import java.io.Serializable;

/**
 * Every property is text, so any numeric comparison or flag test on these values has to be done by
 * callers after parsing or comparing strings.
 */
public class LoginResp extends BaseResp implements Serializable {

    /**
     * No field is initialised, so any property that is never set stays null; callers comparing
     * values should check for null or put the literal first.
     */
    private String token;

    private String userCode;

    private String userRoleLevel;

    private String userRoleName;

    /**
     * Backs the overridden getCode and setCode below, so a code set on or read from a LoginResp
     * goes through this field rather than through BaseResp's own accessors.
     */
    private String code;


    private String userRoleCode;

    private String parentArea;

    private String firstLogin;

    private String areaId;

    private String areaLevel;

    private String areaName;

    private String gender;

    private String gridId;

    private String gridName;

    private String headPic;

    private String lastLoginDate;

    private String lockStatus;

    private String mobileNo;

    private String orgId;

    private String orgName;

    private String positionCode;

    private String positionName;

    private String staffId;

    private String staffName;

    private String userId;

    private String bulletReadingNum;

    private String ccId;

    public String getParentArea() {
        return parentArea;
    }

    public void setParentArea(String parentArea) {
        this.parentArea = parentArea;
    }

    public String getAreaLevel() {
        return areaLevel;
    }

    public void setAreaLevel(String areaLevel) {
        this.areaLevel = areaLevel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Because this is an override, a caller holding the object as a BaseResp still reads this
     * class's field.
     */
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    public String getUserRoleLevel() {
        return userRoleLevel;
    }

    public void setUserRoleLevel(String userRoleLevel) {
        this.userRoleLevel = userRoleLevel;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public void setUserRoleName(String userRoleName) {
        this.userRoleName = userRoleName;
    }

    public String getUserRoleCode() {
        return userRoleCode;
    }

    public void setUserRoleCode(String userRoleCode) {
        this.userRoleCode = userRoleCode;
    }

    public String getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(String firstLogin) {
        this.firstLogin = firstLogin;
    }
    /**
     * Accessors only hand over references; nothing is trimmed, copied or checked on the way in or
     * out.
     */
    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getGender() {
        return gender;
    }

    public String getGridId() {
        return gridId;
    }

    public String getGridName() {
        return gridName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPositionCode() {
        return positionCode;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGridId(String gridId) {
        this.gridId = gridId;
    }

    public void setGridName(String gridName) {
        this.gridName = gridName;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBulletReadingNum() {
        return bulletReadingNum;
    }

    public void setBulletReadingNum(String bulletReadingNum) {
        this.bulletReadingNum = bulletReadingNum;
    }

    public String getCcId() {
        return ccId;
    }

    public void setCcId(String ccId) {
        this.ccId = ccId;
    }
}
