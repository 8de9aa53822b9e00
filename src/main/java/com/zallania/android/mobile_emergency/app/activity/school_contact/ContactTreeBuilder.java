/*
 * Builds and trims trees of SchoolContact nodes. fillFromFiles mirrors a directory tree, making
 * each entry a checked child one level deeper. buildFromOrganization turns one OrgNode into a
 * folder node with a leaf per ProfileInfo item. pruneNodes then edits a node list in place,
 * removing leaves whose code has "9" at index 3 and folders that have no children.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import com.zallania.android.mobile_emergency.app.entity.OrgNode;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactTreeBuilder {
	private ArrayList<SchoolContact> nodes = new ArrayList<SchoolContact>();

	/**
	 * A directory becomes a folder whose children are its entries, each recursed into. If
	 * listFiles returns null, for example on an I/O error, the node stays a folder with no
	 * children and hasChildren unchanged.
	 */
	private void fillFromFiles(SchoolContact node, File source) {
		if (source.isDirectory()) {
			node.setFolder(true);

			File[] _files = source.listFiles();
			if (_files == null) {
				return;
			}

			if (_files.length > 0) {
				node.setHasChildren(true);
			}

			for (File f : _files) {
				SchoolContact _dir = new SchoolContact(f.getName());
				_dir.setChecked(true);
				_dir.setLevel(node.getLevel() + 1);
				node.addChild(_dir);
				fillFromFiles(_dir, f);
			}
		} else {
			node.setFolder(false);
			node.setHasChildren(false);
		}
	}

	public void traverseNodes(List<SchoolContact> schoolContacts) {
		for (int i = 0; i < schoolContacts.size(); i++) {
			if (schoolContacts.get(i).isFolder()) {
				
				if(schoolContacts.get(i).getChildren().size() == 0) {
					return;
					
				}else {
					traverseNodes(schoolContacts.get(i).getChildren());
				}
			}
		}
	}

	public SchoolContact buildFromOrganization(OrgNode orgNode) {

		SchoolContact _obj = new SchoolContact(orgNode.getName());
		_obj.setHasChildren(true);
		_obj.setChecked(true);
		_obj.setLevel(orgNode.getLevel());
		_obj.setFolder(true);

		List<ProfileInfo> members = orgNode.getItems();
		int i = 0;
		// Any exception, including a null item list or item, ends the loop silently. The folder
		// returns with whatever leaves were added before the failure.
		try {
			while (i < members.size()) {

				// The leaf's name and phone both come from getPhone, and its email from getBio.
				// Its level comes from getRank, not from the folder level.
				SchoolContact _emp = new SchoolContact(members.get(i).getPhone());
				_emp.setHasChildren(false);
				_emp.setLevel(members.get(i).getRank());
				_emp.setChecked(true);
				_emp.setFolder(false);
				_emp.setPhone(members.get(i).getPhone());
				_emp.setEmail(members.get(i).getBio());
				_obj.addChild(_emp);

				i++;

			}

		} catch (Exception ex) {

		}

		return _obj;
	}

	/**
	 * Nodes are removed from the passed list itself, so callers see the pruned tree.
	 */
	public void pruneNodes(List<SchoolContact> schoolContacts) {
		for (int i = 0; i < schoolContacts.size(); i++) {
			if (!schoolContacts.get(i).isFolder()) {
				String _empty = "";
				try {
					// Example: code "1239001" has '9' at index 3 and is removed. A code shorter
					// than four characters makes substring throw, leaving _empty blank and keeping
					// the leaf. A null code becomes the text "null", whose index 3 is "l".
					_empty = "" + ("" + schoolContacts.get(i).getCode()).substring(3, 4);
				} catch (Exception e) {

				}

				if (_empty.equals("9")) {
					schoolContacts.remove(i);
					// Decrementing i makes the loop check the element that shifted into the
					// removed slot. Example: with [a, b], removing a at 0 sets i to -1, so the
					// next pass checks b at 0.
					i -= 1;
				}
			} else {
				if (schoolContacts.get(i).getChildren().size() != 0) {
					pruneNodes(schoolContacts.get(i).getChildren());
				} else {

					schoolContacts.remove(i);
					i -= 1;
				}
			}
		}

	}
}
