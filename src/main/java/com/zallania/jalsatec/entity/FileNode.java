/*
 * Holds one entry of a file or document tree, whose children are entries of the same type, and
 * lets one object be filled under two sets of names. Most fields come in pairs whose setters write
 * both members: extension and destFilePath, kind and historyType, colIndex and progress, rowIndex
 * and downOrUploadStatus, ownerId and downOrUploadId, title and categoryId, name and docName, size
 * and docId. Whichever setter of a pair runs last decides both values. Some setters also chain:
 * setFileId goes through setDocId, setFileName goes through setDocName, and the category setters
 * fill description, thumbnail, url, id and permission.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileNode implements Serializable{
    private int kind;
    private String name;
    private long size;
    private int level;
    /**
     * 文件大小
     */
    private long fileSize;
    private boolean deleted;
    private long updateTime;
    private long createTime;
    private String url;
    private String thumbnail;
    private String title;
    private int orderNo;
    private String description;
    private String content;
    private String extension;
    private int colIndex;
    private List<FileNode> children;
    private long uploadTime;
    private long ownerId;
    private int rowIndex;
    private boolean expanded;
    private boolean checked;
    /**
     * 状态
     */
    private int status;
    private String path;


    /**
     * Fills the strings with "" and children with an empty list, and sets status to 1 while the
     * other numbers start at 0; createTime and kind are not set here and keep Java's default 0.
     * The string fields declared further down already hold "" from their initializers before this
     * body runs.
     */
    public FileNode() {
        super();
        name="";
        description="";
        content="";
        title="";
        thumbnail="";
        url="";
        children=new ArrayList<FileNode>();
        extension="";
        path="";
        deleted=false;
        expanded=false;
        checked=false;
        orderNo=0;
        level=0;
        size=0;
        fileSize=0;
        status=1;
        uploadTime=0;
        ownerId=0;
        updateTime=0;
        rowIndex=0;
        colIndex=0;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }



    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Also writes categoryId but not id, so for a category only setCategoryId changes what getId
     * returns.
     */
    public void setTitle(String title) {
        this.title = title;
        this.categoryId = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Also stores the same string in destFilePath, and setDestFilePath writes extension back, so
     * the two fields are equal after either call.
     */
    public void setExtension(String extension) {
        this.extension = extension;
        this.destFilePath = extension;
    }

    public void setChildren(List<FileNode> children) {
        this.children = children;
    }

    /**
     * Also sets docId but leaves id untouched, so getId keeps its old text; setDocId is the setter
     * that updates size, docId and id together.
     */
    public void setSize(long size) {
        this.size = size;
        this.docId = size;
    }

    /**
     * Mirrors into docName; a later setCategoryName, setDocName or setFileName overwrites name
     * again.
     */
    public void setName(String name) {
        this.name = name;
        this.docName = name;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Keeps downOrUploadId equal to ownerId; setDownOrUploadId does the same in reverse.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
        this.downOrUploadId = ownerId;
    }

    /**
     * Mirrors into downOrUploadStatus, so after setRowIndex(3) getDownOrUploadStatus also returns
     * 3.
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
        this.downOrUploadStatus = rowIndex;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Mirrors into historyType, and setHistoryType writes kind back.
     */
    public void setKind(int kind) {
        this.kind = kind;
        this.historyType = kind;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Mirrors into progress; for example setProgress(40) makes getColIndex return 40 as well.
     */
    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
        this.progress = colIndex;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public String getExtension() {
        return extension;
    }

    public List<FileNode> getChildren() {
        return children;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }


    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public int getColIndex() {
        return colIndex;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDescription() {
        return description;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    private String categoryDescription = "";
    private String categoryId = "";
    private String categoryName = "";
    private int categoryPermission;
    private String destFilePath = "";
    private long docId;
    private String docName = "";
    private long downFileTimestamp;
    private long downOrUploadId;
    private int downOrUploadStatus;
    private long downOrUploadTime;
    private long fileId;
    private String fileName = "";
    private int historyType;
    private String id = "";
    private String permission = "";
    private int progress;
    private int requestSeq;
    private long time;
    private long timeStamp;
    private long timestamp;

    // The document DAOs fill a category or document through the set* below; the screens and
    // adapters read the same values under the node's own names (id, name, url, description,
    // thumbnail, permission; a document's id also in size). A document node is given its
    // category first and its own id and name after, so those end as the document's. The list
    // reply names a document's id, name and time fileId, fileName and timeStamp.
    public String getCategoryDescription() {
        return categoryDescription;
    }

    /**
     * One string goes into three fields. After setCategoryDescription("x"), getDescription and
     * getThumbnail both return "x" until setDescription or setThumbnail changes one of them.
     */
    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
        this.description = categoryDescription;
        this.thumbnail = categoryDescription;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Also sets title and id. For example, setCategoryId("c1") followed by setDocId(9) leaves
     * getTitle and getCategoryId at "c1" but getId at "9", because setDocId touches neither title
     * nor categoryId.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        this.title = categoryId;
        this.id = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Also writes name and url. A later setDocName replaces name, but url keeps the category name.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        this.name = categoryName;
        this.url = categoryName;
    }

    public int getCategoryPermission() {
        return categoryPermission;
    }

    /**
     * Builds the string copy by concatenation, so 3 becomes "3" and 0 becomes "0". getPermission
     * changes only through this setter.
     */
    public void setCategoryPermission(int categoryPermission) {
        this.categoryPermission = categoryPermission;
        this.permission = "" + categoryPermission;
    }

    public String getDestFilePath() {
        return destFilePath;
    }

    public void setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        this.extension = destFilePath;
    }

    public long getDocId() {
        return docId;
    }

    /**
     * One call sets three fields: setDocId(57) leaves docId 57, size 57 and id "57".
     */
    public void setDocId(long docId) {
        this.docId = docId;
        this.id = "" + docId;
        this.size = docId;
    }

    public String getDocName() {
        return docName;
    }

    /**
     * Writes only docName and name; fileName keeps its own value.
     */
    public void setDocName(String docName) {
        this.docName = docName;
        this.name = docName;
    }

    public long getDownFileTimestamp() {
        return downFileTimestamp;
    }

    public void setDownFileTimestamp(long downFileTimestamp) {
        this.downFileTimestamp = downFileTimestamp;
    }

    public long getDownOrUploadId() {
        return downOrUploadId;
    }

    public void setDownOrUploadId(long downOrUploadId) {
        this.downOrUploadId = downOrUploadId;
        this.ownerId = downOrUploadId;
    }

    public int getDownOrUploadStatus() {
        return downOrUploadStatus;
    }

    public void setDownOrUploadStatus(int downOrUploadStatus) {
        this.downOrUploadStatus = downOrUploadStatus;
        this.rowIndex = downOrUploadStatus;
    }

    public long getDownOrUploadTime() {
        return downOrUploadTime;
    }

    public void setDownOrUploadTime(long downOrUploadTime) {
        this.downOrUploadTime = downOrUploadTime;
    }

    /**
     * Stores fileId and then runs setDocId, so one call updates fileId, docId, size and id.
     * Calling setDocId alone leaves fileId unchanged.
     */
    public void setFileId(long fileId) {
        this.fileId = fileId;
        setDocId(fileId);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Stores fileName and then runs setDocName, so name and docName follow it. setDocName alone
     * leaves fileName unchanged.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        setDocName(fileName);
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
        this.kind = historyType;
    }

    public String getId() {
        return id;
    }

    public String getPermission() {
        return permission;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.colIndex = progress;
    }

    public int getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(int requestSeq) {
        this.requestSeq = requestSeq;
    }

    public long getTime() {
        return time;
    }

    /**
     * Fills both spellings, so a value set as timeStamp also reads back through getTimestamp.
     * setTimestamp writes only the lower-case field.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        this.timestamp = timeStamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
