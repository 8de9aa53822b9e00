package com.zallania.android.mobile_emergency.app.activity.school_contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchoolContact implements Serializable {

    private String account = "";
    private String accountType = "";
    private String action = "";
    private int actionId;
    private String adminRole = "";
    private String alias = "";
    private boolean allChecked;
    private String allEmergencyContactors = "";
    private boolean allSelected;
    private boolean allUnits;
    private String assistant = "";
    private String buildingGroup = "";
    private String buildingId = "";
    private String buildingName = "";
    private int buildingType;
    private boolean category;
    private String cellPhone = "";
    private int checkState;
    private boolean checked;
    private List<SchoolContact> checkedStudents = new ArrayList<>();
    private String checkerUserId = "";
    private int childCount;
    private List<SchoolContact> children = new ArrayList<>();
    private String city = "";
    private String classCode = "";
    private String classPeriod = "";
    private String classroom = "";
    private String code = "";
    private String company = "";
    private String contactCategory = "";
    private String contactName = "";
    private int contactType;
    private String course = "";
    private String courseName = "";
    private String courseNumber = "";
    private String crisisGroup = "";
    private String date = "";
    private String dayAlain = "";
    private String dayAlains = "";
    private String days = "";
    private boolean department;
    private String deptId = "";
    private String description = "";
    private boolean directory;
    private boolean disabled;
    private String displayKey = "";
    private String displayName = "";
    private String district = "";
    private boolean draftOnly;
    private String effectiveTime = "";
    private String email = "";
    private String emergencyContactor = "";
    private String emergencyPhone = "";
    private boolean emergencyRole;
    private String endDate = "";
    private boolean expandable;
    private boolean expanded;
    private String extraValue = "";
    private boolean family;
    private String fatherName = "";
    private String faxPhone = "";
    private String field10 = "";
    private String field11 = "";
    private String field12 = "";
    private String field3 = "";
    private String field4 = "";
    private String field7 = "";
    private String field9 = "";
    private String fileName = "";
    private String fileVersion = "";
    private String firstName = "";
    private boolean foldOpen;
    private String grade = "";
    private String gradeCode = "";
    private String gradeId = "";
    private String gradeName = "";
    private boolean gradeNode;
    private List<SchoolContact> gradeNodes = new ArrayList<>();
    private String gradeTimestamp = "";
    private List<SchoolContact> grades = new ArrayList<>();
    private String greeterUserId = "";
    private boolean group;
    private String groupName = "";
    private String guardianCheckerId = "";
    private String guardianGreeterId = "";
    private String guardianId = "";
    private String guardianName = "";
    private String guardianPhone = "";
    private String guardianState = "";
    private String guardianVerifiedTime = "";
    private String hasSchoolData = "";
    private String hasStaff = "";
    private boolean header;
    private boolean hidden;
    private String homePhone = "";
    private String id = "";
    private String infoContent = "";
    private String infoEditTime = "";
    private String infoEditor = "";
    private String invalidTime = "";
    private boolean isRoot;
    private boolean isUnit;
    private int itemType;
    private String key = "";
    private String kidHerdId = "";
    private String kidHerdJoinTime = "";
    private String kidherdUserId = "";
    private String lastName = "";
    private String latestVersion = "";
    private int level;
    private boolean loaded;
    private String loadedVersion = "";
    private String localRosterVersion = "";
    private String localVersion = "";
    private boolean mainThread;
    private boolean mapChanged;
    private boolean mapMissing;
    private String mapName = "";
    private String mapUrl = "";
    private boolean marked;
    private List members = new ArrayList<>();
    private String missingComment = "";
    private String missingOperatorId = "";
    private String missingTime = "";
    private String myDays = "";
    private String name = "";
    private boolean needUpdate;
    private boolean needsUpdate;
    private String nimsSchoolName = "";
    private String node = "";
    private String nodeId = "";
    private String nodeKey = "";
    private int nodeType;
    private String note = "";
    private boolean orgId;
    private String otherContact = "";
    private String otherPhone = "";
    private String parentName = "";
    private String perId = "";
    private String period = "";
    private boolean permission;
    private boolean permissionChanged;
    private String personalId = "";
    private String phone = "";
    private String phoneCountryCode = "";
    private int position;
    private String postUrl = "";
    private boolean primary;
    private String province = "";
    private String readedVersion = "";
    private String relationship = "";
    private String releaseStaffId = "";
    private String releaseTime = "";
    private String remoteVersion = "";
    private String role = "";
    private String roleGroup = "";
    private String room = "";
    private String roomId = "";
    private boolean rootItem;
    private String rosterFlag = "";
    private String rosterId = "";
    private String rosterName = "";
    private String rosterPath = "";
    private String rosterPermission = "";
    private String rosterVersion = "";
    private List<SchoolContact> schoolGrades = new ArrayList<>();
    private String schoolId = "";
    private String schoolName = "";
    private String sectionFilter = "";
    private String sectionId = "";
    private String sectionName = "";
    private boolean sectionNode;
    private String sectionScope = "";
    private boolean selectAllItem;
    private boolean selectable;
    private boolean selected;
    private int selectedCount;
    private String selectedTime = "";
    private String serverUrl = "";
    private String serverVersion = "";
    private boolean sharedSchool;
    private String shortName = "";
    private String shortNum = "";
    private boolean showItems;
    private String sortKey = "";
    private String sortName = "";
    private int sortOrder;
    private String sortTag = "";
    private int sourceType;
    private String staffCode = "";
    private String staffFirstName = "";
    private String staffId = "";
    private String staffLastName = "";
    private List<SchoolContact> staffNodes = new ArrayList<>();
    private List<SchoolContact> staffs = new ArrayList<>();
    private String startDate = "";
    private String state = "";
    private String street = "";
    private String streetName = "";
    private String studentId = "";
    private List<SchoolContact> studentList = new ArrayList<>();
    private List<SchoolContact> studentNodes = new ArrayList<>();
    private List<SchoolContact> students = new ArrayList<>();
    private List<SchoolContact> subContacts = new ArrayList<>();
    private String subject = "";
    private boolean teacher;
    private String teacherName = "";
    private String term = "";
    private String termCode = "";
    private String termName = "";
    private String timestamp = "";
    private String title = "";
    private boolean topLevel;
    private int type;
    private String unit = "";
    private String unitId = "";
    private String unitIds = "";
    private String unitName = "";
    private List<SchoolContact> unitNodes = new ArrayList<>();
    private String units = "";
    private String url = "";
    private String userId = "";
    private String userName = "";
    private String userRoleName = "";
    private int userType;
    private String value = "";
    private String version = "";
    private boolean visible;
    private boolean wholeOrganization;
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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getAdminRole() {
        return adminRole;
    }

    public void setAdminRole(String adminRole) {
        this.adminRole = adminRole;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    public String getAllEmergencyContactors() {
        return allEmergencyContactors;
    }

    public void setAllEmergencyContactors(String allEmergencyContactors) {
        this.allEmergencyContactors = allEmergencyContactors;
    }

    /** The alert report's "all units" row (setAllUnits), which picks the whole district. */
    public boolean isAllScope() {
        return allUnits;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isAllUnits() {
        return allUnits;
    }

    public void setAllUnits(boolean allUnits) {
        this.allUnits = allUnits;
    }

    public String getAssistant() {
        return assistant;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public String getBuildingGroup() {
        return buildingGroup;
    }

    public void setBuildingGroup(String buildingGroup) {
        this.buildingGroup = buildingGroup;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public int getBuildingType() {
        return buildingType;
    }

    public boolean isCategory() {
        return category;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<SchoolContact> getCheckedStudents() {
        return checkedStudents;
    }

    public String getCheckerUserId() {
        return checkerUserId;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /** The same children that addChild and addChildren fill. */
    public List<SchoolContact> getChildList() {
        return children;
    }

    public List<SchoolContact> getChildren() {
        return children;
    }

    public void setChildren(List<SchoolContact> children) {
        this.children = children;
    }

    public String getCity() {
        return city;
    }

    public String getClassCode() {
        return classCode;
    }

    public String getClassPeriod() {
        return classPeriod;
    }

    public String getClassroom() {
        return classroom;
    }

    public String getCode() {
        return code;
    }

    public String getCompany() {
        return company;
    }

    public String getContactCategory() {
        return contactCategory;
    }

    public void setContactCategory(String contactCategory) {
        this.contactCategory = contactCategory;
    }

    /** A member's contact id is its user id, under which the assignee pickers keep picks. */
    public String getContactId() {
        return userId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return perId;
    }

    public int getContactType() {
        return contactType;
    }

    public String getCourse() {
        return course;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseNumber() {
        return courseNumber;
    }

    public void setCourseNumber(String courseNumber) {
        this.courseNumber = courseNumber;
    }

    public String getCrisisGroup() {
        return crisisGroup;
    }

    public void setCrisisGroup(String crisisGroup) {
        this.crisisGroup = crisisGroup;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDayAlain(String dayAlain) {
        this.dayAlain = dayAlain;
    }

    public String getDayAlains() {
        return dayAlains;
    }

    public String getDays() {
        return days;
    }

    public boolean isDepartment() {
        return department;
    }

    public void setDepartment(boolean department) {
        this.department = department;
    }

    public String getDepartmentCode() {
        return buildingId;
    }

    public String getDepartmentId() {
        return deptId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDescription() {
        return description;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getDisplayKey() {
        return displayKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDraftOnly(boolean draftOnly) {
        this.draftOnly = draftOnly;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmergencyContactor(String emergencyContactor) {
        this.emergencyContactor = emergencyContactor;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public boolean isEmergencyRole() {
        return emergencyRole;
    }

    /** A role of the emergency list, whose plans are read from its permission file when opened. */
    public void setEmergencyRole(boolean emergencyRole) {
        this.emergencyRole = emergencyRole;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public boolean isFamily() {
        return family;
    }

    public String getFatherName() {
        return fatherName;
    }

    /** An action's plan. */
    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFaxPhone() {
        return faxPhone;
    }

    public String getField10() {
        return field10;
    }

    public String getField11() {
        return field11;
    }

    public String getField12() {
        return field12;
    }

    public String getField3() {
        return field3;
    }

    public String getField4() {
        return field4;
    }

    public String getField7() {
        return field7;
    }

    public String getField9() {
        return field9;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isFoldOpen() {
        return foldOpen;
    }

    public void setFoldOpen(boolean foldOpen) {
        this.foldOpen = foldOpen;
    }

    /** A folder row (a school, staff or grade the roster readers make) is a directory row. */
    public boolean isFolder() {
        return directory;
    }

    public void setFolder(boolean folder) {
        this.directory = folder;
    }

    public String getGrade() {
        return grade;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeNode(boolean gradeNode) {
        this.gradeNode = gradeNode;
    }

    public List<SchoolContact> getGradeNodes() {
        return gradeNodes;
    }

    public void setGradeTimestamp(String gradeTimestamp) {
        this.gradeTimestamp = gradeTimestamp;
    }

    public List<SchoolContact> getGrades() {
        return grades;
    }

    public void setGrades(List<SchoolContact> grades) {
        this.grades = grades;
    }

    public String getGreeterUserId() {
        return greeterUserId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getGroupCode() {
        return deptId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNode(boolean groupNode) {
        this.group = groupNode;
    }

    public void setGuardianCheckerId(String guardianCheckerId) {
        this.guardianCheckerId = guardianCheckerId;
    }

    public void setGuardianGreeterId(String guardianGreeterId) {
        this.guardianGreeterId = guardianGreeterId;
    }

    public void setGuardianId(String guardianId) {
        this.guardianId = guardianId;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public void setGuardianPhone(String guardianPhone) {
        this.guardianPhone = guardianPhone;
    }

    public void setGuardianState(String guardianState) {
        this.guardianState = guardianState;
    }

    public void setGuardianVerifiedTime(String guardianVerifiedTime) {
        this.guardianVerifiedTime = guardianVerifiedTime;
    }

    public boolean getHasChild() {
        return hasChildren();
    }

    public String getHasSchoolData() {
        return hasSchoolData;
    }

    public void setHasSchoolData(String hasSchoolData) {
        this.hasSchoolData = hasSchoolData;
    }

    public void setHasStaff(String hasStaff) {
        this.hasStaff = hasStaff;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public void setInfoEditTime(String infoEditTime) {
        this.infoEditTime = infoEditTime;
    }

    public void setInfoEditor(String infoEditor) {
        this.infoEditor = infoEditor;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setIsRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public void setIsUnit(boolean isUnit) {
        this.isUnit = isUnit;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getKey() {
        return key;
    }

    public void setKidHerdId(String kidHerdId) {
        this.kidHerdId = kidHerdId;
    }

    public void setKidHerdJoinTime(String kidHerdJoinTime) {
        this.kidHerdJoinTime = kidHerdJoinTime;
    }

    public String getKidherdUserId() {
        return kidherdUserId;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getLoadedVersion() {
        return loadedVersion;
    }

    public String getLocalRosterVersion() {
        return localRosterVersion;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public void setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public boolean isMapChanged() {
        return mapChanged;
    }

    public String getMapName() {
        return mapName;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getMemberId() {
        return perId;
    }

    public List getMembers() {
        return members;
    }

    public void setMissingComment(String missingComment) {
        this.missingComment = missingComment;
    }

    public void setMissingOperatorId(String missingOperatorId) {
        this.missingOperatorId = missingOperatorId;
    }

    public void setMissingTime(String missingTime) {
        this.missingTime = missingTime;
    }

    /** A person's mobile phone is the cell phone of the contact file (InternalDetailsActivity's mobile row). */
    public String getMobilePhone() {
        return cellPhone;
    }

    public String getMyDays() {
        return myDays;
    }

    public void setMyDays(String myDays) {
        this.myDays = myDays;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** An emergency role's node needs the role's permission file (its plans). */
    public boolean isNeedPermission() {
        return emergencyRole;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public String getNimsSchoolName() {
        return nimsSchoolName;
    }

    public String getNode() {
        return node;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getNote() {
        return note;
    }

    public boolean getOrgId() {
        return orgId;
    }

    /** The person's number in the organisation, the perId the contact rows and group picks are kept under. */
    public String getOrganizationShortNum() {
        return perId;
    }

    public String getOtherContact() {
        return otherContact;
    }

    public String getOtherPhone() {
        return otherPhone;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    public void setPermissionChanged(boolean permissionChanged) {
        this.permissionChanged = permissionChanged;
    }

    /** The role whose permission file a role's node reads. */
    public String getPermissionRole() {
        return role;
    }

    public String getPersonalId() {
        return personalId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public int getPosition() {
        return position;
    }

    /** An action's plan number (the plan's level in the plan list). */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getProvince() {
        return province;
    }

    public String getReadedVersion() {
        return readedVersion;
    }

    public void setReadedVersion(String readedVersion) {
        this.readedVersion = readedVersion;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getReleaseStaffId() {
        return releaseStaffId;
    }

    public void setReleaseStaffId(String releaseStaffId) {
        this.releaseStaffId = releaseStaffId;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getRemoteVersion() {
        return remoteVersion;
    }

    public String getRole() {
        return role;
    }

    /** The role a node of the emergency plans belongs to (the role's node, its plans and their actions). */
    public void setRole(String role) {
        this.role = role;
    }

    public String getRoleGroup() {
        return roleGroup;
    }

    public void setRoleGroup(String roleGroup) {
        this.roleGroup = roleGroup;
    }

    public String getRoleName() {
        return role;
    }

    public boolean isRoleNode() {
        return emergencyRole;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRootItem(boolean rootItem) {
        this.rootItem = rootItem;
    }

    public String getRosterFlag() {
        return rosterFlag;
    }

    public String getRosterId() {
        return rosterId;
    }

    public void setRosterName(String rosterName) {
        this.rosterName = rosterName;
    }

    public String getRosterPath() {
        return rosterPath;
    }

    public String getRosterPermission() {
        return rosterPermission;
    }

    public String getRosterVersion() {
        return rosterVersion;
    }

    public List<SchoolContact> getSchoolGrades() {
        return schoolGrades;
    }

    public void setSchoolGrades(List<SchoolContact> schoolGrades) {
        this.schoolGrades = schoolGrades;
    }

    /** The roster readers set the school id; a building of the reunification pick (reunification_buildings_get_res) has its id only. */
    public String getSchoolId() {
        return "".equals(schoolId) ? id : schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSectionFilter() {
        return sectionFilter;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSectionNode(boolean sectionNode) {
        this.sectionNode = sectionNode;
    }

    public String getSectionScope() {
        return sectionScope;
    }

    public boolean isSelectAllItem() {
        return selectAllItem;
    }

    public void setSelectAllItem(boolean selectAllItem) {
        this.selectAllItem = selectAllItem;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public boolean isSharedSchool() {
        return sharedSchool;
    }

    public String getShortName() {
        return shortName;
    }

    public String getShortNum() {
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public boolean isShowItems() {
        return showItems;
    }

    public void setShowItems(boolean showItems) {
        this.showItems = showItems;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortName() {
        return sortName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSortTag() {
        return sortTag;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public String getStaffFirstName() {
        return staffFirstName;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffLastName() {
        return staffLastName;
    }

    public List<SchoolContact> getStaffNodes() {
        return staffNodes;
    }

    public List<SchoolContact> getStaffs() {
        return staffs;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public List<SchoolContact> getStudentList() {
        return studentList;
    }

    public List<SchoolContact> getStudentNodes() {
        return studentNodes;
    }

    public List<SchoolContact> getStudents() {
        return students;
    }

    public void setStudents(List<SchoolContact> students) {
        this.students = students;
    }

    public List<SchoolContact> getSubContacts() {
        return subContacts;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTermCode() {
        return termCode;
    }

    public String getTermName() {
        return termName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitIds(String unitIds) {
        this.unitIds = unitIds;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public List<SchoolContact> getUnitNodes() {
        return unitNodes;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public int getUserType() {
        return userType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWholeOrganization(boolean wholeOrganization) {
        this.wholeOrganization = wholeOrganization;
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

    private boolean hasChildren;

    public SchoolContact() {
    }

    /** A contact made from a person's name (assignees, linkers, picked users) shows that name and hands it on as its user name. */
    public SchoolContact(String name) {
        this.name = name;
        this.displayName = name;
        this.userName = name;
    }

    /** The loader marks a node that has children before they are read. */
    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean hasChildren() {
        return hasChildren || !children.isEmpty();
    }

    public boolean isLeaf() {
        return !hasChildren();
    }

    public void setIsGroup(boolean isGroup) {
        this.group = isGroup;
    }

    public void addChild(SchoolContact child) {
        children.add(child);
    }

    public void addChildren(List<SchoolContact> list) {
        children.addAll(list);
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void markMapMissing() {
        mapMissing = true;
    }

    public boolean hasMissingMap() {
        return mapMissing;
    }

    public boolean hasPermission() {
        return permission;
    }

    /**
     * A node that carries a role name stands for the role (or, in the emergency plans, a plan of
     * it), not for a person or a plan's action.
     */
    public boolean isRole() {
        return role != null && !role.isEmpty() && action.isEmpty();
    }
}
