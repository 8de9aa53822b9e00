/*
 * Holds one contact's identity, contact details, photo bytes and sort key, along with two
 * AlertRecord references, guardian and student. isPickerVisible is the only logic: it compares the
 * guardian record's fields with this contact's id and name to give a yes or no, and logs its
 * inputs on the way. The empty constructor leaves fields at their defaults, and the five-argument
 * one sets id, name, short number, address and department.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.entity.AlertRecord;
import logging.Logger;

import java.io.Serializable;

public class Contact implements Serializable{


	/**
	 * A fixed serialVersionUID keeps stored or transmitted Contact objects readable across
	 * compatible class changes.
	 */
	private static final long serialVersionUID = 5542771586560635780L;
	
	public static final String CONTACT_ID = "contactId";
	public static final String CONTACT_NAME = "contactName";
	public static final String CONTACT_SHORT_NUM = "contactShortNum";
	public static final String CONTACT_ADDRESS = "contactAddress";
	public static final String CONTACT_DEPART = "contactDepart";


	/**
	 * A contactId of -1 selects a separate branch in isPickerVisible.
	 */
	private long contactId;

	private String nickname = "";

	private String name;

	private String shortNumber;

	private String phone = "";

	private String title = "";

	private String email = "";

	private String address;
	private String depart;

	private AlertRecord guardian;

	private byte[] photo;

	private String sortKey;

	public Contact() {}


    // Whether this contact may be picked for the guardian's reunification
    public boolean isPickerVisible(){
        // Returns false at once when no guardian is set. With contactId -1, the result is true
        // only when the guardian's tag is non-empty. Otherwise the guardian's city must be "3" or
        // "4". Then either its address must equal the contact id as text (contactId 42 matches
        // "42"), or the address must be "" or "0" and its reason must match name after
        // lower-casing and trimming (" Ann " matches "ann").
        if(null != guardian) {
            if(contactId == -1) {
                if(!guardian.getTag().equals("")) {
                    return true;
                }
            } else if(null != guardian && (guardian.getCity().equals("3") || guardian.getCity().equals("4"))) {
                Logger.log("cg", "reunifyContactPickViewVisibility contactid=" + contactId + " getGuardian_id=" + guardian.getAddress());
                // name is dereferenced only when the address does not match the id and is "" or
                // "0"; a null name then throws NullPointerException.
                if(guardian.getAddress().equals(""+contactId) || ((guardian.getAddress().equals("") || guardian.getAddress().equals("0")) && guardian.getReason().toLowerCase().trim().equals(""+name.toLowerCase().trim()))) {
                    return true;
                }
            }

            // Reached on every path that does not return true, including contactId -1 with an
            // empty tag.
            Logger.log("cg", "isPicker gid="+guardian.getAddress()+" gnmae="+guardian.getReason()+" contactId="+contactId);
        }
        return false;
    }


    public String getAddress() {
		return address;
	}

	public String getDepart() {
		return depart;
	}

	public long getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	public String getPhone() {
		return phone;
	}

	public String getTitle() {
		return title;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public AlertRecord getGuardian() {
		return guardian;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setAddress(String contactAddress) {
		this.address = contactAddress;
	}

	public void setDepart(String contactDepart) {
		this.depart = contactDepart;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortNumber(String shortNumber) {
		this.shortNumber = shortNumber;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGuardian(AlertRecord guardian) {
		this.guardian = guardian;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override public String toString() {
		return "Contact [contactId=" + contactId + ", contactName=" + name + ", contactShortNum=" + shortNumber
				+ ", contactAddress=" + address + ", contactDepart=" + depart + "]";
	}

	/**
	 * contactId arrives as an int and is widened to the long field; all other fields keep their
	 * initializers, so phone, email, title and nickname stay "".
	 */
	public Contact(int contactId, String contactName, String shortNumber, String contactAddress, String contactDepart) {
		super();
		this.contactId = contactId;
		this.name = contactName;
		this.shortNumber = shortNumber;
		this.address = contactAddress;
		this.depart = contactDepart;
	}

	
	public static final String CONTACT = "Contact";
	

    /**
     * These fields start at "", false or 0. Apart from id, otherContactInfo, relationship and
     * student, they have only getters in this class.
     */
    private String description = "";
    private boolean excludeLogin;
    private long id;
    private String mobilePhone = "";
    private String otherContactInfo = "";
    private boolean picker;
    private String relation = "";
    private String relationship = "";
    private AlertRecord student;

    public String getDescription() {
        return description;
    }

    public boolean isExcludeLogin() {
        return excludeLogin;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getOtherContactInfo() {
        return otherContactInfo;
    }

    public void setOtherContactInfo(String otherContactInfo) {
        this.otherContactInfo = otherContactInfo;
    }

    public boolean isPicker() {
        return picker;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setStudent(AlertRecord student) {
        this.student = student;
    }
}
