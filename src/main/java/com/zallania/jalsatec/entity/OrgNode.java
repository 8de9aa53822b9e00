package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgNode implements Serializable {

    private String address = "";
    private String code = "";
    private String color = "";
    private String description = "";
    private String editValue = "";
    private String extra = "";
    private int fileLength;
    private String filePath = "";
    private String icon = "";
    private String id = "";
    private int index;
    private double latitude;
    private double longitude;
    private String name = "";
    private String optionId = "";
    private String optionType = "";
    private List<OrgNode> parents = new ArrayList<>();
    private String path = "";
    private String phone = "";
    private String selectState = "";
    private boolean selected;
    private String showMode = "";
    private String showType = "";
    private int size;
    private int sortOrder;
    private List<OrgNode> subOptions = new ArrayList<>();
    private List<NameValuePair> tags = new ArrayList<>();
    private long time;
    private long timestamp;
    private String token = "";
    private String type = "";
    private String value = "";
    private boolean visible;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEditValue(String editValue) {
        this.editValue = editValue;
    }

    /** The tip file parser's name for an editable title, which the tip form shows as visible. */
    public void setEditable(boolean editable) {
        this.visible = editable;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** The tip file parser's name for the extra attributes, the tags the tip form writes back. */
    public void setExtraInfos(List<NameValuePair> extraInfos) {
        this.tags = extraInfos;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /** A location item's address is its description, which the form shows and the report writes as its address. */
    public void setLocationAddress(String locationAddress) {
        this.description = locationAddress;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The tip file parser's name for a field's length, which the tip form reads as the sort order. */
    public void setMaxLength(int maxLength) {
        this.sortOrder = maxLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The node's kind (Title, Textbox, Choice, ...): its path, as the tip form and writer read it. */
    public String getNodeType() {
        return path;
    }

    public void setNodeType(String nodeType) {
        this.path = nodeType;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    /** The tip file parser's name for the field's label, the name the tip form shows. */
    public void setOptionName(String optionName) {
        this.name = optionName;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public List<OrgNode> getParents() {
        return parents;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPhone() {
        return phone;
    }

    public String getSelectState() {
        return selectState;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public String getShowType() {
        return showType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public List<OrgNode> getSubOptions() {
        return subOptions;
    }

    public List<NameValuePair> getTags() {
        return tags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = Long.parseLong(timestamp);
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isVisible() {
        return visible;
    }

    private String summary = "";
    private String title = "";

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(List<NameValuePair> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private List<OrgNode> children = new ArrayList<>();
    private String choiceKey = "";
    private String fileName = "";
    private int fileSize;
    private String key = "";
    private String label = "";
    private List<OrgNode> options = new ArrayList<>();

    public List<OrgNode> getChildren() {
        return children;
    }

    public String getChoiceKey() {
        return choiceKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getKey() {
        return key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<OrgNode> getOptions() {
        return options;
    }

    /** The node's kind under the tip screen's name (its path). */
    public String getTag() {
        return path;
    }

    public String getValue() {
        return value;
    }
}
