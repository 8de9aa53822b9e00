/*
 * Holds what the app keeps about one group and the signed-in user's place in it: identity and type
 * bytes, names and texts, member, owner and sub-group lists, maps, flags and counters, all as
 * get/set state. Several getters are second names over one field: getId and getReceiverId read
 * groupId, getChildGroups and getGroupList read owners, getIndexScaleList and getIndexScales read
 * members, getRole, getUserRole, getUserType and getGroupRoleType read shareMode, and isMute reads
 * muted. A few methods compute instead: isAllowSend uses sendPermission and type, getOrgId uses
 * MainActivity's reunification map, and the name getters use Constants.loginUser.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.utils.Constants;

public class GroupEntity implements Serializable{
	/**
	 * groupId is the key several derived getters share: getId, getReceiverId and the map lookup in
	 * getOrgId all read it.
	 */
	private long groupId;
	/**
	 * groupType, groupCreateType, groupParentType and groupSubType are separate bytes. With the
	 * no-argument constructor they start at 0, except groupParentType.
	 */
	private byte groupType;
	private long createShortNum;
	private byte groupCreateType;
	private long lastMessageTime;
	private byte syncFlag;
	private long lastActiveTime;
	/**
	 * shareMode also serves as the user's role. getRole, getUserRole, getUserType and
	 * getGroupRoleType return it, and setGroupRoleType writes it, so setShareMode,
	 * setGroupRoleType and the full constructor overwrite one another.
	 */
	private byte shareMode;
	/**
	 * Starts at 1 for the no-argument constructor; the full constructor replaces it with its
	 * argument.
	 */
	private byte groupParentType = 1;
	private byte groupRole = 0;

	/**
	 * 群组级别
	 */
	private byte level;
	
	/**
	 * 群内总人数
	 */
	private int memberTotal=0;
	/**
	 * Separate from versionTime and lastActiveTime; only setTimestamp changes it.
	 */
	private long timestamp=0;
	private int count=0;
	
	/**
	 * 版本信息时间戳
	 */
	private long versionTime=0;
	
	private byte state=0;
	private byte memberRole=0;
	
	/**
	 * forbidden, the flags below, readOnly, inviteOnly and muteAll all start false. isAllowSend
	 * reads none of them; it looks only at sendPermission and type.
	 */
	private boolean forbidden=false;
	
	/**
	 * 群成员
	 */
	private List<UserInfo> memberList=new ArrayList<UserInfo>();
	/**
	 * The text of the last message, separate from lastMessageEntity and latestMessage. The full
	 * constructor can store a null here, and getLastMessage returns it unchanged.
	 */
	private String lastMessage="";
    /**
     * Set by the full constructor and printed first by toString. It is a field of its own, apart
     * from groupName and name.
     */
    private String noticeGroupName="";
	/**
	 * 群别名
	 */
	private String groupAlias="";
	
	/**
	 * 群头像URL
	 */
	private String avatarUrl="";
	
	/**
	 * 群公告
	 */
	private String announcement="";
	private int sequence;

	/**
	 * setExtras replaces this map wholesale. getExtras rebuilds an empty map if null was set, so
	 * callers of the getter always receive a map.
	 */
	private Map<String, String> extras=new HashMap<String, String>();
	private Map<String, UserInfo> memberMap=new HashMap<String, UserInfo>();

	/**
	 * Starts as "". setDraftText accepts null, and getDraftText returns it unchanged, unlike
	 * getSubject and getRemark, which turn null into "".
	 */
	private String draftText="";

	private boolean pinned=false;
	private boolean archived=false;
	private boolean locked=false;
	private boolean selected=false;
	private boolean visible=false;
	private boolean starred=false;
	/**
	 * hidden and muted have no initializer and start false like the flags above. muted is also
	 * reached through isMute and setMute.
	 */
	private boolean hidden;
	private boolean muted;


	/**
	 * position starts at 0 but displayOrder and sortIndex start at 1, so a group no one has
	 * ordered reports 1 from getDisplayOrder and getSortIndex and 0 from getPosition.
	 */
	private int position=0;
	private int displayOrder=1;
	private int sortIndex=1;
	/**
	 * A single byte, separate from sendPermission, the muster permissions and joinMode;
	 * isAllowSend does not look at it.
	 */
	private byte permission;
	private byte statusFlag;
	/**
	 * Has no initializer, so getDetail returns null until setDetail runs.
	 */
	private Alert detail;

	/**
	 * owner starts null while owners starts as an empty list; the code does not link the two.
	 */
	private GroupInfo2 owner;
	/**
	 * Holds groups of this same type, so groups can nest, and serializing one group carries its
	 * sub-groups with it.
	 */
	private List<GroupEntity> subGroups=new ArrayList<GroupEntity>();


	/**
	 * 备注
	 */
	private String remark="";

	/**
	 * 加入权限
	 */
	private byte joinMode=0;
	/**
	 * getMembers, getIndexScaleList and getIndexScales all return this same list object, so an
	 * edit through one shows in the others.
	 */
	private List<IndexScale> members=new ArrayList<IndexScale>();

	/**
	 * 用户是否设置为免打扰状态
	 */
	private boolean doNotDisturb=false;
	private boolean readOnly;

	private boolean autoJoin=false;
	private List<AppUpdateInfo> participants=new ArrayList<AppUpdateInfo>();
	
	/**
	 * getSubject turns a null stored here into "" and writes that "" back into the field.
	 */
	private String subject="";
	private List<LocationReport> events=new ArrayList<LocationReport>();
	private boolean inviteOnly;
	private boolean muteAll;

	private List<Alert> attachments=new ArrayList<Alert>();
	private int reserved;
	
	/**
	 * 群申请加入是否需要验证，默认false
	 */
	private boolean approval=false;
	/**
	 * Also written by setMaxMemberNum and read by getMaxMemberCount; it starts at 0.
	 */
	private int maxMembers=0;
	private int minAge;
	private List<String> tags=new ArrayList<String>();
	private List<String> blacklist=new ArrayList<String>();
	
	/**
	 * 群加入限制
	 */
	private int joinLimit;

	private int quota=0;
	/** 是否加密
	 * */
	private boolean encrypted=false;
	/**
	 * Coordinates are doubles starting at 0; buildingLatitude and buildingLongitude further down
	 * are separate String fields.
	 */
	private double latitude=0;
	private double longitude=0;
	private int radius=0;

	/**
	 * Each group starts with its own new MessageEntity, so getSettings returns a non-null value
	 * until setSettings is handed null.
	 */
	private MessageEntity settings=new MessageEntity();
	/**
	 * 群主
	 */
	private List<GroupInfo2> owners=new ArrayList<GroupInfo2>();

	private String groupName="";
	private String groupDesc="";
	private String groupNotice="";
	private String groupLabel="";
	private String extraText="";

    /**
     * rank gets its starting value of 1 from the initializer below, the same as revision.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    private int rank=1;


	private int revision=1;

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public byte getSyncFlag() {
		return syncFlag;
	}

	public boolean isApproval() {
		return approval;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getLatitude() {
		return latitude;
	}

	public boolean isInviteOnly() {
		return inviteOnly;
	}

	public void setGroupRole(byte groupRole) {
		this.groupRole = groupRole;
	}

	public String getGroupLabel() {
		return groupLabel;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setAttachments(List<Alert> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Must not be given null, because getInviteCode calls isEmpty on this field. An empty string
	 * makes getInviteCode fall back to the user's name.
	 */
	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setJoinLimit(int joinLimit) {
		this.joinLimit = joinLimit;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getReserved() {
		return reserved;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	private int priority=0;
	/**
	 * Starts as "", so getInviteCode answers with the signed-in user's name until a non-empty code
	 * is set.
	 */
	private String inviteCode="";

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setBlacklist(List<String> blacklist) {
		this.blacklist = blacklist;
	}

	public void setNoticeGroupName(String noticeGroupName) {
		this.noticeGroupName = noticeGroupName;
	}

	public int getMemberTotal() {
		return memberTotal;
	}

	public void setSubGroups(List<GroupEntity> subGroups) {
		this.subGroups = subGroups;
	}

	public void setEvents(List<LocationReport> events) {
		this.events = events;
	}

	public String getGroupAlias() {
		return groupAlias;
	}

	public void setForbidden(boolean forbidden) {
		this.forbidden = forbidden;
	}

	public void setParticipants(List<AppUpdateInfo> participants) {
		this.participants = participants;
	}

	public byte getLevel() {
		return level;
	}

	public void setMemberRole(byte memberRole) {
		this.memberRole = memberRole;
	}

	public void setPermission(byte permission) {
		this.permission = permission;
	}

	public List<IndexScale> getMembers() {
		return members;
	}

	public void setCreateShortNum(long createShortNum) {
		this.createShortNum = createShortNum;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public int getRevision() {
		return revision;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setStatusFlag(byte statusFlag) {
		this.statusFlag = statusFlag;
	}

	public void setMemberMap(Map<String, UserInfo> memberMap) {
		this.memberMap = memberMap;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getRank() {
		return rank;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setMaxMembers(int maxMembers) {
		this.maxMembers = maxMembers;
	}

	public int getPosition() {
		return position;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public byte getGroupRole() {
		return groupRole;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	/** The member's own name in the group: the Sonim group's my_alias, else the sign-in's name as getUserName gives it. */
	public String getInviteCode() {
		// For example, with inviteCode "" this returns Constants.loginUser's name, and after
		// setInviteCode("Ops lead") it returns "Ops lead".
		return inviteCode.isEmpty() ? getUserName() : inviteCode;
	}

	public void setDetail(Alert detail) {
		this.detail = detail;
	}

	public void setMuteAll(boolean muteAll) {
		this.muteAll = muteAll;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setOwner(GroupInfo2 owner) {
		this.owner = owner;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public int getSequence() {
		return sequence;
	}

	public void setJoinMode(byte joinMode) {
		this.joinMode = joinMode;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setVersionTime(long versionTime) {
		this.versionTime = versionTime;
	}

	public void setDoNotDisturb(boolean doNotDisturb) {
		this.doNotDisturb = doNotDisturb;
	}

	public String getNoticeGroupName() {
		return noticeGroupName;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setAutoJoin(boolean autoJoin) {
		this.autoJoin = autoJoin;
	}

	public Map<String, String> getExtras() {
		// Covers a prior setExtras(null). The new empty map is stored, so later calls return the
		// same map.
		if(extras==null) {
			extras=new HashMap<String, String>();
		}
		return extras;
	}

	public List<LocationReport> getEvents() {
		return events;
	}

	public void setGroupCreateType(byte groupCreateType) {
		this.groupCreateType = groupCreateType;
	}

	public List<Alert> getAttachments() {
		return attachments;
	}

	public List<AppUpdateInfo> getParticipants() {
		return participants;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setApproval(boolean approval) {
		this.approval = approval;
	}

	public int getJoinLimit() {
		return joinLimit;
	}

	public byte getPermission() {
		return permission;
	}

	public void setGroupParentType(byte groupParentType) {
		this.groupParentType = groupParentType;
	}

	public void setInviteOnly(boolean inviteOnly) {
		this.inviteOnly = inviteOnly;
	}

	public int getQuota() {
		return quota;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setShareMode(byte shareMode) {
		this.shareMode = shareMode;
	}

	public void setMinAge(int minAge) {
		this.minAge = minAge;
	}

	public int getPriority() {
		return priority;
	}

	public String getGroupNotice() {
		return groupNotice;
	}

	public void setGroupType(byte groupType) {
		this.groupType = groupType;
	}

	public void setDraftText(String draftText) {
		this.draftText = draftText;
	}

	public List<String> getBlacklist() {
		return blacklist;
	}

	public Map<String, UserInfo> getMemberMap() {
		return memberMap;
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	/**
	 * getChildGroups and getGroupList hand back this same field, so replacing the list here
	 * changes what they return too.
	 */
	public void setOwners(List<GroupInfo2> owners) {
		this.owners = owners;
	}

	public List<GroupEntity> getSubGroups() {
		return subGroups;
	}

	public String getNote() {
		return note;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** A safety channel's menu entries, as the JSON array the channel screens read. */
	private String menuItemJson = "";

	public String getMenuItemJson() {
		return menuItemJson;
	}

	public void setMenuItemJson(String menuItemJson) {
		this.menuItemJson = menuItemJson;
	}

	public byte getMemberRole() {
		return memberRole;
	}

	public int getMaxMembers() {
		return maxMembers;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getCreateShortNum() {
		return createShortNum;
	}

	public int getMinAge() {
		return minAge;
	}

	public void setSettings(MessageEntity settings) {
		this.settings = settings;
	}

	public int getRadius() {
		return radius;
	}

	public String getDraftText() {
		return draftText;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public byte getStatusFlag() {
		return statusFlag;
	}

	public List<GroupInfo2> getOwners() {
		return owners;
	}

	public void setSyncFlag(byte syncFlag) {
		this.syncFlag = syncFlag;
	}

	public byte getState() {
		return state;
	}

	public String getRemark() {
		// Writes "" back into remark when it was null, so remark is non-null after the first call.
		// note is a separate field with no such guard.
		if(remark==null) {
			remark = "";
		};
		return remark;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Alert getDetail() {
		return detail;
	}

	public String getSubject() {
		if(subject==null) {
			subject = "";
		}
		return subject;
	}

	public void setGroupLabel(String groupLabel) {
		this.groupLabel = groupLabel;
	}

	public GroupInfo2 getOwner() {
		return owner;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public byte getJoinMode() {
		return joinMode;
	}

	public boolean isForbidden() {
		return forbidden;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getCount() {
		return count;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public long getVersionTime() {
		return versionTime;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public byte getGroupCreateType() {
		return groupCreateType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setMemberTotal(int memberTotal) {
		this.memberTotal = memberTotal;
	}

	public long getGroupId() {
		return groupId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setGroupAlias(String groupAlias) {
		this.groupAlias = groupAlias;
	}

	public byte getGroupParentType() {
		return groupParentType;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	/** 备注
	 * */
	private String note="";

	/**
	 * Prints only seven fields, e.g. "GroupEntity [noticeGroupName=Team, lastMessageTime=0,
	 * groupId=5, groupParentType=1, groupType=0, createShortNum=0, groupCreateType=0]". Lists,
	 * maps and the other names are left out.
	 */
	@Override
	public String toString() {
		return "GroupEntity [noticeGroupName=" + noticeGroupName + ", lastMessageTime=" + lastMessageTime
		+ ", groupId=" + groupId + ", groupParentType=" + groupParentType + ", groupType=" + groupType
		+ ", createShortNum="+ createShortNum +", groupCreateType="+groupCreateType+ "]";
	}

	public byte getShareMode() {
		return shareMode;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * The new list also becomes what getIndexScaleList and getIndexScales return.
	 */
	public void setMembers(List<IndexScale> members) {
		this.members = members;
	}




	
	public byte getGroupType() {
		return groupType;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}
	
	public boolean isStarred() {
		return starred;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public boolean isMuteAll() {
		return muteAll;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public MessageEntity getSettings() {
		return settings;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	


	public boolean isDoNotDisturb() {
		return doNotDisturb;
	}

	public boolean isAutoJoin() {
		return autoJoin;
	}


	/**
	 * Sets eleven fields from its arguments and leaves the rest at their initializers.
	 * lastActiveTime arrives as an int and is widened to long, so this constructor cannot pass
	 * values beyond int range.
	 */
	public GroupEntity(String noticeGroupName, long groupId,
					   byte groupParentType, byte groupType, long createShortNum, byte groupCreateType,
					   long lastMessageTime , String lastMessage, byte syncFlag, int lastActiveTime,byte shareMode) {
		super();
		this.noticeGroupName = noticeGroupName;
		this.groupId = groupId;
		this.groupParentType=groupParentType;
		this.groupType = groupType;
		this.createShortNum = createShortNum;
		this.groupCreateType = groupCreateType;
		this.lastMessageTime = lastMessageTime;
		this.lastMessage = lastMessage;
		this.syncFlag = syncFlag;
		this.lastActiveTime = lastActiveTime;
		this.shareMode = shareMode;
	}
	
	/**
	 * Every field keeps its initializer or Java default. For example, groupParentType,
	 * displayOrder, sortIndex, rank and revision are 1, strings are "", lists are empty, and
	 * detail, owner and latestMessage are null.
	 */
	public GroupEntity() {
		super();
	}

    /**
     * The fields from here on follow the same defaults: strings "", lists and maps empty, numbers
     * 0 and flags false. latestMessage and autoOpenMessage start null, while lastMessageEntity
     * starts as a new MessageEntity.
     */
    private String account = "";
    private String address = "";
    private List<Alert> alerts = new ArrayList<>();
    private String alias = "";
    private int aliasMode;
    private String aliasName = "";
    private List<String> allFilters = new ArrayList<>();
    private String announcementName = "";
    private boolean broadcast;
    private List<GroupEntity> broadcastGroups = new ArrayList<>();
    private String buildingLatitude = "";
    private String buildingLongitude = "";
    private boolean channel;
    private String channelId = "";
    private String chatRestriction = "";
    private byte chatType;
    private long conversationId;
    private long createId;
    private long createTime;
    private String creatorId = "";
    private String defaultAlias = "";
    private int descalationStatus;
    private String displayAlias = "";
    private boolean escalationMember;
    private boolean escalationSource;
    private int escalationStatus;
    private boolean escalationTarget;
    /**
     * Kept as a String here, unlike the long sizes in FileNode.
     */
    private String fileSize = "";
    private String fileUrl = "";
    private List<String> filterTags = new ArrayList<>();
    private boolean groupE911;
    private String groupKey = "";
    private long groupShortNum;
    private int holdState;
    private String iconUrl = "";
    private int joinState;
    /**
     * lastMessageEntity and latestMessage are separate fields with separate setters, and only the
     * first starts non-null.
     */
    private MessageEntity lastMessageEntity = new MessageEntity();
    private long lastNewsTime;
    private MessageEntity latestMessage;
    private long latestNoticeId;
    private String logoUrl = "";
    private String memberXmlUrl = "";
    private int mode;
    private int musterManagePermission;
    private int musterPermission;
    private int musterStartPermission;
    /**
     * A field of its own, apart from groupName and noticeGroupName; getName reads only this one.
     */
    private String name = "";
    private boolean needResponse;
    private int notifyState;
    private int notifyType;
    private String orgCode = "";
    private String ownerId = "";
    private byte ownerType;
    private List<LocationReport> panicList = new ArrayList<>();
    private long parentId;
    private String parentName = "";
    private boolean placeholder;
    private long reserveFlags;
    private String reunificationInfo = "";
    private String reunificationKey = "";
    /**
     * Both role maps are keyed by String. setSelectAssignRoleMap stores the caller's map object
     * rather than copying its entries.
     */
    private Map<String,UserInfo> reunificationRoles = new HashMap<>();
    private byte roleType;
    private Map<String,UserInfo> selectAssignRoleMap = new HashMap<>();
    private String selectedGroupId = "";
    private String selectedGroupName = "";
    private int sendDuration;
    /**
     * The value isAllowSend tests: 0 allows sending, 1 depends on the manager check on type, and
     * any other value refuses.
     */
    private int sendPermission;
    private String senderAlias = "";
    private boolean silenceMode;
    private String summary = "";
    private boolean teamGroup;
    private String tipId = "";
    /**
     * Returned by getType and passed by isAllowSend to ChatActivity.isManager when sendPermission
     * is 1.
     */
    private int type;
    private long updateTime;
    private String vipCode = "";
    private String vipId = "";
    private String vipLogoUrl = "";
    private String vipUserId = "";

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getAliasMode() {
        return aliasMode;
    }

    public String getAliasName() {
        return aliasName;
    }

    public List<String> getAllFilters() {
        return allFilters;
    }

    public void setAllFilters(List<String> allFilters) {
        this.allFilters = allFilters;
    }

    /** A group allows sending when its send permission is 0, or 1 for a manager (the rule the alert confirmation applies). */
    public boolean isAllowSend() {
        // Worked cases: sendPermission 0 gives true whatever the type, 1 gives the result of
        // ChatActivity.isManager(type), and 2 or -1 gives false. In those last cases isManager is
        // not called, because the && does not evaluate its right side.
        return sendPermission == 0 || (sendPermission == 1 && ChatActivity.isManager(getType()));
    }

    public String getAnnouncementName() {
        return announcementName;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public List<GroupEntity> getBroadcastGroups() {
        return broadcastGroups;
    }

    public void setBroadcastGroups(List<GroupEntity> broadcastGroups) {
        this.broadcastGroups = broadcastGroups;
    }

    public String getBuildingLatitude() {
        return buildingLatitude;
    }

    public String getBuildingLongitude() {
        return buildingLongitude;
    }

    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChatRestriction() {
        return chatRestriction;
    }

    public void setChatType(byte chatType) {
        this.chatType = chatType;
    }

    /** The group's tip types, its owners under the tip editors' name. */
    public List<GroupInfo2> getChildGroups() {
        // Returns the owners list object itself, so edits made here show through getOwners and
        // getGroupList.
        return owners;
    }

    public long getConversationId() {
        return conversationId;
    }

    public long getCreateId() {
        return createId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getDefaultAlias() {
        return defaultAlias;
    }

    public int getDescalationStatus() {
        return descalationStatus;
    }

    public String getDisplayAlias() {
        return displayAlias;
    }

    public boolean isEscalationMember() {
        return escalationMember;
    }

    public boolean isEscalationSource() {
        return escalationSource;
    }

    public int getEscalationStatus() {
        return escalationStatus;
    }

    public boolean isEscalationTarget() {
        return escalationTarget;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public List<String> getFilterTags() {
        return filterTags;
    }

    public void setFilterTags(List<String> filterTags) {
        this.filterTags = filterTags;
    }

    public boolean isGroupE911() {
        return groupE911;
    }

    public void setGroupE911(boolean groupE911) {
        this.groupE911 = groupE911;
    }

    public String getGroupKey() {
        return groupKey;
    }

    /** The group's tip types, its owners under the tip editors' name. */
    public List<GroupInfo2> getGroupList() {
        // Returns the same list object as getOwners and getChildGroups.
        return owners;
    }

    public void setGroupShortNum(long groupShortNum) {
        this.groupShortNum = groupShortNum;
    }

    public int getHoldState() {
        return holdState;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The group's id: callers that name it getId mean groupId. */
    public long getId() {
        // Returns the numeric groupId; no separate id field exists, so setGroupId is how this
        // value changes.
        return groupId;
    }

    /** The group's message channels (index 10 SMS, 11 e-mail), kept as its members list. */
    public List<IndexScale> getIndexScaleList() {
        // Returns members itself, the same object getMembers and getIndexScales give.
        return members;
    }

    public List<IndexScale> getIndexScales() {
        return members;
    }

    public int getJoinState() {
        return joinState;
    }

    public MessageEntity getLastMessageEntity() {
        return lastMessageEntity;
    }

    public void setLastMessageEntity(MessageEntity lastMessageEntity) {
        this.lastMessageEntity = lastMessageEntity;
    }

    public void setLastNewsTime(long lastNewsTime) {
        this.lastNewsTime = lastNewsTime;
    }

    public MessageEntity getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageEntity latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getLatestNoticeId() {
        return latestNoticeId;
    }

    public void setLatestNoticeId(long latestNoticeId) {
        this.latestNoticeId = latestNoticeId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /** The group's member limit (maxMembers), as the details' VIP answer sets it. */
    public int getMaxMemberCount() {
        // Reads the field that setMaxMembers and setMaxMemberNum both write.
        return maxMembers;
    }

    /**
     * Writes maxMembers just as setMaxMembers does, so the later call of the two wins.
     */
    public void setMaxMemberNum(int maxMemberNum) {
        this.maxMembers = maxMemberNum;
    }

    public void setMemberXmlUrl(String memberXmlUrl) {
        this.memberXmlUrl = memberXmlUrl;
    }

    /**
     * Returns the signed-in user's name through getUserName, not any message text, and so needs
     * Constants.loginUser set.
     */
    public String getMessageContent() {
        return getUserName();
    }

    public int getMode() {
        return mode;
    }

    public int getMusterManagePermission() {
        return musterManagePermission;
    }

    public int getMusterPermission() {
        return musterPermission;
    }

    public int getMusterStartPermission() {
        return musterStartPermission;
    }

    public void setMusterManagePermission(int musterManagePermission) {
        this.musterManagePermission = musterManagePermission;
    }

    public void setMusterStartPermission(int musterStartPermission) {
        this.musterStartPermission = musterStartPermission;
    }

    /** The group's mute (muted, as the group's details set it). */
    public boolean isMute() {
        // Reads muted, the same field isMuted reads.
        return muted;
    }

    /**
     * Writes muted, so setMute and setMuted overwrite each other.
     */
    public void setMute(boolean mute) {
        this.muted = mute;
    }

    /**
     * Gives the same value as getUserName and getNickName.
     */
    public String getMyNickname() {
        return getUserName();
    }

    public String getName() {
        return name;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }

    public String getNickName() {
        return getUserName();
    }

    public int getNotifyState() {
        return notifyState;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    /** The sites of the group's running reunification (MainActivity.reunificationMap), none without one. */
    public List<PlaceInfo> getOrgId() {
        // The key is groupId as decimal text, so group 42 is looked up as "42".
        TimeRange reunification = com.zallania.jalsatec.activity.main.MainActivity.reunificationMap.get("" + getGroupId());
        // With no entry, a new empty list is returned on each call, so adding to it stores
        // nothing. With an entry, the entry's own items list is returned, and edits reach that
        // entry.
        return reunification == null ? new ArrayList<PlaceInfo>() : reunification.getItems();
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(byte ownerType) {
        this.ownerType = ownerType;
    }

    public List<LocationReport> getPanicList() {
        return panicList;
    }

    public long getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /** A group's messages go to the group: its receiver is its id (the muster reports and SMS drafts name it so). */
    public long getReceiverId() {
        // Gives the same value as getId and getGroupId.
        return groupId;
    }

    public void setReserveFlags(long reserveFlags) {
        this.reserveFlags = reserveFlags;
    }

    public String getReunificationInfo() {
        return reunificationInfo;
    }

    public String getReunificationKey() {
        return reunificationKey;
    }

    public Map<String,UserInfo> getReunificationRoles() {
        return reunificationRoles;
    }

    /** The user's role in the group is the share mode the group list keeps. */
    public int getRole() {
        // Widens the byte to int, e.g. a shareMode of 1 gives 1. setShareMode, setGroupRoleType
        // and the full constructor all change it.
        return shareMode;
    }

    public byte getRoleType() {
        return roleType;
    }

    public void setRoleType(byte roleType) {
        this.roleType = roleType;
    }

    public Map<String,UserInfo> getSelectAssignRoleMap() {
        return selectAssignRoleMap;
    }

    public void setSelectAssignRoleMap(Map<String,UserInfo> selectAssignRoleMap) {
        this.selectAssignRoleMap = selectAssignRoleMap;
    }

    public String getSelectedGroupId() {
        return selectedGroupId;
    }

    public String getSelectedGroupName() {
        return selectedGroupName;
    }

    public int getSendDuration() {
        return sendDuration;
    }

    public int getSendPermission() {
        return sendPermission;
    }

    public String getSenderAlias() {
        return senderAlias;
    }

    public boolean isSilenceMode() {
        return silenceMode;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isTeamGroup() {
        return teamGroup;
    }

    public String getTipId() {
        return tipId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** The member's own name in the group (also its nick names and the muster screens' getMessageContent) is the one the sign-in's account info gave. */
    public String getUserName() {
        // Reads Constants.loginUser on every call, so the name follows the current sign-in.
        // Constants.loginUser must be set before this runs, and before getInviteCode,
        // getMessageContent, getMyNickname and getNickName run, since they all call it.
        return Constants.loginUser.getName();
    }

    /** The user's role in the group (0 a member, otherwise a manager) is the share mode the group list keeps. */
    public int getUserRole() {
        // Reads the same field as getRole, getUserType and getGroupRoleType.
        return shareMode;
    }

    public int getUserType() {
        return shareMode;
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

    public void setVipLogoUrl(String vipLogoUrl) {
        this.vipLogoUrl = vipLogoUrl;
    }

    public String getVipUserId() {
        return vipUserId;
    }

    private byte groupSubType;
    /**
     * Has no initializer, so it stays null until setAutoOpenMessage runs.
     */
    private MessageEntity autoOpenMessage;
    private String vipCodeId = "";
    private boolean taskStatusNotification;
    private boolean taskEnabled;
    private byte supportInvitation;
    private byte privateWebType;

    public byte getGroupSubType() {
        return groupSubType;
    }

    public void setGroupSubType(byte groupSubType) {
        this.groupSubType = groupSubType;
    }

    /** The user's role in the group as the group info carries it (item 6) is the share mode the group list keeps. */
    public byte getGroupRoleType() {
        // Returns the byte unchanged, unlike getRole and getUserRole, which widen it to int.
        return shareMode;
    }

    public void setGroupRoleType(byte groupRoleType) {
        // Writes shareMode, overwriting a value from setShareMode or the full constructor;
        // getRole, getUserRole and getUserType all see the new value.
        this.shareMode = groupRoleType;
    }

    public MessageEntity getAutoOpenMessage() {
        return autoOpenMessage;
    }

    public void setAutoOpenMessage(MessageEntity autoOpenMessage) {
        this.autoOpenMessage = autoOpenMessage;
    }

    public String getVipCodeId() {
        return vipCodeId;
    }

    public void setVipCodeId(String vipCodeId) {
        this.vipCodeId = vipCodeId;
    }

    public void setTaskStatusNotification(boolean taskStatusNotification) {
        this.taskStatusNotification = taskStatusNotification;
    }

    public void setTaskEnabled(boolean taskEnabled) {
        this.taskEnabled = taskEnabled;
    }

    public void setSupportInvitation(byte supportInvitation) {
        this.supportInvitation = supportInvitation;
    }

    public void setPrivateWebType(byte privateWebType) {
        this.privateWebType = privateWebType;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * All five start at Java's default 0.
     */
    private int threatAssessment;
    private int siteAssessment;
    private byte groupOption;
    private int primaryStatus;
    private int secondaryStatus;

    public void setThreatAssessment(int threatAssessment) {
        this.threatAssessment = threatAssessment;
    }

    public void setSiteAssessment(int siteAssessment) {
        this.siteAssessment = siteAssessment;
    }

    public void setGroupOption(byte groupOption) {
        this.groupOption = groupOption;
    }

    public int getPrimaryStatus() {
        return primaryStatus;
    }

    public int getSecondaryStatus() {
        return secondaryStatus;
    }
}
