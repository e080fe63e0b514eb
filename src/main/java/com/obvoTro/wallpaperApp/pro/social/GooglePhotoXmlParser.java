package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser for a Google photo feed. It builds one PhotoEntry per entry element, in document
 * order.
 */
public class GooglePhotoXmlParser {

	private final String namespace = null;

	public GooglePhotoXmlParser() {
	}

	public List<PhotoEntry> parse(InputStream inputstream, boolean frompost)
			throws IOException, XmlPullParserException {
		XmlPullParser xmlpullparser;
		try {
			xmlpullparser = Xml.newPullParser();
			// With namespaces off, getName returns prefixed names such as "gphoto:id" as plain
			// strings. parseEntry compares against exactly those names.
			xmlpullparser
					.setFeature(
							"http://xmlpull.org/v1/doc/features.html#process-namespaces",
							false);
			// A null encoding lets the parser detect it from the XML declaration.
			xmlpullparser.setInput(inputstream, null);
			xmlpullparser.nextTag();
			return parseFeed(xmlpullparser, frompost);
		} finally {
			// The stream is closed even when parsing throws.
			inputstream.close();
		}
	}

	private List<PhotoEntry> parseFeed(XmlPullParser xmlpullparser,
			boolean frompost) throws IOException, XmlPullParserException {
		ArrayList arraylist = new ArrayList();
		int j = 0;

		// 2 is START_TAG, 3 is END_TAG and 4 is TEXT. This throws if the root element is not
		// "feed".
		xmlpullparser.require(2, namespace, "feed");
		do {
			// The first END_TAG seen here is </feed>. Each child is consumed whole by parseEntry
			// or skip.
			if (xmlpullparser.next() == 3)
				break;
			if (xmlpullparser.getEventType() == 2)
				if (xmlpullparser.getName().equals("entry")) {
					arraylist.add(parseEntry(xmlpullparser, frompost));
					Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder("29112012 entry counter = "))
									.append(j).toString());
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"29112012  id = ")).append(
									((PhotoEntry) arraylist
											.get(j)).id).toString());
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"01122012  title = ")).append(
									((PhotoEntry) arraylist
											.get(j)).title).toString());
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder("30112012d  link = ")).append(
									((PhotoEntry) arraylist
											.get(j)).linkUrl).toString());
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012d  thumbnail = ")).append(
									((PhotoEntry) arraylist
											.get(j)).thumbnailUrl).toString());
					// j is the index of the entry just added, used only by the logs above.
					j++;
				} else {
					skip(xmlpullparser);
				}
		} while (true);

		return arraylist;
	}

	private PhotoEntry parseEntry(XmlPullParser xmlpullparser, boolean frompost)
			throws IOException, XmlPullParserException {
		xmlpullparser.require(2, namespace, "entry");
		String s = null;
		String s1 = null;
		String s2 = null;
		String s3 = null;
		String s4 = null;

		// Stops at </entry>. Each handled child must leave the parser on its own end tag, or this
		// loop exits early.
		while (xmlpullparser.next() != 3) {

			if (xmlpullparser.getEventType() == 2) {

				String s5 = xmlpullparser.getName();
				if (s5.equals("gphoto:name")) {
					s3 = readTextTag(xmlpullparser, "gphoto:name");
				} else if (s5.equals("title") && s3 == null) {
					s3 = readTextTag(xmlpullparser, "title");
				} else if (s5.equals("gphoto:id")) {
					s2 = readId(xmlpullparser);
				} else if (s5.equals("link")) {
					s1 = readLink(xmlpullparser);
				} else if (s5.equals("media:group")) {

					// With frompost the media URL goes to the fifth PhotoEntry argument, otherwise
					// to the fourth.
					if (frompost) {
						s = parseMediaUrl(xmlpullparser, frompost);
						continue;
					}

					s4 = parseMediaUrl(xmlpullparser, frompost);
				} else {

					skip(xmlpullparser);
				}
			}
		}
		// Fields missing from the entry stay null.
		PhotoEntry mEntry = new PhotoEntry(s3, s2, s1, s4, s, null);
		return mEntry;
	}

	/**
	 * Reads the children of media:group and returns the url of the last image/jpeg media:content,
	 * or null if there is none.
	 */
	private String parseMediaUrl(XmlPullParser xmlpullparser, boolean frompost)
			throws IOException, XmlPullParserException {
		String url = null;
		do {
			if (xmlpullparser.next() == 3)
				break;
			if (xmlpullparser.getEventType() == 2) {
				String s = xmlpullparser.getName();
				Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
						(new StringBuilder("30112012 media tag=")).append(s)
								.toString());
				if (frompost) {
					if (s.equals("media:content")) {
						if (xmlpullparser.getAttributeValue(null, "type")
								.equalsIgnoreCase("image/jpeg")) {
							url = xmlpullparser.getAttributeValue(null,
									"url");
						}
					}
				} else if (s.equals("media:content")) {
					if (xmlpullparser.getAttributeValue(null, "type")
							.equalsIgnoreCase("image/jpeg")) {
						url = xmlpullparser.getAttributeValue(null, "url");
					}
				}
				// advance to the next end tag
				while (xmlpullparser.next() != 3) {
				}
				// The loop above exits only on END_TAG, so this switch always takes case 3. It
				// only logs.
				switch (xmlpullparser.getEventType()) {
				case 2: // '\002'
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType =starttype , name = "))
									.append(xmlpullparser.getName())
									.toString());
					break;

				case 3: // '\003'
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType =endType , name = "))
									.append(xmlpullparser.getName())
									.toString());
					break;

				case 4: // '\004'
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType =TEXT , name = "))
									.append(xmlpullparser.getName())
									.toString());
					break;

				case 0: // '\0'
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType =START_DOCUMENT , name = "))
									.append(xmlpullparser.getName())
									.toString());
					break;

				case 1: // '\001'
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType =END_DOCUMENT , name = "))
									.append(xmlpullparser.getName())
									.toString());
					break;

				default:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder(
									"30112012c RCP eventType ="))
									.append(
											xmlpullparser.getEventType())
									.append(" , name = ").append(
											xmlpullparser.getName())
									.toString());
					break;
				}
			}
		} while (true);
		
		return url;
	}

	/**
	 * The start and end tags must both carry this name. readText leaves the parser on the end tag.
	 */
	private String readTextTag(XmlPullParser xmlpullparser, String s)
			throws IOException, XmlPullParserException {
		xmlpullparser.require(2, namespace, s);
		String s1 = readText(xmlpullparser);
		xmlpullparser.require(3, namespace, s);
		return s1;
	}

	/**
	 * Steps through events while the name is "link" and keeps the href whose rel is the feed
	 * relation. It returns "" if none matches.
	 */
	private String readLink(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		String s = "";
		boolean flag = false;
		do {
			if (flag)
				break;
			String s1 = xmlpullparser.getName();
			String s2 = xmlpullparser.getAttributeValue(null, "rel");
			if (s1.equals("link")) {
				if (s2.equals("http://schemas.google.com/g/2005#feed")) {
					s = xmlpullparser.getAttributeValue(null, "href");
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							(new StringBuilder("tag 29112012  correct tag= ")).append(
									s1).append("  link = ").append(s).append(
									" att = ").append(
									xmlpullparser.getAttributeValue(null, "rel"))
									.toString());
				}
				xmlpullparser.next();
			} else {
				flag = true;
			}
		} while (true);
		// The stopping event must be a start tag or skip throws IllegalStateException. That whole
		// element is consumed here and never reaches parseEntry.
		skip(xmlpullparser);
		// Logging only; the returned value does not depend on it.
		switch (xmlpullparser.getEventType()) {
		case 2: // '\002'
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					(new StringBuilder("30112012c eventType =starttype , name = ")).append(
							xmlpullparser.getName()).toString());
			break;

		case 3: // '\003'
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					(new StringBuilder("30112012c eventType =endType , name = ")).append(
							xmlpullparser.getName()).toString());
			break;

		default:
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					(new StringBuilder("30112012c eventType =")).append(
							xmlpullparser.getEventType()).append(" , name = ")
							.append(xmlpullparser.getName()).toString());
			break;
		}
		return s;
	}

	private String readId(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		xmlpullparser.require(2, namespace, "gphoto:id");
		String s = readText(xmlpullparser);
		xmlpullparser.require(3, namespace, "gphoto:id");
		return s;
	}

	/**
	 * On an empty element this returns "" and the parser is already on the end tag. Otherwise
	 * nextTag moves past the text to the end tag.
	 */
	private String readText(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		String s = "";
		if (xmlpullparser.next() == 4) {
			s = xmlpullparser.getText();
			xmlpullparser.nextTag();
		}
		return s;
	}

	/**
	 * Consumes the current element with all its children and stops on its matching end tag. For
	 * <a><b/></a> depth goes 1, 2, 1, 0.
	 */
	private void skip(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		if (xmlpullparser.getEventType() != 2)
			throw new IllegalStateException();
		int i = 1;
		do {
			if (i == 0)
				break;
			switch (xmlpullparser.next()) {
			default:
				break;

			case 3: // '\003'
				i--;
				break;

			case 2: // '\002'
				i++;
				Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
						(new StringBuilder("29112012b skipped ")).append(
								xmlpullparser.getName()).toString());
				break;
			}
		} while (true);
	}
}
