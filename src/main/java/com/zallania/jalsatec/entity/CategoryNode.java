/*
 * Holds one node of a category tree as plain get/set state: display strings, ordering and depth
 * numbers, a count and a total, the parent's id, three flags, and a list of child nodes of the
 * same type, so a whole subtree serializes together with its root. Nothing here links parent and
 * child. parentId and children are set independently, and the code that builds the tree has to
 * keep them consistent.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryNode implements Serializable{
    private String name;
    private long sortKey;
    private String label;
    private String code;
    private int order;
    private int depth;
    private int count;
    private long total;
    private long parentId;
    private List<CategoryNode> children;
    private boolean enabled;
    private boolean visible;
    private boolean deleted;

    /**
     * Gives every string "", every number 0, every flag false and children an empty ArrayList, so
     * no getter returns null until a setter is handed one.
     */
    public CategoryNode() {
        super();
        name="";
        label="";
        code="";
        sortKey=0;
        order=0;
        depth=0;
        count=0;
        total=0;
        parentId=0;
        children=new ArrayList<CategoryNode>();
        enabled=false;
        visible=false;
        deleted=false;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the node's own list, not a copy, so adding to it changes this node's children
     * directly.
     */
    public List<CategoryNode> getChildren() {
        return children;
    }

    public String getCode() {
        return code;
    }

    public long getTotal() {
        return total;
    }

    public int getDepth() {
        return depth;
    }

    public long getSortKey() {
        return sortKey;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getOrder() {
        return order;
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }



    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Replaces the list reference, so a null passed here is exactly what getChildren returns
     * afterwards.
     */
    public void setChildren(List<CategoryNode> children) {
        this.children = children;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The resource-list request that last delivered this map (ResourceMapDao prunes the others).
     */
    private int requestSeq;

    public int getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(int requestSeq) {
        this.requestSeq = requestSeq;
    }
}
