/*
 * Holds one user or member record as a serializable bean: profile and contact data, social and
 * status flags, counters, location, organisation and role settings, and feature switches. Most
 * accessors are a plain getter or setter on their own field, but some names share one.
 * getUserType, getOp and setChangeType all use userType, and isHidden and isDepartment both read
 * hidden. isSelected, isAddItem and setAddItem use selected, and getType and getItemType both read
 * type. The children list lets a record hold nested UserInfo records, and collections and
 * department are kept by reference, not copied.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfo  implements Serializable {

    /**
     * Package-private like email and children, so classes in this package can read and write it
     * without the accessors.
     */
    int type;
    /**
     * Has no initializer, so getDepartment returns null until setDepartment is called.
     */
    private MessageEntity department;
    private String realName = "";
    private String mobile = "";
    /**
     * Also read and written by isAddItem and setAddItem, so those methods and isSelected and
     * setSelected act on one flag.
     */
    private boolean selected = false;//是否选中
    private String account = "";
    private String userName = ""; //用户名
    /**
     * Starts at 0 and is separate from id and shortNum, which have their own setters.
     */
    private long userId = 0;
    /**
     * gender, userType, grade and category are bytes, so their setters take only values from -128
     * to 127.
     */
    private byte gender = 0;//性别
    /**
     * Shared with setChangeType and getOp, so setChangeType((byte) 2) makes both getUserType and
     * getOp return 2.
     */
    private byte userType = 0;//用户类型
    private int age = 0;
    private boolean online = false;//是否在线
    private String signature = "";
    private boolean friend = false;//是否是好友
    private boolean blocked = false;//是否黑名单
    /**
     * top and pinned are separate fields, so setting one leaves the other unchanged.
     */
    private boolean top = false;//是否置顶
    private boolean star = false;//是否星标
    private boolean admin = false;//是否是管理员
    private boolean deleted = false;//是否删除
    private boolean verified = false;
    private boolean notify = false;
    private long lastLoginTime = 0;
    private long lastActiveTime = 0;
    /**
     * Unlike the other strings here it has no "" default, so getNickName and toString see null
     * until setNickName runs.
     */
    private String nickName;
    private String avatar = ""; //头像
    private String cover = "";
    private String province = "";
    private byte grade = 0;//用户等级
    private String city = "";
    private int score = 0; //积分
    /**
     * score, rank and fans are independent ints, and rank is not computed from score.
     */
    private int rank = 0; //排名
    private int fans = 0;//粉丝数
    private boolean vip; //是否是VIP
    private byte category = 0;//用户分类
    /**
     * enabled and active start true, while every other boolean in the class starts false.
     */
    private boolean enabled = true;
    private boolean locked = false;//是否锁定
    private boolean invisible = false;
    /**
     * Starts at 0 and is separate from grade, which is a byte field of its own.
     */
    private int level = 0;//等级

    private int order = 0;//排序值
    private boolean pinned = false;//是否置顶
    private String remark = "";//备注
    /**
     * isDepartment also returns this flag, so a row marked hidden also reports as a department.
     */
    private boolean hidden = false;//是否隐藏
    private boolean active = true;//激活状态
    String email = "";
    /**
     * Package-private and starts empty; setChildren stores the caller's own list, so the nested
     * records are the ones the caller built.
     */
    List<UserInfo> children = new ArrayList<UserInfo>();

    /**
     * The coordinates start at 0 and location at "", and the text is not derived from the numbers.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String location = "";

    private boolean loaded = false;//是否已加载过信息
    /**
     * groups and alertSoundList both hold Notification2 objects but are separate lists.
     */
    private List<Notification2> groups = new ArrayList<Notification2>();//所在群组列表
    private boolean expanded = false;//是否扩展查看

    /**
     * The time fields are plain longs stored as given, and nothing in the class reads the clock.
     */
    private long joinTime = 0;//加入时间
    private long lastMsgTime = 0;//最后一条消息时间
    /**
     * checked and selected are two distinct flags, so setChecked does not touch selected.
     */
    private boolean checked = false;//是否选中
    private String pinyin = "";//用户名称拼音
    /**
     * Starts at 0 and changes only through setIndex, so it does not follow a position in any list.
     */
    private int index = 0;//下标
    private int messageCount = 0;//消息数量
    /**
     * unreadCount and messageCount are independent, and nothing here checks that the unread count
     * stays at or below the total.
     */
    private int unreadCount = 0;//未读消息数量

    private String description = "";
    public UserInfo() {
        userName = "";
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getLevel() {
        return level;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public byte getGender() {
        return gender;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getEmail() {
        return email;
    }

    public void setDepartment(MessageEntity department) {
        // Stores the given object itself, so later changes to it are visible through
        // getDepartment.
        this.department = department;
    }

    public int getIndex() {
        return index;
    }

    public void setChildren(List<UserInfo> children) {
        // Replaces the children list with the caller's own, and passing null makes getChildren
        // return null.
        this.children = children;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getSignature() {
        return signature;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getType() {
        return type;
    }

    public void setGrade(byte grade) {
        this.grade = grade;
    }

    public long getUserId() {
        return userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        // Replaces a null userName with "" on read and keeps it, so after setUserName(null) this
        // returns "" and the field holds "" from then on.
        if (userName==null){
            userName = "";
        }

        return userName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUserType(byte userType) {
        this.userType = userType;
    }

    public String getRemark() {
        return remark;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvince() {
        return province;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public List<Notification2> getGroups() {
        return groups;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getDescription() {
        return description;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAccount() {
        return account;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isActive() {
        return active;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isOnline() {
        return online;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isVip() {
        return vip;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Joins the fields with no separator after "username": type 2 and userName "amy" give
     * "type:2;usernameamy". A null userName prints as "null" because the field is read directly
     * rather than through getUserName.
     */
    public String describe(){
        return "type:"+type+";"+"username"+userName;
    }

    public boolean isTop() {
        return top;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getLocation() {
        return location;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setStar(boolean star) {
        this.star = star;
    }

    public String getRealName() {
        return realName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public byte getCategory() {
        return category;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCover() {
        return cover;
    }

    public boolean isStar() {
        return star;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getScore() {
        return score;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUserName(String userName) {
        // Accepts null; getUserName later turns it into "", while describe and toString print
        // "null" until then.
        this.userName = userName;
    }

    public MessageEntity getDepartment() {
        return department;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<UserInfo> getChildren() {
        return children;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCity() {
        return city;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getFans() {
        return fans;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setGroups(List<Notification2> groups) {
        this.groups = groups;
    }

    public int getRank() {
        return rank;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte getGrade() {
        return grade;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public int getAge() {
        return age;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public byte getUserType() {
        return userType;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public int getOrder() {
        return order;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        // For userId 7, userName "amy" and an unset nickName this gives
        // "userId:7;userName:amy;nickName:null", because nickName has no default.
        return "userId:"+userId+";userName:"+userName+";nickName:"+nickName;
    }

    /**
     * The fields from here on start at "" for strings, an empty list for alertSoundList, and 0 or
     * false otherwise.
     */
    private String address = "";
    /**
     * Starts as an empty list, and setAlertSoundList keeps the caller's list itself.
     */
    private List<Notification2> alertSoundList = new ArrayList<>();
    private String buildingName = "";
    private String buildingScopeArray = "";
    /**
     * A separate id from userId, so setId does not change getUserId.
     */
    private long id;
    private String logoUrl = "";
    private String mbtilesBuildingScope = "";
    private int memberType;
    private byte modifiedRole;
    private String name = "";
    private String organizationName = "";
    /**
     * Has its own field, and setModifiedRole writes modifiedRole rather than this one, so getRole
     * is not affected by it.
     */
    private byte role;
    private int roleId;
    private int roleType;
    private long shortNum;
    /**
     * All the support flags start false.
     */
    private boolean supportAlert;
    private boolean supportCheckIn;
    private boolean supportEmail;
    private boolean supportMap;
    private boolean supportMuster;
    private boolean supportPanic;
    private boolean supportSms;
    private String tipTemplateXmlUrl = "";
    private long tipTimestamp;
    private long updateTime;
    private boolean upgrade;
    private String vipCode = "";
    private String vipId = "";
    private String vipName = "";

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlertSoundList(List<Notification2> alertSoundList) {
        this.alertSoundList = alertSoundList;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getBuildingScopeArray() {
        return buildingScopeArray;
    }

    /** The member change (1 add, 2 remove, 3 update) the stored changes give (GroupMemberDao3.getChangedMembers), read as getOp. */
    public void setChangeType(byte changeType) {
        // Writes the same field as setUserType, so a change type replaces any user type stored
        // before, and the reverse holds too.
        this.userType = changeType;
    }

    /** Section header rows of a member list (ChoseReunificationMembersActivity) are the hidden ones. */
    public boolean isDepartment() {
        // Returns the hidden flag, so setHidden(true) is what makes this true.
        return hidden;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getItemType() {
        // Reads type, the same package-private field that getType returns.
        return type;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMbtilesBuildingScope(String mbtilesBuildingScope) {
        this.mbtilesBuildingScope = mbtilesBuildingScope;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setModifiedRole(byte modifiedRole) {
        this.modifiedRole = modifiedRole;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The member change the circle editor marks (1 add, 2 remove, 3 update) as userType. */
    public byte getOp() {
        // Reads userType, so it returns whatever setUserType or setChangeType wrote last.
        return userType;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public byte getRole() {
        return role;
    }

    public void setRole(byte role) {
        this.role = role;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setShortNum(long shortNum) {
        this.shortNum = shortNum;
    }

    public void setSupportAlert(boolean supportAlert) {
        this.supportAlert = supportAlert;
    }

    public void setSupportCheckIn(boolean supportCheckIn) {
        this.supportCheckIn = supportCheckIn;
    }

    public void setSupportEmail(boolean supportEmail) {
        this.supportEmail = supportEmail;
    }

    public void setSupportMap(boolean supportMap) {
        this.supportMap = supportMap;
    }

    public void setSupportMuster(boolean supportMuster) {
        this.supportMuster = supportMuster;
    }

    public void setSupportPanic(boolean supportPanic) {
        this.supportPanic = supportPanic;
    }

    public void setSupportSms(boolean supportSms) {
        this.supportSms = supportSms;
    }

    public String getTipTemplateXmlUrl() {
        return tipTemplateXmlUrl;
    }

    public void setTipTemplateXmlUrl(String tipTemplateXmlUrl) {
        this.tipTemplateXmlUrl = tipTemplateXmlUrl;
    }

    public long getTipTimestamp() {
        return tipTimestamp;
    }

    public void setTipTimestamp(long tipTimestamp) {
        this.tipTimestamp = tipTimestamp;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public String getVipCode() {
        return vipCode;
    }

    public void setVipCode(String vipCode) {
        this.vipCode = vipCode;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getVipName() {
        return vipName;
    }

    private int buildingId;
    private int count;
    private int deviceArea;
    private long emailType;
    /**
     * firstName and lastName are separate from realName, userName, nickName and name, and none of
     * them is derived from another.
     */
    private String firstName = "";
    private String lastName = "";
    /**
     * Separate from count, and neither is derived from children or groups.
     */
    private int memberCount;
    /**
     * Separate from mobile, so setPhone leaves getMobile unchanged.
     */
    private String phone = "";
    private long smsType;
    /**
     * Separate from tipTemplateXmlUrl, and each has its own setter; likewise vipLogoUrl is
     * separate from logoUrl.
     */
    private String tipTemplateUrl = "";
    private String vipLogoUrl = "";

    /** The tip editor's own entry (its form, which adds receivers): the selected one its list shows as the form. */
    public boolean isAddItem() {
        return selected;
    }

    public void setAddItem(boolean addItem) {
        // Writes selected, so setAddItem(true) also makes isSelected return true.
        this.selected = addItem;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getCount() {
        return count;
    }

    public int getDeviceArea() {
        return deviceArea;
    }

    public void setEmailType(long emailType) {
        this.emailType = emailType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsType(long smsType) {
        this.smsType = smsType;
    }

    public void setTipTemplateUrl(String tipTemplateUrl) {
        this.tipTemplateUrl = tipTemplateUrl;
    }

    public void setVipLogoUrl(String vipLogoUrl) {
        this.vipLogoUrl = vipLogoUrl;
    }
}
