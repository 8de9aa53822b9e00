/*
 * Turns a tip-template XML string into a flat list of OrgNode entries, and later writes values
 * from such a list back into the same XML. readDefaultTipXML reads the text once with a pull
 * parser. Each recognised element becomes an OrgNode whose path holds the tag name and whose token
 * holds its item-id; child elements are nested under container nodes, and the contents of
 * Selection blocks go into the caller's map instead of the returned list. It then splices the
 * Selection list for each selected Choice item in after that Choice, using isSectionAddToList to
 * avoid adding a list twice. saveXMLDateWithDom parses the original XML again, finds each tip's
 * element by tag name and item-id, and rewrites its attributes, so item-id is the link between the
 * two methods.
 */
package com.zallania.jalsatec.utils;

import android.util.Xml;

import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.NameValuePair;
import com.zallania.jalsatec.entity.OrgNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

import logging.Logger;

/**
 * Static helpers that read a tip template from XML into OrgNode objects and write edited tip
 * values back into the same XML.
 */
public class XMLReaderUtils {
	/**
	 * Returns the tips read outside any Selection, with the selected Selection lists spliced in.
	 * As a side effect, each Selection element is added to selectionlists under its name followed
	 * by its id, mapping each SelectItem name to the tips read inside it. hasAnonymous decides
	 * whether the value of a Textbox, a Title or an "other option" Item goes to address or to
	 * description/title. A parse exception is logged and stops the walk, but the tips collected so
	 * far are still expanded and returned.
	 */
	public static List<OrgNode> readDefaultTipXML(boolean hasAnonymous,String xmlData,Map<String,Map<String,List<OrgNode>>> selectionlists){
		// Leaf tips are added at their start tag and container tips at their end tag, so a Choice
		// or Attachment appears after any leaf tip that came before its closing tag.
		List<OrgNode> myTipOptions = new ArrayList<>();
		// Holds tips read inside a Selection. A new list is created at each SelectItem start, so
		// every SelectItem keeps its own list in outsection.
		List<OrgNode> subOptions = new ArrayList<>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlData));
			int eventType = parser.getEventType();
			// Most recent Choice. Each Item start tag appends to its child list (getParents), and
			// the Choice end tag commits it.
			OrgNode optiontip = null;
			// True between a Selection's start and end tags. Every branch that commits a tip
			// checks it to choose subOptions over myTipOptions.
			boolean insect = false;
			// The Selection's name and id are held until its end tag, where their concatenation
			// becomes the selectionlists key; a missing attribute counts as "".
			String selectionName = "";
			String selectionId = "";
			String ItemName = "";
			// Maps SelectItem name to tip list for the open Selection. A new map is created per
			// Selection so entries from different Selections never mix.
			Map<String,List<OrgNode>> outsection = new HashMap<>();
			// Open container nodes. Their children are attached through getParents(), and each
			// container is committed at its end tag.
			OrgNode textTip = null;
			OrgNode questionTip = null;
			OrgNode mediaTip = null;
			OrgNode attachmentLayout = null;
			// Child buffers for Attachment and Multimedia. They stay null until the first such
			// container opens, so File or media elements met before it are read but kept nowhere.
			List<OrgNode> subfiles = null;
			List<OrgNode> mediaFiles = null;
			// True inside a Text element; it routes unrecognised child tags to textTip.
			boolean intext = false;
			// Each pass handles one event and then advances with next(). START_TAG builds nodes,
			// END_TAG commits containers and closes scopes, and other events such as text or
			// comments are ignored.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						Logger.log("linmeng","parser1=false"+"parser.getName()="+parser.getName());
						// Opens a media container. Video, Audio and Picture elements are gathered
						// in a new mediaFiles list until the Multimedia end tag moves them under
						// mediaTip.
						if (parser.getName().equals("Multimedia")) {
							OrgNode tips = new OrgNode();
							tips.setName(parser.getAttributeValue(null, "name"));
							tips.setPath("Multimedia");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							// Attributes not already mapped to a field are kept as name/value
							// pairs in tags, item-id included, so callers can still read extra
							// attributes; later branches differ only in which names they skip.
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							mediaTip = tips;
							mediaFiles = new ArrayList<>();
						} else if (parser.getName().equals("Video")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							// length is stored as index. A missing or non-numeric length makes
							// parseInt throw, and the empty catch leaves index at the OrgNode
							// default; length="42" gives index 42.
							try {
								tips.setIndex(Integer.parseInt(length));
							}catch (Exception ex){
								
							}
							tips.setName(name);
							tips.setAddress(value);
							tips.setPath("Video");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										|| attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							// A media element outside a Multimedia block is dropped here because
							// mediaFiles is still null.
							if (mediaFiles != null) {
								mediaFiles.add(tips);
							}
						} else if (parser.getName().equals("Audio")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							try {
								tips.setIndex(Integer.parseInt(length));
							}catch (Exception ex){
								
							}
							tips.setName(name);
							tips.setAddress(value);
							tips.setPath("Audio");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										|| attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							if (mediaFiles != null) {
								mediaFiles.add(tips);
							}
						} else if (parser.getName().equals("Picture")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							try {
								tips.setIndex(Integer.parseInt(length));
							}catch (Exception ex){

							}
							tips.setName(name);
							tips.setAddress(value);
							tips.setPath("Picture");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										|| attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							if (mediaFiles != null) {
								mediaFiles.add(tips);
							}
						} else if (parser.getName().equals("Selection")) {
							selectionName = parser.getAttributeValue(null, "name");
							selectionId = parser.getAttributeValue(null, "id");
							if (selectionName==null) {
								selectionName = "";
							}
							if (selectionId==null) {
								selectionId = "";
							}
							outsection = new HashMap<>();
							insect = true;
						} else if(parser.getName().equals("Time")){
							String value = parser.getAttributeValue(null, "value");
							if (value==null) {
								value= "";
							}
							String name = parser.getAttributeValue(null, "name");
							if (name==null) {
								name= "";
							}
							String extra = parser.getAttributeValue(null, "timestamp");
							if (extra==null) {
								extra= "";
							}
							OrgNode tips = new OrgNode();
							tips.setPath("Time");
							tips.setAddress(value);
							tips.setDescription(value);
							tips.setName(name);
							tips.setExtra(extra);
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										|| attributeName.equals("timestamp")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							if (!insect) {
								myTipOptions.add(tips);
							}else {
								subOptions.add(tips);
							}
								Logger.log("linmeng","add timeoption="+name);

						}else if (parser.getName().equals("Choice")) {
							String type = parser.getAttributeValue(null, "type");
							if (type==null) {
								type= "";
							}
							String name = parser.getAttributeValue(null, "name");
							if (name==null) {
								name= "";
							}

							String icon = parser.getAttributeValue(null, "id");
							if (icon==null) {
								icon= "";
							}
							String showmode = parser.getAttributeValue(null, "showmode");
							if (showmode==null) {
								showmode= "";
							}
							optiontip = new OrgNode();
							optiontip.setPath("Choice");
							optiontip.setPhone(type);
							optiontip.setName(name);
							optiontip.setIcon(icon);
							optiontip.setCode(showmode);
							optiontip.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								// showmode is not skipped, so it appears both in code and in tags.
								if(attributeName.equals("name")|| attributeName.equals("type")
										|| attributeName.equals("id")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							optiontip.setTags(nvps);
						} else if (parser.getName().equals("Item")) {
							String name = parser.getAttributeValue(null, "name");
							String mtype = parser.getAttributeValue(null, "type");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							OrgNode tips = new OrgNode();
							tips.setPath("Item");
							tips.setName(name);
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("value")||attributeName.equals("name")||attributeName.equals("type")
										||attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);

							// Where value is stored: type "other option" with hasAnonymous false
							// goes to address only, with hasAnonymous true to description only,
							// and any other type goes to both. The type attribute is required:
							// without it, equals throws and the outer catch ends the parse.
							if (mtype.equals("other option")) {
								if(!hasAnonymous){
								tips.setAddress(value);
								}else {
									tips.setDescription(value);
								}
							}
							else {
								tips.setAddress(value);
								tips.setDescription(value);
							}
							tips.setPhone(mtype);
							// length is trimmed before parsing, so " 3 " gives sortOrder 3; an
							// empty or invalid value leaves sortOrder untouched.
							if (length!=null&& !length.equals("")) {
								try {
									tips.setSortOrder(Integer.parseInt(length.trim()));
								}catch (Exception ex){
									
								}
							}
							// An Item read before any Choice is not attached anywhere.
							if (optiontip!=null) {
								optiontip.getParents().add(tips);
							}
						}else if (parser.getName().equals("Textbox")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("value")|| attributeName.equals("name")
									|| attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							tips.setPath("Textbox");
							tips.setName(name);
							if(hasAnonymous){
								tips.setTitle(value);
								tips.setDescription(value);
							}else {
								tips.setAddress(value);
							}

							if (length!=null&& !length.equals("")) {
								try {
									tips.setSortOrder(Integer.parseInt(length.trim()));
								}catch (Exception ex){

								}
							}
							if (!insect) {
								myTipOptions.add(tips);
							}else {
								subOptions.add(tips);
							}
						}else if (parser.getName().equals("File")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										|| attributeName.equals("length")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							if (length != null) {
								try {
									tips.setIndex(Integer.parseInt(length));
								}catch (Exception ex){
									
								}
							}
							tips.setName(name);
							tips.setAddress(value);
							tips.setPath("File");
							tips.setDescription(value);
							if (subfiles!=null) {
								subfiles.add(tips);
							}
						}else if (parser.getName().equals("Location")) {
							String mtitle = parser.getAttributeValue(null, "latitude");
							String answer = parser.getAttributeValue(null, "longitude");
							String description = parser.getAttributeValue(null, "address");
							String name = parser.getAttributeValue(null, "name");
							if (name==null) {
								name= "";
							}
							OrgNode tips = new OrgNode();
							tips.setPath("Location");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("latitude")|| attributeName.equals("longitude")
										|| attributeName.equals("address")||attributeName.equals("name")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							// A missing or unparsable coordinate stays 0. Double.parseDouble
							// throws on null too, and the catch absorbs it. The save method writes
							// 0 back as an empty attribute, so 0 means "no value" in both
							// directions.
							double mlongitude = 0;
							try {
								mlongitude = Double.parseDouble(answer);
							}catch (Exception ex){
								
							}
							double mlatitude = 0;
							try {
								mlatitude = Double.parseDouble(mtitle);
							}catch (Exception ex){

							}
							tips.setSummary(description);
							// description is never null after this line, so the save method always
							// has text for the address attribute.
							tips.setDescription(description == null ? "" : description);
							tips.setLatitude(mlatitude);
							tips.setLongitude(mlongitude);
							tips.setName(name);
							if (!insect) {
								myTipOptions.add(tips);
							}else {
								subOptions.add(tips);
							}
						}else if (parser.getName().equals("Anonymous")) {
							String description = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							OrgNode tips = new OrgNode();
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")|| attributeName.equals("value")
										){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							tips.setPath("Anonymous");
							tips.setName(description);
							tips.setAddress(value);
							tips.setDescription(value);
							if (!insect) {
								myTipOptions.add(tips);
							}else {
								Logger.log("linmeng","Anonymous readself value"+value);
								subOptions.add(tips);
							}
							// Sets the static useAlternateType (special report) only while the current context is a
							// TipTypeActivity. A missing, empty or "0" value sets it true, "1"
							// sets it false, and any other value, such as "2", leaves it
							// unchanged.
							if((Constants.mContext!=null)&&(Constants.mContext instanceof TipTypeActivity)) {
								if (!(value == null || value.equals("") || value.equals("0"))) {
									if (value.equals("1")) {
										TipTypeActivity.useAlternateType = false;
									}
								} else {
									TipTypeActivity.useAlternateType = true;
								}
							}
						}else if (parser.getName().equals("Attachment")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							tips.setName(name);
							tips.setPath("Attachment");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							attachmentLayout = tips;
							subfiles = new ArrayList<>();
						} else if (parser.getName().equals("Title")) {
							String name = parser.getAttributeValue(null, "name");
							String value = parser.getAttributeValue(null, "value");
							String length = parser.getAttributeValue(null, "length");
							String editable = parser.getAttributeValue(null, "editable");
							OrgNode tips = new OrgNode();
                            tips.setToken(parser.getAttributeValue(null, "item-id"));
                            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("value")|| attributeName.equals("name")
										|| attributeName.equals("length")||attributeName.equals("editable")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							tips.setVisible(true);

							tips.setPath("Title");
							tips.setName(name);
							if(hasAnonymous){
								tips.setDescription(value);
								tips.setTitle(value);
							}else {
								tips.setAddress(value);
							}

							if (length!=null&& !length.equals("")) {
								try {
									tips.setSortOrder(Integer.parseInt(length.trim()));
								}catch (Exception ex){
									
								}
							}
							if (insect) {
								subOptions.add(tips);
							}else {
								myTipOptions.add(tips);
							}
						}else if (parser.getName().equals("Result")) {
							OrgNode tips = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("name")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							tips.setName(name);
							tips.setPath("Result");
							questionTip = tips;
						}else if (parser.getName().equals("Paragraph")) {
							OrgNode tips = new OrgNode();
							String value = parser.getAttributeValue(null, "value");
							tips.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("value")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							tips.setTags(nvps);
							tips.setAddress(value);
							tips.setPath("Paragraph");
							tips.setDescription(value);
							if (questionTip!=null) {
								List<OrgNode> parents = questionTip.getParents();
								parents.add(tips);
							}
						}else if (parser.getName().equals("Text")) {
							textTip = new OrgNode();
							String name = parser.getAttributeValue(null, "name");
							String type = parser.getAttributeValue(null, "type");
							String value = parser.getAttributeValue(null, "value");
							if (value==null) {
								value= "";
							}
							if (type==null) {
								type= "";
							}
							textTip.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								if(attributeName.equals("value")|| attributeName.equals("name")
										||attributeName.equals("type")){
									continue;
								}
								String attributeValue = parser.getAttributeValue(j);

								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							textTip.setTags(nvps);
							textTip.setName(name);
							textTip.setPhone(type);
							textTip.setAddress(value);
							textTip.setPath("Text");
							textTip.setDescription(value);
							textTip.setTitle(value);
							intext = true;
						}else if (parser.getName().equals("SelectItem")) {
							ItemName = "" + parser.getAttributeValue(null, "name");
							subOptions = new ArrayList<>();
						}else if((intext)&&(textTip!=null)){
							String name = parser.getName();
							OrgNode inTip = new OrgNode();
							inTip.setPath(name);
							inTip.setToken(parser.getAttributeValue(null, "item-id"));
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							int mCount = parser.getAttributeCount();
							for (int j = 0; j < mCount; j++) {
								String attributeName = parser.getAttributeName(j);
								Logger.log("linmeng","attributeName="+attributeName+"postion="+j);
								String attributeValue = parser.getAttributeValue(j);
								NameValuePair nvp = new NameValuePair();
								nvp.setName(attributeName);
								nvp.setValue(attributeValue);
								nvps.add(nvp);
							}
							inTip.setTags(nvps);
							textTip.getParents().add(inTip);
						}
						break;
					case XmlPullParser.END_TAG:
						// Closing a Selection stores its map under name+id. An existing entry with
						// the same key is replaced.
						if (parser.getName().equals("Selection")) {
							selectionlists.put(selectionName+selectionId,outsection);
							insect = false;
						}else if (parser.getName().equals("SelectItem")) {
							outsection.put("" + ItemName, subOptions);
						}else if (parser.getName().equals("Choice")) {
							if (optiontip!=null) {
								if (!insect) {
									myTipOptions.add(optiontip);
								}else {
									subOptions.add(optiontip);
								}
							}
						}else if (parser.getName().equals("Result")) {
							if (questionTip!=null) {
								if (!insect) {
									myTipOptions.add(questionTip);
								}else {
									subOptions.add(questionTip);
								}
							}
						}else if (parser.getName().equals("Attachment")) {
							// attachmentLayout is not null-checked. An Attachment end tag without
							// a start tag throws, and the outer catch ends the parse.
							if (subfiles!=null) {
								attachmentLayout.getParents().addAll(subfiles);
							}
							if (!insect) {
								myTipOptions.add(attachmentLayout);
							}else {
								subOptions.add(attachmentLayout);
							}
						}else if (parser.getName().equals("Multimedia")) {
							if (mediaFiles!=null) {
								mediaTip.getParents().addAll(mediaFiles);
							}
							if (!insect) {
								myTipOptions.add(mediaTip);
							}else {
								subOptions.add(mediaTip);
							}
						}else if (parser.getName().equals("Text")) {
							if (textTip!=null) {
								if (!insect) {
									myTipOptions.add(textTip);
								}else {
									subOptions.add(textTip);
								}
							}
							// Reset so tags after the Text block are no longer treated as its
							// children.
							intext = false;
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Parsing stops here on any error, but the code below still expands and returns the
			// partial list.
			Logger.log("linmeng","e="+e.toString()+e.getMessage());
		}
		if (selectionlists!=null) {
			try {
				// size() is read again on each pass, so lists spliced in are visited too, and a
				// Choice among them is expanded in turn.
				for (int i = 0; i < myTipOptions.size(); i++) {
					final OrgNode tipOption = myTipOptions.get(i);
					if (tipOption.getPath().equals("Choice")) {
						List<OrgNode> parents = tipOption.getParents();
						for (int j = 0; j < parents.size(); j++) {
							OrgNode templateTip = parents.get(j);
							// Only an Item whose address is "1" pulls in its Selection list. An
							// "other option" Item read with hasAnonymous has no address and never
							// does.
							if ("1".equals(templateTip.getAddress())) {
								try {
									// Example: Choice name="Kind" id="7" with Item name="Road"
									// looks up selectionlists.get("Kind7").get("Road"). If there
									// is no such Selection, the outer get returns null, the call
									// throws, and the empty catch skips this Item.
									final List<OrgNode> tiplist = selectionlists.get(tipOption.getName()+tipOption.getIcon()).get(templateTip.getName());
									List<String> ids = new ArrayList<>();
									boolean rev=isSectionAddToList(selectionlists,myTipOptions,tiplist, ids);
									if (!rev && tiplist != null) {
										// The list is inserted right after the Choice so its
										// fields follow it in order. At the last index, addAll(i +
										// 1, …) and addAll(…) give the same result.
										if (i < myTipOptions.size() - 1) {
											myTipOptions.addAll(i + 1, tiplist);
										} else {
											myTipOptions.addAll(tiplist);
										}
									}
								}catch (Exception ex){
									
								}
							}
						}
					}
				}
			}catch (Exception ex){
				
			}
		}
		Logger.log("linmeng","myTipOptions.size="+myTipOptions.size());
		return myTipOptions;
	}

	/**
	 * Reports whether iList, or a list reached from it, is already in optionList. It returns true
	 * when optionList contains every element of iList. Otherwise, for each Choice in iList, it
	 * looks up each child's name in that Choice's Selection map; the first nested list found
	 * decides: true if it is fully present, else the result of recursing into it. It returns false
	 * for a null iList or when no nested list is found.
	 */
	public static boolean isSectionAddToList(Map<String,Map<String,List<OrgNode>>> selectionLists,List<OrgNode> optionList,List<OrgNode> iList,List<String> ids){
		if(iList!=null) {
			// containsAll compares with OrgNode.equals; an empty iList always gives true.
			boolean isrev0=optionList.containsAll(iList);
			Logger.log("linmeng","removeChild isrev0="+isrev0);
			if(isrev0){
				return true;
			}
			for (int j = 0; j <iList.size();j++){
				// Only a Choice can reach further Selection lists, so all other paths are skipped.
				if(!iList.get(j).getPath().equals("Choice")){
					continue;
				}
				final List<OrgNode> parents = iList.get(j).getParents();
				if(parents!=null){
					for (int i = 0; i < parents.size(); i++) {
						OrgNode parent = parents.get(i);
						if(parent==null)
							continue;
						try {
							// Same name+icon key as in readDefaultTipXML; a Choice without a
							// stored Selection is passed over.
							if(selectionLists.get(iList.get(j).getName()+iList.get(j).getIcon())==null){
								continue;
							}
							final List<OrgNode> tips = selectionLists.get(iList.get(j).getName() + iList.get(j).getIcon()).get(parent.getName());
							if(tips==null)
								continue;
							boolean isrev=optionList.containsAll(tips);
							if(isrev)
								return true;
							Logger.log("linmeng","removeChild isrev="+isrev);
							// Returns on the first nested list found, so later children and later
							// Choices of iList are never examined.
							return isSectionAddToList(selectionLists,optionList,tips,ids);
						}catch (Exception ex){
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns oldXMLData with values from myTipOptions written into each element whose tag equals
	 * the tip's path and whose item-id equals its token. Tips without a matching element change
	 * nothing. An exception outside the inner catches discards all changes and returns oldXMLData
	 * unchanged.
	 */
	public static String saveXMLDateWithDom(String oldXMLData,List<OrgNode> myTipOptions) {
		String xmlWriter1 = "";
		final Document document;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docuemntBuilder = documentBuilderFactory .newDocumentBuilder();
			// getBytes() uses the platform default charset, UTF-8 on Android; the parser reads the
			// bytes as UTF-8 unless the XML declares another encoding.
			InputStream is = new ByteArrayInputStream(oldXMLData.getBytes());
			Logger.log("linmeng", "DOMresult1");
			// parse给定的文件并返回已解析的Document对象
			document = docuemntBuilder.parse(is);
			Logger.log("linmeng", "DOMresult2");
			for (int i = 0; i < myTipOptions.size(); i++) {
				OrgNode tip = myTipOptions.get(i);
				// 通过标签名称获取，返回一个结点列表 nl
				NodeList nl = document.getElementsByTagName(tip.getPath());
				Logger.log("linmeng", "DOMresult3 tag=" + tip.getPath());
				// All elements with this tag are scanned in document order, and the item-id check
				// picks this tip's element. An element without item-id, or a tip with a null
				// token, never matches.
				for (int j = 0; j < nl.getLength(); j++) {
					Node item1 = nl.item(j);
					Logger.log("linmeng", "DOMresult3 getNamedItem=myTipOptionID="+tip.getToken());
					if((item1.getAttributes().getNamedItem("item-id")!=null)&&
							item1.getAttributes().getNamedItem("item-id").getNodeValue().equals(tip.getToken())){
						// The tip's children (the Items read under this Choice) are matched to the
						// element's child nodes by item-id. Text nodes have no attributes and fail
						// the null check.
						if (tip.getPath().equals("Choice")) {
							List<OrgNode> childs = tip.getParents();
							NodeList childNodeList = item1.getChildNodes();
							try{
								Logger.log("linmeng", "DOMresult Choice childNodeList="+childNodeList.getLength());
								for (int k = 0; k < childNodeList.getLength(); k++) {
									final Node item = childNodeList.item(k);
									Logger.log("linmeng", "DOMresult Choice childNodeList="+item.getNodeName());
									for (int x = 0; x < childs.size(); x++) {
										OrgNode templateTip = childs.get(x);
										Logger.log("linmeng", "DOMresult Choice getItemId="+templateTip.getToken());
										if((item.getAttributes() != null)&& (item.getAttributes().getNamedItem("item-id")!=null)&&
												templateTip.getToken().equals(item.getAttributes().getNamedItem("item-id").getNodeValue())){
											// A matched child with no value attribute throws here,
											// and the catch below then stops updating the
											// remaining children of this Choice.
											item.getAttributes().getNamedItem("value").setNodeValue(templateTip.getAddress());
											// Only "other option" items carry a name typed by the
											// user, so name is rewritten only for them.
											if(templateTip.getPhone().equals("other option"))
												item.getAttributes().getNamedItem("name").setNodeValue(templateTip.getName());
											break;
										}
									}
								}
							}catch (Exception ex){
								Logger.log("linmeng", "Choice DOMresult error="+ex.toString());
								ex.printStackTrace();
							}
							Logger.log("linmeng", "DOMresult tag2=" + tip.getPath());
						} else if (tip.getPath().equals("Location")) {
							if (item1.getAttributes().getNamedItem("longitude") != null) {
								// 0 is written as an empty string, matching the read side. Any
								// other value uses Java's double text form, e.g. 31.5 becomes
								// "31.5".
								if (tip.getLongitude() == 0) {
									item1.getAttributes().getNamedItem("longitude").setNodeValue("");
								} else {
									item1.getAttributes().getNamedItem("longitude").setNodeValue(tip.getLongitude() + "");
								}
							}else {
								if (tip.getLongitude() == 0) {
									((Element) item1).setAttribute("longitude","");
								} else {
									((Element) item1).setAttribute("longitude",tip.getLongitude() + "");
								}
							}
							if (item1.getAttributes().getNamedItem("latitude") != null) {
								if (tip.getLatitude() == 0) {
									item1.getAttributes().getNamedItem("latitude").setNodeValue("");
								} else { 
									item1.getAttributes().getNamedItem("latitude").setNodeValue(tip.getLatitude() + "");
								}
							}else {
								if (tip.getLatitude() == 0) {
									((Element) item1).setAttribute("latitude","");
								} else {
									((Element) item1).setAttribute("latitude",tip.getLatitude() + "");
								}
							}
							
							// address is refreshed from description, the field the read side
							// filled from this same attribute.
							if (item1.getAttributes().getNamedItem("address") != null) {
								item1.getAttributes().getNamedItem("address").setNodeValue("" + tip.getDescription());
							}else {
								((Element) item1).setAttribute("address","" + tip.getDescription());
							}
							Logger.log("linmeng", "DOMresult tag2=" + tip.getPath());
						}else if (tip.getPath().equals("Attachment")) {
							// The element's children are replaced by one new File element per
							// child tip, so files added to or removed from the tip's list are
							// reflected in the XML.
							NodeList childNodeList = item1.getChildNodes();
							// remove from the end, the child list is live
							for (int k = childNodeList.getLength() - 1; k >= 0; k--) {
								final Node item = childNodeList.item(k);
								item1.removeChild(item);
							}
							List<OrgNode> parents = tip.getParents();
							if(parents.size()>0){
								for (int k = 0; k < parents.size(); k++) {
									final OrgNode filetip = parents.get(k);
									// A new File element gets only value, name and length (from
									// index). No item-id or other attribute from the original File
									// is carried over.
									Element ele = document.createElement("File");
									ele.setAttribute("value", filetip.getAddress());
									ele.setAttribute("name", filetip.getName());
									ele.setAttribute("length", "" + filetip.getIndex());
									item1.appendChild(ele);
								}
							}
							Logger.log("linmeng", "DOMresult tag2=" + tip.getPath());
						}else if (tip.getPath().equals("Multimedia")) {
							NodeList childNodeList = item1.getChildNodes();
							final List<OrgNode> parents = tip.getParents();
							try {
								Logger.log("linmeng", "DOMresult Multimedia childNodeList=" + childNodeList.getLength());
								for (int k = 0; k < childNodeList.getLength(); k++) {
									final Node item = childNodeList.item(k);
									Logger.log("linmeng", "DOMresult Multimedia childNodeList=" + item.getNodeName());
									for (int x = 0; x < parents.size(); x++) {
										OrgNode templateTip = parents.get(x);
										Logger.log("linmeng", "DOMresult Multimedia getItemId=" + templateTip.getToken());
										if ((item.getAttributes() != null) && (item.getAttributes().getNamedItem("item-id") != null) &&
												templateTip.getToken().equals(item.getAttributes().getNamedItem("item-id").getNodeValue())) {
											if (item.getAttributes().getNamedItem("value") != null) {
												item.getAttributes().getNamedItem("value").setNodeValue(templateTip.getAddress());
											}else {
												((Element) item).setAttribute("value",templateTip.getAddress()+"");
											}
											if (item.getAttributes().getNamedItem("name") != null) {
												item.getAttributes().getNamedItem("name").setNodeValue(templateTip.getName());
											}else {
												((Element) item).setAttribute("name",templateTip.getName()+"");
											}
											if (item.getAttributes().getNamedItem("length") != null) {
												item.getAttributes().getNamedItem("length").setNodeValue(templateTip.getIndex()+"");
											}else {
												((Element) item).setAttribute("length",templateTip.getIndex()+"");
											}
											break;
										}
									}
								}
							} catch (Exception ex) {
								Logger.log("linmeng", "Choice DOMresult error=" + ex.toString());
								ex.printStackTrace();
							}
							Logger.log("linmeng", "DOMresult tag2=" + tip.getPath());
						}else if (tip.getPath().equals("Time")) {
							// value is replaced only if the element already has it, while
							// timestamp is created if missing.
							if (item1.getAttributes().getNamedItem("value") != null) {
								item1.getAttributes().getNamedItem("value").setNodeValue(tip.getAddress());
							}
							try {
								if (item1.getAttributes().getNamedItem("timestamp") != null) {
									item1.getAttributes().getNamedItem("timestamp").setNodeValue(tip.getExtra());
								}else {
									((Element) item1).setAttribute("timestamp","" + tip.getExtra());
								}
							}catch (DOMException ex){
								ex.printStackTrace();
							}
							Logger.log("linmeng", "DOMresult6 setNodeValue" + tip.getAddress() + " tag=" + tip.getPath());
						}else if(!tip.getPath().equals("Result")){
							if (item1.getAttributes().getNamedItem("value") != null) {
								item1.getAttributes().getNamedItem("value").setNodeValue(tip.getAddress());
							}
							Logger.log("linmeng", "DOMresult6 setNodeValue" + tip.getAddress() + " tag=" + tip.getPath());
						}

					}
				}
			}
			// 输出xml
			Properties properties = new Properties();
						// Together these properties give indented XML in UTF-8 with the XML
						// declaration omitted.
						properties.setProperty("indent", "yes");
			properties.setProperty(OutputKeys.MEDIA_TYPE, "xml");// 媒体类型为xml
			properties.setProperty(OutputKeys.VERSION, "1.0");// 输出文档的版本
			properties.setProperty(OutputKeys.ENCODING, "utf-8");// 输出的字符集编码utf-8
			properties.setProperty(OutputKeys.METHOD, "xml");// 输出xml文档
			properties.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperties(properties);// 设置输出表单

			// Only the root element is serialised, so the output starts directly with the root
			// tag.
			DOMSource domSource = new DOMSource(document.getDocumentElement());
			final ByteArrayOutputStream bao = new ByteArrayOutputStream();
			final StreamResult xmlResult = new StreamResult(bao);
			transformer.transform(domSource, xmlResult);
			// toString() decodes with the platform default charset, UTF-8 on Android, matching the
			// utf-8 output encoding.
			xmlWriter1 = bao.toString();
			Logger.log("linmeng", "DOMresult xmlWriter="+xmlWriter1);
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			// Any failure while parsing, editing or serialising falls back to the untouched input,
			// so a caller never gets partly written XML.
			Logger.log("linmeng", "DOMresult="+ex.toString());
			xmlWriter1 = oldXMLData;
		}
		return xmlWriter1;
	}

	Document doc;
	Element eleRoot;
}
