/*
 * Turns XML form files into flat lists of OrgNode option nodes, and also reads disaster lists into
 * ContactInfo records, a binary guide file into AttachmentInfo entries, and single attributes such
 * as a title or a url. Each reader walks the document once with an Android XmlPullParser, keeps a
 * few "current container" locals, and adds finished nodes to a result list as their start or end
 * tag is met. readTipOptionsWithChoices also fills the caller's optionMap from Selection blocks.
 * It then expands every selected choice item by inserting that item's dependent options, using
 * canRemoveChild to skip lists that are already present. Some readers write shared static state:
 * ChatActivity.labelMap and TipTypeActivity.useAlternateType.
 */
package com.zallania.support;

import android.util.Xml;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.AttachmentInfo;
import com.zallania.jalsatec.entity.ContactInfo;
import com.zallania.jalsatec.entity.NameValuePair;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless holder of static parsing helpers; every call opens and closes its own input stream,
 * and the only state kept between calls lives in the maps and static fields passed in or written.
 */
public class TipFileParser{



	/**
	 * 判断是否可以删除
	 */
	public static boolean canRemoveChild(Map<String, Map<String, List<OrgNode>>> optionMap, 
			List<OrgNode> myTipOptions, List<OrgNode> slave, List<String> master)
	{
		// Decides whether a dependent option list is already represented in myTipOptions. A null
		// slave gives false; an empty slave gives true, because containsAll of an empty list is
		// true. Otherwise it looks through each Choice in slave for a nested dependent list in
		// optionMap and answers for the first such list found. The master argument is only passed
		// along unchanged.
		if(slave != null)
		{
			// containsAll compares with OrgNode.equals, so the answer depends on how OrgNode
			// defines equality.
			boolean isrev = myTipOptions.containsAll(slave);
			Logger.log("tipdebug", "removeChild isrev0=" + isrev);
			if(isrev == true)
			{
				return true;
			}
			// Only Choice nodes can lead to further dependent lists, so every other node type in
			// slave is skipped.
			for(int i=0; i<slave.size(); i++)
			{
				if(slave.get(i).getNodeType().equals("Choice"))
				{

					// A Choice with no item list cannot reach a nested selection and is skipped.
					List<OrgNode> choices = slave.get(i).getSubOptions();
					if(choices == null)
					{
						continue;
					}
					for(int j=0; j<choices.size(); j++)
					{
						OrgNode choice = choices.get(j);
						if(choice == null)
						{
							continue;
						}
						try {
							// optionMap keys are the Selection's name followed by its id, as
							// stored when a Selection ends in readTipOptionsWithChoices. The
							// Choice's getName() plus getOptionId() must produce the same string;
							// for example, "Color" and "7" give "Color7". A missing key only moves
							// on to the next item.
							if(optionMap.get(slave.get(i).getName() + slave.get(i).getOptionId()) == null)
							{
								continue;
							}
							// The inner map goes from a SelectItem name to the options declared
							// under it, so the choice item's name picks its dependent list.
							List<OrgNode> mylist = optionMap.get(slave.get(i).getName() + slave.get(i).getOptionId()).get(choice.getName());
							if(mylist != null)
							{
								// If all dependent options of this item are already in the list,
								// the whole chain counts as removable, and the method returns true
								// at once.
								isrev = myTipOptions.containsAll(mylist);
								if(isrev == true)
								{
									return true;
								}
								Logger.log("tipdebug", "removeChild isrev=" + isrev);
								// This recursion returns its answer directly, so once one item
								// with a non-null dependent list is found, later items and later
								// Choices in slave are never checked. The recursion goes one level
								// deeper for each nested selection.
								return canRemoveChild(optionMap, myTipOptions, mylist, master);
							}

						} catch (Exception e) {

						}
					}
				}
			}
		}

		// Reached when slave is null, or when no Choice in slave leads to a dependent list in
		// optionMap; exceptions thrown during lookups are swallowed per item, so those cases end
		// here as well.
		return false;
	}


	/**
	 * 读取具体tip的选项
	 */
	public static List<OrgNode> readTipOptionsWithChoices(boolean isRevert, File flie, Map<String, Map<String, List<OrgNode>>> optionMap) {

		// Parses a decrypted tip form into a top-level option list and records every Selection
		// block into optionMap. The block goes under key selectName + selectId, mapping each
		// SelectItem name to its options. isRevert picks where text values go. When false, values
		// go to setValue. When true, Textbox and Title values go to the description and edit
		// value, and "other option" items keep theirs only as description. Parse errors stop the
		// parse but keep what was built so far, and selected choices are still expanded
		// afterwards.
		Logger.log("tipdebug", "readDefaultTipFile path=" + flie.getAbsolutePath());
		List<OrgNode> myTipOptions = new ArrayList<OrgNode>();



		InputStream ins = null;
		try {
			// Parse state: isSelection marks that tags belong to the current SelectItem instead of
			// the top level. selectName and selectId build the optionMap key when the Selection
			// ends.
			boolean isSelection = false;
			String selectName = "";
			String selectId = "";
			// Selection 中的子选项按 SelectItem 名称归类
			Map<String,List<OrgNode>> selectItems = new HashMap<String,List<OrgNode>>();
			List<OrgNode> subOptionList = new ArrayList<OrgNode>();
			String selectItemName = "";
			// Current open containers. Each is replaced when its start tag appears and read again
			// at its end tag, so these blocks are not expected to nest inside themselves.
			OrgNode myTipsOption = null;
			OrgNode myFile = null;
			List<OrgNode> myFiles = null;
			OrgNode myMultimediaFiles  = null;
			List<OrgNode> myMultimediaFile = null;
			// True between the start and end of a Text tag; while it is set, any unrecognised
			// child tag is recorded as a generic child of myPeolple.
			boolean isPeolple = false;
			OrgNode myPeolple = null;
			OrgNode myResult = null;
			XmlPullParser parser = Xml.newPullParser(); 
			// The file is read through FileCrypto as a decrypted stream. The parser only receives
			// input when that stream is non-null.
			ins = FileCrypto.getDecryptedInputStream(flie);
			if(ins != null)
			{
				parser.setInput(ins,"UTF-8");
			}
			// The event loop only reacts to START_TAG and END_TAG; text content between tags is
			// ignored, so all data must be carried in attributes.
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 

				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					Logger.log("tipdebug","parser1="+false+"parser.getName()="+parser.getName());

					// Opens a Multimedia group. Later Video, Audio and Picture tags are collected
					// into myMultimediaFile, and that list is attached when the Multimedia end tag
					// arrives.
					if(parser.getName().equals("Multimedia"))
					{
						myMultimediaFiles = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						myMultimediaFiles.setOptionName(name);

						myMultimediaFiles.setNodeType("Multimedia");
						// Each handler copies every attribute it does not read into extraInfos, so
						// unknown attributes are kept on the node. For Multimedia, only "name" is
						// excluded.
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myMultimediaFiles.setExtraInfos(extroInfos);

						// A fresh list per group keeps media from an earlier Multimedia block out
						// of this one.
						myMultimediaFile = new ArrayList<OrgNode>();

					}else if(parser.getName().equals("Video"))
					{
						// A media child keeps name, value and length. A missing or non-numeric
						// length makes parseInt throw, and the exception is swallowed, so the
						// OrgNode default length stays. For example, length="12k" leaves it unset.
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("Video");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("value")
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						multimediaFile.setExtraInfos(extroInfos);
						// A Video outside any Multimedia block is dropped because the list is
						// still null; after one block has ended, the old list is reused, so the
						// next media tag is added to the already attached list instead.
						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}else if(parser.getName().equals("Audio"))
					{
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("Audio");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("value")
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						multimediaFile.setExtraInfos(extroInfos);
						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}else if(parser.getName().equals("Picture"))
					{
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("Picture");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("value")
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						multimediaFile.setExtraInfos(extroInfos);
						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}else if(parser.getName().equals("Selection"))
					{
						// Starting a Selection sends later leaf options into subOptionList until
						// the end tag. Missing name or id attributes become empty strings, so the
						// key is never built from null text.
						isSelection = true;
						selectName= parser.getAttributeValue(null, "name");
						selectId= parser.getAttributeValue(null, "id");
						if(selectName == null)
						{
							selectName = "";
						}
						if(selectId == null)
						{
							selectId = "";
						}

						// A new map per Selection keeps each block's items separate inside
						// optionMap.
						selectItems = new HashMap<String,List<OrgNode>>();
					}else if(parser.getName().equals("SelectItem"))
					{
						// Prefixing with "" turns a missing name into the text "null", so an
						// unnamed SelectItem is stored under the key "null".
						selectItemName = "" + parser.getAttributeValue(null, "name");
						// Each SelectItem gets a new list, which is put into selectItems under its
						// name when the SelectItem tag ends.
						subOptionList = new ArrayList<OrgNode>();


					}
					else if(parser.getName().equals("Time"))
					{
						// Time nodes carry value, name and timestamp, each defaulting to an empty
						// string. The value is also copied to the description.
						String time = parser.getAttributeValue(null, "value");
						if(time == null)
						{
							time = "";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						String stamp = parser.getAttributeValue(null, "timestamp");
						if(stamp == null)
						{
							stamp = "";
						}
						{
							OrgNode timeOption = new OrgNode();
							
							timeOption.setNodeType("Time");
							timeOption.setValue(time);
							timeOption.setDescription(time);
							timeOption.setTimestamp(stamp);
							timeOption.setOptionName(name);
							// Only name and value are excluded here, so the timestamp attribute is
							// also copied into extraInfos.
							List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
							int count = parser.getAttributeCount();
							for(int i=0; i<count; i++)
							{
								String nameforpos = parser.getAttributeName(i);
								Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
								if(!nameforpos.equals("name") 
										&& !nameforpos.equals("value"))
								{
									String infostr = parser.getAttributeValue(i);
									NameValuePair nameValue = new NameValuePair();
									nameValue.setName(nameforpos);
									nameValue.setValue(infostr);
									extroInfos.add(nameValue);
								}
							}
							timeOption.setExtraInfos(extroInfos);
							// Inside a Selection the node belongs to the current SelectItem's list
							// and stays out of the top-level result until a selected choice
							// expands it.
							if(isSelection == true)
							{
								subOptionList.add(timeOption);
							}else
							{
								myTipOptions.add(timeOption);
							}
							Logger.log("tipdebug", "add timeoption=" + name);
						}

					}else if(parser.getName().equals("Choice"))
					{
						// A Choice starts a new myTipsOption that collects following Item tags. It
						// is placed into a list only at its end tag.
						String type = parser.getAttributeValue(null, "type");
						if(type == null)
						{
							type = "";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						String myId = parser.getAttributeValue(null, "id");
						if(myId == null)
						{
							myId = "";
						}
						String showmode = parser.getAttributeValue(null, "showmode");
						if(showmode == null)
						{
							showmode = "";
						}
						// Missing type, name, id or showmode become empty strings, so later key
						// building with getOptionId does not see null from this source.
						myTipsOption = new OrgNode();
						
						myTipsOption.setNodeType("Choice");
						myTipsOption.setOptionType(type);
						myTipsOption.setOptionName(name);
						myTipsOption.setOptionId(myId);
						myTipsOption.setShowMode(showmode);
						// showmode is not excluded, so it appears both as the show mode and again
						// in extraInfos.
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("type")
									&& !nameforpos.equals("id"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myTipsOption.setExtraInfos(extroInfos);


					}else if(parser.getName().equals("Item"))
					{

						// Item is one selectable entry of the current Choice. Its attributes are
						// read without null defaults, so absent values reach the node as null.
						String name = parser.getAttributeValue(null, "name");
						String type = parser.getAttributeValue(null, "type");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						OrgNode subOption = new OrgNode();
						
						subOption.setNodeType("Item");
						subOption.setOptionName(name);
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("value") 
									&& !nameforpos.equals("name") 
									&& !nameforpos.equals("type") 
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						subOption.setExtraInfos(extroInfos);
						// For an "other option" item in revert mode, the stored value goes only
						// into the description and the value stays unset. Every other item gets
						// the value in both fields.
						if("other option".equals(type))
						{
							if(isRevert == false)
							{
								subOption.setValue(value);
							}else
							{
								subOption.setDescription(value);
							}
						}else
						{
							subOption.setValue(value);
							subOption.setDescription(value);
						}
						subOption.setOptionType(type);

						// A length is applied only when present and non-empty. It is trimmed
						// before parsing, so " 20 " gives 20; text that still fails to parse is
						// ignored.
						if(len != null && !len.equals(""))
						{
							try
							{
								subOption.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						// An Item that comes before any Choice has no owner and is dropped; after
						// that, it goes to the most recent Choice even if that Choice has already
						// ended.
						if(myTipsOption != null)
						{
							myTipsOption.getSubOptions().add(subOption);
						}
					}else if(parser.getName().equals("Textbox"))
					{
						// Textbox copies every attribute except value, name and length into
						// extraInfos before the node type is set.
						OrgNode myTextbox = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("value") 
									&& !nameforpos.equals("name") 
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myTextbox.setExtraInfos(extroInfos);
						myTextbox.setNodeType("Textbox");
						myTextbox.setOptionName(name);
						// In revert mode, the file holds a previously entered answer, so it is
						// placed in the edit value and description rather than the value.
						if(isRevert == false)
						{
							myTextbox.setValue(value);
						}else//待修改的文件
						{
							myTextbox.setEditValue(value);

							myTextbox.setDescription(value);
						}
						if(len != null && !len.equals(""))
						{
							try
							{
								myTextbox.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						// Leaf nodes like Textbox are added immediately at the start tag, so their
						// order in the result follows document order.
						if(isSelection == true)
						{
							subOptionList.add(myTextbox);
						}else
						{
							myTipOptions.add(myTextbox);
						}
					}else if(parser.getName().equals("Title"))
					{
						// Title is handled like Textbox, with an added editable flag.
						OrgNode myTitle = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						String editable = parser.getAttributeValue(null, "editable");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("value") 
									&& !nameforpos.equals("name") 
									&& !nameforpos.equals("length")
									&& !nameforpos.equals("editable"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myTitle.setExtraInfos(extroInfos);
						// Only a missing attribute or the exact text "true" make the title
						// editable. "TRUE", "yes" or "false" all give false.
						if(editable != null && !editable.equals("true"))
						{
							myTitle.setEditable(false);
						}else
						{
							myTitle.setEditable(true);
						}
						myTitle.setNodeType("Title");
						myTitle.setOptionName(name);

						// Same split as Textbox: revert mode keeps the file value as the
						// description and edit value.
						if(isRevert == false)
						{
							myTitle.setValue(value);
						}else//待修改的文件
						{
							myTitle.setDescription(value);

							myTitle.setEditValue(value);
						}
						if(len != null && !len.equals(""))
						{
							try
							{
								myTitle.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						if(isSelection == true)
						{
							subOptionList.add(myTitle);
						}else
						{
							myTipOptions.add(myTitle);
						}
					}else if(parser.getName().equals("Text"))
					{
						// Text opens a node that can collect arbitrary child tags. Missing value
						// and type become empty strings, and the value is copied to value,
						// description and edit value.
						myPeolple = new OrgNode();

						String name = parser.getAttributeValue(null, "name");
						String type = parser.getAttributeValue(null, "type");
						String value = parser.getAttributeValue(null, "value");
						if(value == null)
						{
							value = "";
						}
						if(type == null)
						{
							type = "";
						}
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("value") 
									&& !nameforpos.equals("name") 
									&& !nameforpos.equals("type"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myPeolple.setExtraInfos(extroInfos);
						myPeolple.setOptionName(name);
						myPeolple.setOptionType(type);
						myPeolple.setValue(value);
						myPeolple.setNodeType("Text");
						myPeolple.setDescription(value);
						myPeolple.setEditValue(value);
						// Setting this flag routes unrecognised child tags to the final else
						// branch until the Text end tag clears it.
						isPeolple = true;
					}
					else if(parser.getName().equals("Attachment"))
					{
						// Attachment opens a group whose File children are collected into myFiles
						// and attached at the end tag.
						myFile = new OrgNode();

						String name = parser.getAttributeValue(null, "name");

						myFile.setOptionName(name);

						myFile.setNodeType("Attachment");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myFile.setExtraInfos(extroInfos);
						// A new list per Attachment keeps files from different attachments apart.
						myFiles = new ArrayList<OrgNode>();

					}
					else if(parser.getName().equals("Result"))
					{
						// Result opens a group that collects Paragraph children, and is listed
						// when its end tag is met.
						myResult = new OrgNode();

						String name = parser.getAttributeValue(null, "name");

						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						myResult.setExtraInfos(extroInfos);
						myResult.setOptionName(name);
						myResult.setNodeType("Result");

					}else if(parser.getName().equals("Paragraph"))
					{
						// A Paragraph keeps its value as both value and description, and every
						// other attribute in extraInfos.
						OrgNode paragraph = new OrgNode();

						String value = parser.getAttributeValue(null, "value");
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("value"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						paragraph.setExtraInfos(extroInfos);
						paragraph.setValue(value);

						paragraph.setNodeType("Paragraph");
						paragraph.setDescription(value);
						// A Paragraph before any Result is dropped; a later stray Paragraph joins
						// the last Result created.
						if(myResult != null)
						{
							myResult.getSubOptions().add(paragraph);
						}


					}else if(parser.getName().equals("Location"))
					{
						// Location coordinates are parsed independently; a missing or malformed
						// attribute leaves 0.0. For example, latitude="abc" with longitude="12.5"
						// gives (0.0, 12.5).
						OrgNode locationFILE = new OrgNode();
						
						locationFILE.setNodeType("Location");
						String latitudeStr = 
								parser.getAttributeValue(null, "latitude");
						String longitudeStr = 
								parser.getAttributeValue(null, "longitude");
						String address = parser.getAttributeValue(null, "address");
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						double latitude = 0;
						double longitude = 0;

						// Double.parseDouble(null) throws NullPointerException, which this catch
						// also absorbs, so a missing coordinate is treated the same as a malformed
						// one.
						try
						{
							longitude = Double.parseDouble(longitudeStr);

						}catch(Exception e)
						{

						}
						try
						{
							latitude = Double.parseDouble(latitudeStr);

						}catch(Exception e)
						{

						}
						locationFILE.setLocationAddress(address);
						locationFILE.setLatitude(latitude);
						locationFILE.setLongitude(longitude);
						locationFILE.setOptionName(name);
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("latitude") 
									&& !nameforpos.equals("longitude")
									&& !nameforpos.equals("address")
									&& !nameforpos.equals("name"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						locationFILE.setExtraInfos(extroInfos);

						// Location follows the same routing rule as the other leaf options,
						// depending on whether a Selection is open.
						if(isSelection == true)
						{
							subOptionList.add(locationFILE);
						}else
						{
							myTipOptions.add(locationFILE);
						}


					}
					else if(parser.getName().equals("File"))
					{
						// A File is recorded like a media child and also keeps its value as the
						// description; it belongs to the current Attachment.
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("File");
						multimediaFile.setDescription(value);

						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("value")
									&& !nameforpos.equals("length"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						multimediaFile.setExtraInfos(extroInfos);

						// A File before any Attachment is dropped because myFiles is still null.
						if(myFiles != null)
						{
							myFiles.add(multimediaFile);
						}

					}
					else if(parser.getName().equals("Anonymous"))
					{

						// Anonymous stores its name and value, copies the value to the
						// description, and keeps other attributes as extras.
						OrgNode optEm = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");

						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							if(!nameforpos.equals("name") 
									&& !nameforpos.equals("value"))
							{
								String infostr = parser.getAttributeValue(i);
								NameValuePair nameValue = new NameValuePair();
								nameValue.setName(nameforpos);
								nameValue.setValue(infostr);
								extroInfos.add(nameValue);
							}
						}
						optEm.setExtraInfos(extroInfos);
						optEm.setNodeType("Anonymous");
						optEm.setOptionName(name1);
						optEm.setValue(value);
						optEm.setDescription(value);

						// Anonymous is routed into the current SelectItem or the top level like
						// the other leaf options.
						if(isSelection == true)
						{
							Logger.log("tipdebug", "Anonymous readself value" + value);
							subOptionList.add(optEm);
						}else
						{
							myTipOptions.add(optEm);
						}

						// Only when the shared context is a TipTypeActivity does this tag switch
						// that activity's static useAlternateType flag.
						if(Constants.mContext != null && Constants.mContext instanceof TipTypeActivity)
						{
							// An absent, empty or "0" value sets the flag to true, and "1" sets it
							// to false; any other value leaves it unchanged.
							if(value == null || value.equals("") || value.equals("0"))
							{
								TipTypeActivity.useAlternateType = true;

							}else if(value.equals("1"))
							{
								TipTypeActivity.useAlternateType = false;
							}

						}
					}else if(isPeolple == true && myPeolple != null)
					{
						// Fallback for tags inside a Text block. The tag name becomes the node
						// type, and all attributes, with none excluded, go into extraInfos. For
						// example, a tag named Person with id="5" becomes a node of type "Person"
						// with one extra pair id=5.
						String name = parser.getName();
						OrgNode paragraph = new OrgNode();
						paragraph.setNodeType(name);
						List<NameValuePair> extroInfos = new ArrayList<NameValuePair> ();
						int count = parser.getAttributeCount();
						for(int i=0; i<count; i++)
						{
							String nameforpos = parser.getAttributeName(i);
							Logger.log("tipdebug", "attributeName=" + nameforpos + "postion=" + i);
							String infostr = parser.getAttributeValue(i);
							NameValuePair nameValue = new NameValuePair();
							nameValue.setName(nameforpos);
							nameValue.setValue(infostr);
							extroInfos.add(nameValue);
						}
						paragraph.setExtraInfos(extroInfos);

						// These children are attached straight to the open Text node, which itself
						// is listed only at its end tag.
						myPeolple.getSubOptions().add(paragraph);
					}
					break;  

				// End tags close the containers opened above and place them where the routing flag
				// says.
				case XmlPullParser.END_TAG:  
					if(parser.getName().equals("Selection"))
					{
						isSelection = false;
						// The finished Selection is published under name + id; a later Selection
						// with the same key replaces it.
						optionMap.put(selectName + selectId, selectItems);
					}else if(parser.getName().equals("SelectItem"))
					{
						// Stores the SelectItem's collected options under its name inside the
						// current Selection's map.
						selectItems.put("" + selectItemName, subOptionList);
					}
					else if(parser.getName().equals("Choice"))
					{
						// A Choice is listed only at its end, so all its Items are already
						// attached when it lands in a list.
						if(myTipsOption != null)
						{
							if(isSelection == true)
							{

								subOptionList.add(myTipsOption);
							}else
							{
								myTipOptions.add(myTipsOption);
							}
						}
					}
					else if(parser.getName().equals("Result"))
					{
						if(myResult != null)
						{
							if(isSelection == true)
							{

								subOptionList.add(myResult);
							}else
							{
								myTipOptions.add(myResult);
							}
						}
					}else if(parser.getName().equals("Attachment"))
					{
						// myFile is used without a null check here, so an Attachment end tag is
						// expected to follow its start tag.
						if(myFiles != null)
						{
							// Files collected for this attachment become its sub-options at the
							// end tag, after all File children are read.
							myFile.getSubOptions().addAll(myFiles);
						}
						if(isSelection == true)
						{

							subOptionList.add(myFile);
						}else
						{
							myTipOptions.add(myFile);
						}
					}else if(parser.getName().equals("Multimedia"))
					{
						// Media collected inside the block become the Multimedia node's
						// sub-options before the node is listed.
						if(myMultimediaFile != null)
						{
							myMultimediaFiles.getSubOptions().addAll(myMultimediaFile);
						}
						if(isSelection == true)
						{

							subOptionList.add(myMultimediaFiles);
						}else
						{
							myTipOptions.add(myMultimediaFiles);
						}
					}else if(parser.getName().equals("Text"))
					{
						// A Text end tag lists the Text node with any generic children gathered
						// while isPeolple was set.
						if(myPeolple != null)
						{

							if(isSelection == true)
							{

								subOptionList.add(myPeolple);
							}else
							{
								myTipOptions.add(myPeolple);
							}
						}
						// Clearing the flag keeps later unknown tags from being attached to a
						// finished Text node.
						isPeolple = false;
					}
					break; 
				}

				// Advancing the parser is the last step of every loop pass, so each event is
				// handled exactly once.
				eventType = parser.next(); 
			} 


		} catch (Exception e) {
			// Any parse or I/O failure ends the parse here, but the partial list is still
			// post-processed and returned.
			Logger.log("tipdebug", "e=" + e.toString() + e.getMessage());
		} finally {
			// The decrypted stream is closed whether parsing succeeded or not.
			if(ins !=null)
			{
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//给出选择项及子项
		if(optionMap != null)
		{
			// Expands selected choices: for each top-level Choice, each item whose select state is
			// "1" pulls in its dependent list from optionMap right after the Choice. The loop
			// re-reads the list size every pass, so inserted Choices are visited later and their
			// own selected items expand too.
			try {
				// Worked example: list [A, B] where Choice A has selected items x with dependents
				// [C, D] and y with [E]. Processing x gives [A, C, D, B], then y inserts at the
				// same place, giving [A, E, C, D, B].
				for(int i=0; i<myTipOptions.size(); i++)
				{
					OrgNode item = myTipOptions.get(i);
					if(!item.getNodeType().equals("Choice"))
					{
						continue;
					}
					List<OrgNode> choices = item.getSubOptions();
					for(int j=0; j<choices.size(); j++)
					{
						OrgNode choice = choices.get(j);
						// Only items reporting select state "1" expand; all other items leave the
						// list unchanged.
						if(choice.getSelectState().equals("1"))//可以选择的项目
						{
							try {
								// A Choice with no matching Selection makes optionMap.get return
								// null, and the chained get then throws; the inner catch skips
								// just that item.
								List<OrgNode> mulitChoice = optionMap.get(item.getName() + item.getOptionId()).get(choice.getName());
								// canRemoveChild is called first and returns false for a null
								// list; the null check after it then blocks the insert. Lists
								// whose options are already all present are not inserted again.
								if(!canRemoveChild(optionMap, myTipOptions, mulitChoice, new ArrayList<String>())
										&& mulitChoice != null)
								{
									// Inserting right after position i keeps dependents next to
									// the Choice that selected them; a Choice in last position
									// just has its dependents appended.
									if( i < myTipOptions.size()-1)
									{
										myTipOptions.addAll(i+1, mulitChoice);
									}else
									{
										myTipOptions.addAll(mulitChoice);
									}
								}
							} catch (Exception e) {

							}

						}
					}
				}
			} catch (Exception e) {

			}
		}
		// The returned list holds top-level nodes plus any expanded dependents; Selection contents
		// reach it only through that expansion.
		Logger.log("tipdebug", "myTipOptions.size=" + myTipOptions.size());
		return myTipOptions;
	}
	/**
	 * 读取默认tip的选项
	 */
	public static List<OrgNode> readDefaultTipOptions(File flie) {
		// Reads an unencrypted default form file into a flat option list. It does not handle
		// Selection blocks or keep unknown attributes as extras, and Text nodes take no children.
		// Container tags (Choice, Result, Attachment, Multimedia) are listed at their end tags,
		// while leaf tags are listed at their start tags.
		Logger.log("tipdebug", "readDefaultTipFile path=" + flie.getAbsolutePath());
		List<OrgNode> myTipOptions = new ArrayList<OrgNode>();



		FileInputStream in = null;
		try {
			// Same container pattern as readTipOptionsWithChoices; here myPeolple holds the open
			// Result node, not a Text node.
			OrgNode myTipsOption = null;
			OrgNode myFile = null;
			List<OrgNode> myFiles = null;
			OrgNode myMultimediaFiles  = null;
			List<OrgNode> myMultimediaFile = null;
			OrgNode myPeolple = null;
			in = new FileInputStream(flie);
			// The plain file stream feeds the parser directly, unlike the decrypted reader above.
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(in,"UTF-8"); 
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 

				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					Logger.log("tipdebug","parser1="+false+"parser.getName()="+parser.getName());
					// Missing type, name or showmode become empty strings; no id is read in this
					// format.
					if(parser.getName().equals("Choice"))
					{
						String type = parser.getAttributeValue(null, "type");
						if(type == null)
						{
							type = "";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						String showmode = parser.getAttributeValue(null, "showmode");
						if(showmode == null)
						{
							showmode = "";
						}
						myTipsOption = new OrgNode();
						
						myTipsOption.setNodeType("Choice");
						myTipsOption.setOptionType(type);
						myTipsOption.setOptionName(name);
						myTipsOption.setShowMode(showmode);

					}else if(parser.getName().equals("Item"))
					{

						// Default items keep their value only as the value, whatever their type.
						String name = parser.getAttributeValue(null, "name");
						String type = parser.getAttributeValue(null, "type");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						OrgNode subOption = new OrgNode();
						
						subOption.setNodeType("Item");
						subOption.setOptionName(name);
						subOption.setValue(value);
						subOption.setOptionType(type);

						if(len != null && !len.equals(""))
						{
							try
							{
								subOption.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						if(myTipsOption != null)
						{
							myTipsOption.getSubOptions().add(subOption);
						}
					}
					else if(parser.getName().equals("Time"))
					{
						
						// Time nodes here get value, name and timestamp but no description.
						String time = parser.getAttributeValue(null, "value");
						if(time == null)
						{
							time = "";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						String stamp = parser.getAttributeValue(null, "timestamp");
						if(stamp == null)
						{
							stamp = "";
						}
						{
							OrgNode timeOption = new OrgNode();
							
							timeOption.setNodeType("Time");
							timeOption.setValue(time);
							timeOption.setOptionName(name);
							timeOption.setTimestamp(stamp);
							

							myTipOptions.add(timeOption);
							Logger.log("tipdebug", "add timeoption=" + name);
						}

					}else if(parser.getName().equals("Textbox"))
					{
						// Textbox values are always stored as the plain value, because default
						// files hold no earlier answer.
						OrgNode myTextbox = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");

						myTextbox.setNodeType("Textbox");
						myTextbox.setOptionName(name);
						myTextbox.setValue(value);
						if(len != null && !len.equals(""))
						{
							try
							{
								myTextbox.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						myTipOptions.add(myTextbox);
					}else if(parser.getName().equals("Title"))
					{
						OrgNode myTitle = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						String editable = parser.getAttributeValue(null, "editable");
						// Missing or "true" gives editable, "false" gives read-only. Any other
						// text leaves OrgNode's default editable state untouched, unlike the other
						// reader.
						if(editable != null && !editable.equals("true"))
						{
							if(editable.equals("false"))
							{
								myTitle.setEditable(false);
							}
						}else
						{
							myTitle.setEditable(true);
						}
						myTitle.setNodeType("Title");
						myTitle.setOptionName(name);

						myTitle.setValue(value);

						if(len != null && !len.equals(""))
						{
							try
							{
								myTitle.setMaxLength(Integer.parseInt(len.trim()));
							}catch(Exception e)
							{

							}
						}
						myTipOptions.add(myTitle);
					}else if(parser.getName().equals("Text"))
					{
						// Text is a complete leaf here, listed immediately, and nested tags under
						// it are ignored.
						OrgNode text = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						String type = parser.getAttributeValue(null, "type");
						String value = parser.getAttributeValue(null, "value");
						if(value == null)
						{
							value = "";
						}
						if(type == null)
						{
							type = "";
						}
						text.setOptionName(name);
						text.setOptionType(type);
						text.setValue(value);
						text.setNodeType("Text");

						myTipOptions.add(text);
					}
					else if(parser.getName().equals("Attachment"))
					{
						// Attachment opens a file group; File children go into myFiles until the
						// end tag.
						myFile = new OrgNode();

						String name = parser.getAttributeValue(null, "name");

						myFile.setOptionName(name);

						myFile.setNodeType("Attachment");
						myFiles = new ArrayList<OrgNode>();

					}
					else if(parser.getName().equals("Result"))
					{
						// The Result container is kept in myPeolple, and its Paragraph children
						// are added as they appear.
						myPeolple = new OrgNode();

						String name = parser.getAttributeValue(null, "name");


						myPeolple.setOptionName(name);
						myPeolple.setNodeType("Result");

					}else if(parser.getName().equals("Paragraph"))
					{
						// A Paragraph outside any Result is dropped.
						OrgNode paragraph = new OrgNode();

						String value = parser.getAttributeValue(null, "value");

						paragraph.setValue(value);

						paragraph.setNodeType("Paragraph");
						if(myPeolple != null)
						{
							myPeolple.getSubOptions().add(paragraph);
						}


					}else if(parser.getName().equals("Location"))
					{
						// Coordinates default to 0.0 when missing or malformed, as in the other
						// reader.
						OrgNode locationFILE = new OrgNode();
						
						locationFILE.setNodeType("Location");
						String latitudeStr = 
								parser.getAttributeValue(null, "latitude");
						String longitudeStr = 
								parser.getAttributeValue(null, "longitude");
						String address = parser.getAttributeValue(null, "address");
						String name = parser.getAttributeValue(null, "name");
						if(name == null)
						{
							name = "";
						}
						double latitude = 0;
						double longitude = 0;

						try
						{
							longitude = Double.parseDouble(longitudeStr);

						}catch(Exception e)
						{

						}
						try
						{
							latitude = Double.parseDouble(latitudeStr);

						}catch(Exception e)
						{

						}
						locationFILE.setLocationAddress(address);
						locationFILE.setLatitude(latitude);
						locationFILE.setLongitude(longitude);
						locationFILE.setOptionName(name);

						myTipOptions.add(locationFILE);

					}
					else if(parser.getName().equals("File"))
					{
						// An unparsable or missing length is ignored, and the File joins the
						// current Attachment if one has been opened.
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("File");
						if(myFiles != null)
						{
							myFiles.add(multimediaFile);
						}

					}
					else if(parser.getName().equals("Anonymous"))
					{

						// Anonymous is only recorded here; the activity flag is not touched in
						// this reader.
						OrgNode optEm = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						optEm.setNodeType("Anonymous");
						optEm.setOptionName(name1);
						optEm.setValue(value);



						myTipOptions.add(optEm);
					}else if(parser.getName().equals("Multimedia"))
					{
						// A Multimedia start creates a fresh list for the Video, Audio and Picture
						// tags that follow.
						myMultimediaFiles = new OrgNode();
						String name = parser.getAttributeValue(null, "name");
						myMultimediaFiles.setOptionName(name);

						myMultimediaFiles.setNodeType("Multimedia");
						myMultimediaFile = new ArrayList<OrgNode>();


					}else if(parser.getName().equals("Video"))
					{
						// Media children are recorded only with name, value, length and type, and
						// kept only inside an open Multimedia group.
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);

						multimediaFile.setNodeType("Video");

						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}else if(parser.getName().equals("Audio"))
					{
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("Audio");


						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}else if(parser.getName().equals("Picture"))
					{
						OrgNode multimediaFile = new OrgNode();
						String name1 = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						String len = parser.getAttributeValue(null, "length");
						try
						{
							multimediaFile.setFileLength(Integer.parseInt(len));
						}catch(Exception e)
						{

						}
						multimediaFile.setOptionName(name1);
						multimediaFile.setValue(value);
						multimediaFile.setNodeType("Picture");

						if(myMultimediaFile != null)
						{
							myMultimediaFile.add(multimediaFile);
						}

					}
					break;  

				// Each end tag lists the container opened by its start tag.
				case XmlPullParser.END_TAG:  
					if(parser.getName().equals("Choice"))
					{
						if(myTipsOption != null)
						{

							myTipOptions.add(myTipsOption);
						}
					}
					else if(parser.getName().equals("Result"))
					{
						if(myPeolple != null)
						{

							myTipOptions.add(myPeolple);
						}
					}else if(parser.getName().equals("Attachment"))
					{
						// Collected files become the attachment's children before it is listed.
						if(myFiles != null)
						{
							myFile.getSubOptions().addAll(myFiles);
						}

						// The Attachment node is listed even when it had no File children.
						myTipOptions.add(myFile);
					}else if(parser.getName().equals("Multimedia"))
					{
						if(myMultimediaFile != null)
						{
							myMultimediaFiles.getSubOptions().addAll(myMultimediaFile);
						}

						myTipOptions.add(myMultimediaFiles);
					}
					break; 
				}

				eventType = parser.next(); 
			} 
		} catch (Exception e) {
			Logger.log("tipdebug", "e=" + e.toString() + e.getMessage());
		}

		// Closing after the try also runs when a parse exception was caught and logged.
		FileUtils.closeQuietly(in);
		Logger.log("tipdebug", "readDefaultTipFile myTipOptions.size=" + myTipOptions.size());
		return myTipOptions;
	}
	/**
	 * 读取tip的标题
	 */
	public static void readTipTitle(File flie, int tipId) {
		// Finds the first Title tag in the file and records its value as the label for tipId in
		// ChatActivity.labelMap. It returns as soon as the first Title is seen, so later titles
		// are never read.
		Logger.log("tipdebug", "readDefaultTipFileTitle path=" + flie.getAbsolutePath() + "tipId=" + tipId);


		FileInputStream in = null;
		try {
			in = new FileInputStream(flie);
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(in,"UTF-8"); 
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 

				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					Logger.log("tipdebug","parser1="+false+"parser.getName()="+parser.getName());
					// Only the first Title counts, and the method returns after it even when
					// nothing was stored.
					if(parser.getName().equals("Title"))
					{

						String name = parser.getAttributeValue(null, "name");
						String value = parser.getAttributeValue(null, "value");
						Logger.log("tipdebug", "readDefaultTipFileTitle value=" + value + "tipId=" + tipId);
						// A zero tipId or empty title is skipped. For example, tipId 42 with value
						// "Fire" stores "Fire" under the key "42".
						if(tipId != 0 && value != null && !value.equals(""))
						{
							ChatActivity.labelMap.put("" + tipId, value);
						}
						// Returning from inside the try still runs the finally block, so the
						// stream is closed.
						return;
					}
					break;  
				case XmlPullParser.END_TAG:  

					break; 
				}


				eventType = parser.next(); 
			} 
		} catch (Exception e) {
			Logger.log("tipdebug", "e=" + e.toString() + e.getMessage());
		} finally {
			FileUtils.closeQuietly(in);
		}
	}
	/**
	 * read the disaster list's disaster
	 */
	public static List<ContactInfo> readDisasterEntries(File file) {

		// Collects one ContactInfo per "disaster" tag in document order. Any exception ends the
		// parse silently and returns the entries read so far.
		List<ContactInfo> disasters = new ArrayList<ContactInfo>();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(in,"UTF-8"); 
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 

				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					// Only "disaster" tags are read; every other tag and all end tags are ignored.
					if(parser.getName().equals("disaster"))
					{
						// Prefixing with "" turns a missing attribute into the text "null", so id,
						// name, type and value are never null.
						String type =     "" + parser.getAttributeValue(null, "type");
						String disasterId = "" + parser.getAttributeValue(null, "id");
						String name = "" + parser.getAttributeValue(null, "name");
						String value = "" + parser.getAttributeValue(null, "value");
						String maxCharacter = "" + parser.getAttributeValue(null, "maxCharacter");//最大字符长度
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setId(disasterId);
						contactInfo.setType(type);
						contactInfo.setName(name);
						contactInfo.setValue(value);
						try{
							// A missing maxCharacter arrives as "null", which fails to parse and
							// leaves ContactInfo's default; "40" gives 40.
							contactInfo.setMaxCharacter(Integer.parseInt(maxCharacter));
						}catch(Exception e){
							
						}
						
						// The type compare ignores case and surrounding spaces, so " CheckBox "
						// counts. Value "0" unchecks and "1" checks; any other value leaves the
						// default state.
						if(type.trim().toLowerCase().equals("checkbox"))
						{
							if(value.equals("0")){
								contactInfo.setChecked(false);
							}else if(value.equals("1")){
								contactInfo.setChecked(true);
							}
						}
						
						// Entries of every type are added, not only checkboxes.
						disasters.add(contactInfo);
					}
					break;  
				case XmlPullParser.END_TAG:  

					break; 
				}
				eventType = parser.next(); 
			} 
		}catch (Exception e) {

		}

		// The stream is closed after the try, and also after a swallowed exception.
		FileUtils.closeQuietly(in);
		return disasters;

	}
	/**
	 * read the disaster type's disaster list
	 */
	public static List<ContactInfo> readDisasterTypes(File file) {
		// Parses the same "disaster" tag format as readDisasterEntries, with the same attribute
		// handling, into a list of types.
		List<ContactInfo> types = new ArrayList<ContactInfo>();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(in,"UTF-8"); 
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 

				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					// Each "disaster" tag becomes one entry, in document order.
					if(parser.getName().equals("disaster"))
					{
						String type =     "" + parser.getAttributeValue(null, "type");
						String disasterId = "" + parser.getAttributeValue(null, "id");
						String name = "" + parser.getAttributeValue(null, "name");
						String value = "" + parser.getAttributeValue(null, "value");
						String maxCharacter = "" + parser.getAttributeValue(null, "maxCharacter");
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setId(disasterId);
						contactInfo.setType(type);
						contactInfo.setName(name);
						contactInfo.setValue(value);
						try{
							contactInfo.setMaxCharacter(Integer.parseInt(maxCharacter));
						}catch(Exception e){
							
						}
						
						// Same rule as readDisasterEntries: the checkbox state is set only for
						// value "0" or "1".
						if(type.trim().toLowerCase().equals("checkbox"))
						{
							if(value.equals("0")){
								contactInfo.setChecked(false);
							}else if(value.equals("1")){
								contactInfo.setChecked(true);
							}
						}
						
						types.add(contactInfo);
					}
					break;  
				case XmlPullParser.END_TAG:  

					break; 
				}
				eventType = parser.next(); 
			} 
		}catch (Exception e) {

		}

		FileUtils.closeQuietly(in);
		return types;
	}
	/**
	 * Reads a binary guide file: a 4-byte entry count, then for each entry a 1-byte flag, a 4-byte
	 * length and that many data bytes. The counts are decoded with ByteUtil.bytesToInt. Flag 1
	 * entries are image data written to a temp folder; any other flag is text. Failing to open the
	 * file throws to the caller.
	 */
	public static List<AttachmentInfo> readGuideEntries(File file) throws Exception{
		List<AttachmentInfo> attachMents = new ArrayList<AttachmentInfo>();
		FileInputStream in;
		in = new FileInputStream(file);
		// The finally below closes the input both on normal return and when reading throws.
		try {
		// The header holds the number of entries that follow.
		byte[] dataLen = new byte[4];
	
		in.read(dataLen);
		int n = ByteUtil.bytesToInt(dataLen, 0);
		// Each entry is read in order right after the previous one, so the per-entry header reads
		// must stay in this order.
		for(int i=0; i<n; i++){
			byte[] b = new byte[1] ;
			byte[] len = new byte[4] ;
			in.read(b);
			in.read(len);
			// The flag picks how the payload is stored; the length gives how many bytes belong to
			// this entry.
			byte flag = b[0];
			int datalen = ByteUtil.bytesToInt(len, 0);
			
			AttachmentInfo attachMent = new AttachmentInfo();
			attachMent.setContentType(flag);
			// Flag 1 payloads are written to disk rather than kept in memory.
			if(flag == 1){
				File folder=new File("mnt/sdcard/iSafeHub/guide/temp");
				folder.mkdirs();
				// Files are named by entry position, e.g. "0.jpg", "1.jpg", so each call
				// overwrites files from an earlier call.
				File guideFile = new File("mnt/sdcard/iSafeHub/guide/temp/" + i + ".jpg");
				FileOutputStream outStream = new FileOutputStream(guideFile);
				try {
				byte[] buffer = new byte[1000];
				int currentLen = 0;
				// Copies in chunks of at most 1000 bytes. For datalen 2500 the buffer sizes go
				// 1000, 1000, then 500, so no bytes of the next entry are read.
				if(datalen < 1000){
					buffer = new byte[datalen];
				}
				int len1 = 0;
				// Each pass writes exactly the bytes the last read returned, and len1 tracks the
				// total copied against datalen.
				while(len1 < datalen) {
					currentLen = in.read(buffer, 0, buffer.length);
					outStream.write(buffer, 0, currentLen);
					len1 += currentLen;
					// When fewer than 1000 bytes remain, the buffer is shrunk to the remainder so
					// the next read stops at the entry boundary.
					if((datalen - len1) < 1000){
						buffer = new byte[datalen - len1];
					}
				}
				
				outStream.flush();
				} finally {
					FileUtils.closeQuietly(outStream);
				}
				Logger.log("tipdebug", "guideFilePath="+guideFile.getAbsolutePath()+"file.len="
						+guideFile.length()+"len="+datalen);
				attachMent.setFilePath(guideFile.getAbsolutePath());
				// The recorded length is the size of the written file, not the header value.
				attachMent.setFileLength((int) guideFile.length());
				
			}else{
				// Non-image payloads are read into one array of the header length and turned into
				// text.
				byte[] data = new byte[datalen] ;
				in.read(data, 0, data.length);
				// new String(byte[]) decodes with the platform default charset.
				String value = new String(data);
				attachMent.setText(value);
			}
			attachMents.add(attachMent);
		}
		// The list holds one AttachmentInfo per entry, in file order.
		return attachMents;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}
	/**
	 * Returns the url attribute of the first Tips tag in a decrypted file. It returns "" when that
	 * tag has no url, when no Tips tag exists, or when reading fails in any way.
	 */
	public static String readTipsUrl(File file){
		XmlPullParser parser = Xml.newPullParser(); 
		InputStream ins = null;
		
		try { 
			// The parser gets input only when decryption returns a stream.
			ins = FileCrypto.getDecryptedInputStream(file);
			if(ins != null)
			{
				parser.setInput(ins,"UTF-8");
			}
			int eventType = parser.getEventType();  
			while(eventType != XmlPullParser.END_DOCUMENT ){ 
				switch(eventType){ 
				case XmlPullParser.START_DOCUMENT:  
					break;
				case XmlPullParser.START_TAG:  
					Logger.log("tipdebug","parser1="+false+"parser.getName()="+parser.getName());
					// The search stops at the first Tips tag; later ones are ignored.
					if(parser.getName().equals("Tips"))
					{
						String url = parser.getAttributeValue(null, "url");
						// An absent url attribute gives an empty string, so callers never receive
						// null from this method.
						if(url != null){
							return url;
						}else{
							return "";
						}
						
					}
					break;  

				case XmlPullParser.END_TAG:  

					break; 
				}

				eventType = parser.next(); 
			} 
		} catch (XmlPullParserException e) {
			// Every failure branch logs the stack trace and returns an empty string; the finally
			// block still closes the stream.
			e.printStackTrace();
			return "";
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if(ins !=null)
				{
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when the document ends without any Tips tag.
		return "";
	}
}
