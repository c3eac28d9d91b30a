/*
 * Looks up a person page by name and pulls two things from it: a Twitter profile link from the
 * external links, and, for locales other than en_US, an extract from the page in the user's
 * language. parse fills the twitter and info fields, which the getters read afterwards, so parse
 * must run first. getDomElement downloads the XML for a name and language and parses it with
 * doctype declarations and entity expansion turned off.
 */
package com.movie.parsing;

import android.content.Context;

import com.talsalor.dialogs.LanguageChooser;
import com.talsalor.main.DLJson;
import com.talsalor.main.Prefs;
import com.talsalor.main.StringHelper;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParsing {

	private String info, twitter;
	
	/**
	 * twitter is reset on each call, but info is written only for locales other than en_US whose
	 * page has an extract, and otherwise keeps its earlier value.
	 */
	public void parse(String name, Context context) {

        Document doc = getDomElement(name, "en");

		twitter = null;
		if (doc == null)
			return;
		// Takes the first "el" link that contains "/twitter.com/" and not "status", so a link to a
		// single tweet is passed over in favour of a profile link.
		NodeList exLinks = doc.getElementsByTagName("el");
		for (int i = 0; i < exLinks.getLength(); i++) {
			String link = exLinks.item(i).getTextContent();
			if (link.contains("/twitter.com/") && !link.contains("status")) {
				twitter = link;
				break;
			}
		}
		
		if(!Prefs.locale(context).equals("en_US")) {
            String lang = LanguageChooser.getLanguageAppend();
            // Keeps the last two characters of the language suffix as the code; a suffix ending in
            // "fr" gives "fr".
            lang = lang.substring(lang.length() - 2);

            // The "ll" element whose lang attribute matches holds the page name in that language;
            // without one, the English name is reused.
            NodeList langs = doc.getElementsByTagName("ll");
            for (int i = 0; i < langs.getLength(); i++) {
                Element e = (Element)langs.item(i);
                if (e.getAttribute("lang").equals(lang)) {
                    name = StringHelper.toUtf(e.getTextContent());
                    break;
                }
            }

            doc = getDomElement(name, lang);
            if (doc != null && doc.getElementsByTagName("extract").item(0) != null)
                info = doc.getElementsByTagName("extract").item(0).getTextContent();
        }
	}
	
	/**
	 * Returns null when nothing was downloaded or the response cannot be parsed.
	 */
	private Document getDomElement(String name, String lang) {
		Document doc = null; 
		
		String url = Urls.getWikiPerson(name, lang);
			
		DLJson dl = new DLJson(url);
		String xml = dl.getJsonData();
		// The features are set on the factory before newDocumentBuilder so that the builder gets
		// them.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
			// feature not supported by this parser
		}
		
		try {
	
			DocumentBuilder db = dbf.newDocumentBuilder();
	
			InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        doc = db.parse(is); 
	
			} catch (ParserConfigurationException e) {
				// return if no internet or request error
				return doc;
			} catch (SAXException e) {
				return doc;
			} catch (IOException | NullPointerException e) {
				return doc;
			}
			
		return doc;
	}
	
	public String getTwitter() {
		return twitter;
	}
	
	public String getTwitterName() {
		// Returns the text after the last slash, so a link ending in "/twitter.com/name" gives
		// "name".
		return twitter == null ? null : twitter.substring(twitter.lastIndexOf("/") + 1);
	}
	
	public String getInfo() {
		return info;
	}
}
