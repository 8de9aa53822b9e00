/*
 * Builds XML documents with the DOM API from in-memory lists and writes them to files under
 * Constants.getSDPath()/JalsaTec/<account>. createTipXml turns each OrgNode into an element picked
 * by its getPath() value and writes the indented result as plain text into the group's sendTip
 * directory. writeStudentListXml writes one element per SchoolContact to a hidden temp file,
 * passes it to FileCrypto.encryptFileReplacing with a target in notice/<group>, and returns that
 * target path, or "" on a caught failure. Both methods rebuild and then read the shared document
 * and rootElement fields, so calls on one instance must not overlap.
 */
package com.zallania.support;

import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.entity.NameValuePair;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import app.file.FileCrypto;
import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

public class TipXmlWriter {
	/**
	 * Both fields are reassigned at the start of each public method and read until it ends; they
	 * carry no state that one call needs from another.
	 */
	Element rootElement = null;
	Document document = null;

	/**
	 * Writes tipOptions as children of a <Tip> root, in list order, to
	 * SD/JalsaTec/<account>/<group>/sendTip/<tipTile>; an exception inside the node loop is
	 * swallowed, so nodes after the failing one are dropped while the elements already appended
	 * are still serialized and written.
	 */
	public void createTipXml(List<OrgNode> tipOptions, String tipTile, String group) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 创建Document
			document = builder.newDocument();
			
			ProcessingInstruction pi = document.createProcessingInstruction("xml", 
				"version=\"1.0\" encoding=\"UTF-8\"");
			//加上<Tip>根节点
			rootElement = document.createElement("Tip");
			document.appendChild(rootElement);
		} catch (Exception e) {
		}
		
		Logger.log("jdoe", "createTipXml tipOptions.size=" + tipOptions.size());
		
		try {
			// Dispatch is by exact, case-sensitive match on getPath(); a node whose path matches
			// none of the nine branches produces no element.
			for (int i = 0; i < tipOptions.size(); i++) {
				OrgNode eo = tipOptions.get(i);
				if (eo.getPath().equals("Time")) {
					Element option = document.createElement("Time");
					option.setAttribute("value", eo.getAddress());
					option.setAttribute("name", eo.getName());
					// Concatenation with "" turns the extra value into its string form, e.g. 5
					// becomes "5".
					option.setAttribute("timestamp", eo.getExtra() + "");
					
					// Tags are applied after the fixed attributes, and setAttribute replaces an
					// existing attribute of the same name, so a tag named "value" overrides the
					// address written above.
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Choice")) {
					Element choice = document.createElement("Choice");
					choice.setAttribute("type", eo.getPhone());
					choice.setAttribute("name", eo.getName());
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							choice.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					// For Choice nodes getParents() holds the selectable items, each written as an
					// <Item> child in list order.
					List<OrgNode> items = eo.getParents();
					if (items.size() > 0) {
						for (int j = 0; j < items.size(); j++) {
							OrgNode item = items.get(j);
							
							Element option = document.createElement("Item");
							option.setAttribute("name", item.getName());
							option.setAttribute("value", item.getAddress());
							// Only items whose phone is exactly "other option" also get a length
							// attribute from getSortOrder(); every item gets its phone as type
							// either way.
							if (item.getPhone().equals("other option")) {
								option.setAttribute("type", item.getPhone());
								option.setAttribute("length", item.getSortOrder() + "");
							} else {
								option.setAttribute("type", item.getPhone());
							}
							
							List<NameValuePair> itemtags = item.getTags();
							
							if ((itemtags == null) || (itemtags.size() <= 0)) {
								
							} else {
								for (int k = 0; k < itemtags.size(); k++) {
									NameValuePair tag = itemtags.get(k);
									option.setAttribute(tag.getName(), tag.getValue());
								}
							}
							
							choice.appendChild(option);
						}
					}
					rootElement.appendChild(choice);
				} else if (eo.getPath().equals("Textbox")) {
					
					Element option = document.createElement("Textbox");
					option.setAttribute("name", eo.getName());
					option.setAttribute("value", eo.getAddress());
					option.setAttribute("length", eo.getSortOrder() + "");
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Title")) {
					
					Element option = document.createElement("Title");
					option.setAttribute("name", eo.getName());
					// A blank address falls back to the color value, e.g. an address of "  " trims
					// to "" so getColor() is written as value.
					if (eo.getAddress().trim().equals("")) {
						option.setAttribute("value", eo.getColor());
					} else {
						option.setAttribute("value", eo.getAddress());
					}
					option.setAttribute("length", eo.getSortOrder() + "");
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Text")) {
					Element option = document.createElement("Text");
					option.setAttribute("name", eo.getName());
					option.setAttribute("type", eo.getPhone());
					option.setAttribute("value", eo.getAddress());
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					List<OrgNode> items = eo.getParents();
					if (items != null && items.size() > 0) {
						for (int j = 0; j < items.size(); j++) {
							OrgNode item = items.get(j);
							// The child element is named by the item's own path, so that path must
							// be a legal XML name; otherwise createElement throws and the outer
							// catch abandons the remaining nodes.
							Element radio = document.createElement(item.getPath());
							List<NameValuePair> itemtags = item.getTags();
							if ((itemtags == null) || (itemtags.size() <= 0)) {
								
							} else {
								for (int k = 0; k < itemtags.size(); k++) {
									NameValuePair tag = itemtags.get(k);
									radio.setAttribute(tag.getName(), tag.getValue());
								}
							}
							option.appendChild(radio);
						}
					}
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Result")) {
					Element option = document.createElement("Result");
					option.setAttribute("name", eo.getName());
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					// Result children become <Paragraph> elements carrying only each item's
					// address; names and tags of these items are not written.
					List<OrgNode> items = eo.getParents();
					if (items.size() > 0) {
						
						for (int j = 0; j < items.size(); j++) {
							OrgNode item = items.get(j);
							Element p = document.createElement("Paragraph");
							
							p.setAttribute("value", item.getAddress());
							option.appendChild(p);
						}
					}
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Location")) {
					Element option = document.createElement("Location");
					
					// Coordinates and address are left out only when both longitude and latitude
					// are exactly 0; a point like (0, 12.5) is still written.
					if ((eo.getLongitude() == 0 && eo.getLatitude() == 0)) {
						
					} else {
						option.setAttribute("longitude", eo.getLongitude() + "");
						option.setAttribute("latitude", eo.getLatitude() + "");
						// Prefixing "" makes a null description appear as the text "null" instead
						// of throwing.
						option.setAttribute("address", ("" + eo.getDescription()));
					}
					
					option.setAttribute("name", ("" + eo.getName()));
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Attachment")) {
					Element option = document.createElement("Attachment");
					
					option.setAttribute("name", eo.getName());
					
					// Each attached file becomes a <File> child whose length comes from
					// getIndex(), not getSortOrder() as in the Textbox and Title branches.
					List<OrgNode> files = eo.getParents();
					if (files.size() > 0) {
						for (int j = 0; j < files.size(); j++) {
							OrgNode file = files.get(j);
							Element pic = document.createElement("File");
							
							pic.setAttribute("value", file.getAddress());
							pic.setAttribute("name", file.getName());
							pic.setAttribute("length", "" + file.getIndex());
							option.appendChild(pic);
						}
					}
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				} else if (eo.getPath().equals("Multimedia")) {
					Element option = document.createElement("Multimedia");
					
					option.setAttribute("name", eo.getName());
					
					List<OrgNode> medias = eo.getParents();
					if (medias.size() > 0) {
						for (int j = 0; j < medias.size(); j++) {
							OrgNode media = medias.get(j);
							// As in the Text branch, each media child's element name is its path,
							// so the same XML-name rule applies.
							Element video = document.createElement(media.getPath());
							
							video.setAttribute("value", media.getAddress());
							video.setAttribute("name", media.getName());
							video.setAttribute("length", "" + media.getIndex());
							
							option.appendChild(video);
						}
					}
					
					List<NameValuePair> tags = eo.getTags();
					if (tags != null && tags.size() > 0) {
						for (int k = 0; k < tags.size(); k++) {
							NameValuePair tag = tags.get(k);
							option.setAttribute(tag.getName(), tag.getValue());
						}
					}
					
					rootElement.appendChild(option);
				}
				
			}
		} catch (Exception e) {
		}
		// Serialization runs even if the loop above stopped early, writing whatever part of the
		// tree was built.
		try {
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes"); // 根据xml的树形结构自动追加缩紧空格

			props.setProperty(OutputKeys.MEDIA_TYPE, "xml");

			props.setProperty(OutputKeys.VERSION, "1.0");

			props.setProperty(OutputKeys.ENCODING, "utf-8");

			props.setProperty(OutputKeys.METHOD, "xml");

			// With the declaration omitted the output begins directly at the <Tip> element.
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // <?xml

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(props);
			
			DOMSource domSoruce = new DOMSource(document.getDocumentElement());
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			transformer.transform(domSoruce, new StreamResult(byteArrayOutputStream));
			// 文档内容输入到byteArrayOutputStream
			
			String xml = byteArrayOutputStream.toString();
			
			// Layout is SD/JalsaTec/<account>/<group>/sendTip/<tipTile>. The directory is created
			// first so the stream below can open the file.
			File file2 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + group + "/" + "sendTip");
			
			if (!file2.exists())
			  file2.mkdirs();
			
			// FileOutputStream truncates an existing file, so a second call with the same group
			// and tipTile replaces the earlier tip; tipTile is used as the file name without
			// change.
			FileOutputStream fos = new FileOutputStream(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/"
				+ group + "/" + "sendTip" + "/" + tipTile);
			try {
				fos.write(xml.getBytes(), 0, xml.getBytes().length);
				fos.flush();
			} finally {
				// Closing in finally releases the file handle even when write or flush throws;
				// that IOException then reaches the catch below.
				fos.close();
			}
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the path of the encrypted student list for student_id, or "" when a listed
	 * transformer or I/O exception was caught; callers can test for the empty string.
	 */
	public String writeStudentListXml(List<SchoolContact> studentlist, String student_id, String group) {
		File tempFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp");
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// The temp name starts with a dot, e.g. ".42.xml" for student_id "42", and sits in the
		// temp directory created just above.
		String tepmStrDecodeFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp/."+student_id+".xml";

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 创建Document
			document = builder.newDocument();
			
			ProcessingInstruction pi = document.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
			//加上<students>根节点
			rootElement = document.createElement("students");
			document.appendChild(rootElement);
		} catch (Exception e) {
		}
		
		// Each contact yields one <student> element in list order; an empty list still writes a
		// file holding an empty <students> root.
		for(int i=0;i<studentlist.size();i++){
			SchoolContact student = studentlist.get(i);
			Element studentssub = document.createElement("student");

			studentssub.setAttribute("name", student.getName());
			studentssub.setAttribute("id", student.getId());
			studentssub.setAttribute("allemergencycontactors", student.getAllEmergencyContactors());
			// Grade is converted to text by concatenation, so a numeric 3 is stored as "3".
			studentssub.setAttribute("grade", student.getGrade() + "");
			
			if (rootElement != null) {
				rootElement.appendChild(studentssub);
			}
		}
		
		try {
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes"); // 根据xml的树形结构自动追加缩紧空格
			
			props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			
			props.setProperty(OutputKeys.VERSION, "1.0");
			
			props.setProperty(OutputKeys.ENCODING, "utf-8");
			
			props.setProperty(OutputKeys.METHOD, "xml");
			
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // <?xml
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperties(props);
			
			DOMSource domSoruce = new DOMSource(document.getDocumentElement());
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			transformer.transform(domSoruce, new StreamResult(byteArrayOutputStream));
			// 文档内容输入到byteArrayOutputStream
			
			String xml = byteArrayOutputStream.toString();
			
			// This creates the notice/<group> directory that the encrypted output is placed in;
			// the temp directory was created separately at the start.
			File file2= new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group);

			if (!file2.exists())
			  file2.mkdirs();
			
			FileOutputStream fos = new FileOutputStream(tepmStrDecodeFilePath);
			// The flag marks whether write and flush finished; if either throws, the partially
			// written temp file is deleted after closing and the exception goes to the catches
			// below.
			boolean written = false;
			try {
				fos.write(xml.getBytes(), 0, xml.getBytes().length);
				fos.flush();
				written = true;
			} finally {
				fos.close();
				if (!written) {
					new File(tepmStrDecodeFilePath).delete();
				}
			}

			File temp = new File(tepmStrDecodeFilePath);
			String strEncodeFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + group + "/" + student_id + ".xml";
			File fileEncode = new File(strEncodeFilePath);
			// The encryption step reads the plain temp file, so it must run only after the stream
			// above is closed.
			FileCrypto.encryptFileReplacing(temp, fileEncode);
			// temp is deleted only after encryptFileReplacing returns. If any step after the write
			// throws, the delete is skipped and the plain file stays in temp.
			temp.delete();
			// On success the caller gets the encrypted file's path, e.g.
			// SD/JalsaTec/<account>/notice/<group>/42.xml for student_id "42".
			return strEncodeFilePath;
			}catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, so no path to a possibly missing or
		// partial encrypted file is returned.
		return "";
	}
}
