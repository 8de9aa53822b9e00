/*
 * Holds a user or group member profile as mutable string, int and boolean fields, and is
 * serializable so it can be passed or stored whole. Most string fields start as "", so getters
 * return empty text rather than null unless a setter stores null; sid starts as null. A second set
 * of fields, declared after the first getters, carries member data. Four of its setters
 * (setFirstName, setLastName, setMemberRole, setUserId) also write company, title, gender and bio,
 * so the older getters see that member data. On each of those shared fields, whichever setter runs
 * last wins.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class ProfileInfo implements Serializable {

    /**
     * All three flags start false explicitly, and nothing in this class sets one from another.
     */
    private boolean active = false;
    private boolean verified = false;
    private boolean deleted = false;

    /**
     * age and gender start at 0. rank has no initializer but, being an int, also starts at 0.
     * gender is overwritten each time setMemberRole runs.
     */
    private int age = 0;
    private int gender = 0;
    private int rank;

    /**
     * sid has no initializer, so unlike the strings below it, getSid returns null until setSid
     * runs.
     */
    private String sid;
    private String uid = "";
    private String name = "";
    private String nickname = "";
    private String token = "";
    private String lang = "";
    private String code = "";
    private String email = "";
    private String phone = "";
    /**
     * bio is also written by setUserId, which copies the user id here.
     */
    private String bio = "";
    private String avatar = "";
    private String extra = "";

    /**
     * The address parts start as "". Only address has a getter that turns a stored null back into
     * "".
     */
    private String country = "";
    private String province = "";
    private String city = "";
    private String zip = "";
    private String address = "";

    /**
     * title is overwritten by setLastName, and years, like rank, starts at 0.
     */
    private String title = "";
    private String remark = "";
    private int years;
    private String position = "";

    /**
     * company is overwritten by setFirstName. department and mobile are separate from deptName and
     * cellPhone declared further down, so setting one leaves the other as it was.
     */
    private String company = "";
    private String department = "";
    private String mobile = "";
    private String fax = "";
    private String nationality = "";
    private String website = "";
    private String street = "";
    private String url = "";
    private String summary = "";

    public String getSid() {
        return sid;
    }

    /**
     * Unlike the other getters, this replaces a null address with "" and stores it. So
     * setAddress(null) followed by getAddress yields "", and the field holds "" afterwards,
     * including in later serialization.
     */
    public String getAddress() {
        if (address == null) {
            address = "";
        }
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getBio() {
        return bio;
    }

    public String getLang() {
        return lang;
    }

    public String getFax() {
        return fax;
    }

    public String getStreet() {
        return street;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * A later setFirstName replaces this value. Setting company after setFirstName changes only
     * company, so getCompany and getFirstName then differ.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public String getSummary() {
        return summary;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * A later setLastName replaces this title with the last name. A title set after setLastName
     * leaves lastName unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setYears(int years) {
        this.years = years;
    }

    /**
     * setMemberRole also writes gender, so the last of the two calls decides what getGender
     * returns.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNationality() {
        return nationality;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUid() {
        return uid;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getWebsite() {
        return website;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCompany() {
        return company;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile() {
        return mobile;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTitle() {
        return title;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getYears() {
        return years;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getGender() {
        return gender;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getAge() {
        return age;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    /**
     * setUserId also writes bio, so the last of the two calls decides what getBio returns.
     */
    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPosition() {
        return position;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getExtra() {
        return extra;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCity() {
        return city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public String getEmail() {
        return email;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getProvince() {
        return province;
    }

    /**
     * These member fields are stored apart from the profile fields above. Apart from the four
     * setters that copy into company, title, gender and bio, setting one of them leaves the older
     * fields untouched. Strings start as "", manager starts false, and memberRole and
     * modifiedMemberRole start at 0.
     */
    private String account = "";
    private String accountType = "";
    private String adminRole = "";
    private String assistant = "";
    private String buildingGroup = "";
    private String cellPhone = "";
    private String contactCategory = "";
    private String crisisGroup = "";
    private String deptName = "";
    private String editAuth = "";
    private String firstName = "";
    private String gmail = "";
    private String homePhone = "";
    private String lastName = "";
    private boolean manager;
    /**
     * memberRole and modifiedMemberRole are independent; only setMemberRole copies into gender.
     */
    private int memberRole;
    private int modifiedMemberRole;
    private String perId = "";
    private String phoneCountryCode = "";
    private String roleGroup = "";
    private String shortNum = "";
    private String sid2 = "";
    private String staffId = "";
    private String teacherId = "";
    private String userId = "";
    private String userName = "";
    private String version = "";
    private String workExtension = "";
    private String workPhone = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAdminRole() {
        return adminRole;
    }

    public void setAdminRole(String adminRole) {
        this.adminRole = adminRole;
    }

    public String getAssistant() {
        return assistant;
    }

    public String getBuildingGroup() {
        return buildingGroup;
    }

    public void setBuildingGroup(String buildingGroup) {
        this.buildingGroup = buildingGroup;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getContactCategory() {
        return contactCategory;
    }

    public void setContactCategory(String contactCategory) {
        this.contactCategory = contactCategory;
    }

    public String getCrisisGroup() {
        return crisisGroup;
    }

    public void setCrisisGroup(String crisisGroup) {
        this.crisisGroup = crisisGroup;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEditAuth(String editAuth) {
        this.editAuth = editAuth;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Example: setFirstName("X") makes getFirstName and getCompany both return "X". A null
     * argument nulls both, so getCompany can then return null despite its "" default.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
        this.company = firstName; // the member lists and @ picker read a first name as company
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Example: setLastName("X") makes getLastName and getTitle both return "X", and a null
     * argument sets both to null.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
        this.title = lastName; // and a last name as title
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public int getMemberRole() {
        return memberRole;
    }

    /**
     * Example: setMemberRole(2) makes getMemberRole and getGender both return 2. A later
     * setGender(1) changes only gender.
     */
    public void setMemberRole(int memberRole) {
        this.memberRole = memberRole;
        this.gender = memberRole; // a group member's role as gender
    }

    /**
     * modifiedMemberRole is not copied into any other field; gender follows only memberRole.
     */
    public void setModifiedMemberRole(int modifiedMemberRole) {
        this.modifiedMemberRole = modifiedMemberRole;
    }

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public String getRoleGroup() {
        return roleGroup;
    }

    public void setRoleGroup(String roleGroup) {
        this.roleGroup = roleGroup;
    }

    public String getShortNum() {
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public String getSid2() {
        return sid2;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Example: setUserId("u1") makes getUserId and getBio both return "u1". Whether this call runs
     * before or after setBio decides which value bio keeps.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        this.bio = userId; // a member's id as bio
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWorkExtension() {
        return workExtension;
    }

    public void setWorkExtension(String workExtension) {
        this.workExtension = workExtension;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
