/*
 * Turns an XML feed whose root element is feed into a list of PhotoEntry objects, one for each
 * entry child. parse sets up a pull parser, and parseFeed walks the root's children. parseEntry
 * reads each entry through the read helpers, and skip discards elements that are not handled. The
 * frompost flag decides whether an entry's media URL is stored as the image or the thumbnail. Each
 * helper starts on its element's START_TAG and returns on an END_TAG, so the calling loop's next()
 * reaches the following sibling.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GooglePhotoXmlParser {

	/**
	 * A null namespace lets each require call match the name in any namespace.
	 */
	private final String namespace = null;

	public GooglePhotoXmlParser() {
	}

	/**
	 * The finally block closes the stream whether parsing succeeds or throws.
	 */
	public List<PhotoEntry> parse(InputStream inputstream, boolean frompost)
			throws IOException, XmlPullParserException {
		XmlPullParser xmlpullparser;
		try {
			xmlpullparser = Xml.newPullParser();
			// With namespace processing off, getName returns prefixed names such as gphoto:id,
			// which is the form all the name tests below use.
			xmlpullparser
					.setFeature(
							"http://xmlpull.org/v1/doc/features.html#process-namespaces",
							false);
			// A null encoding lets the parser detect the encoding itself; nextTag then moves to
			// the root start tag.
			xmlpullparser.setInput(inputstream, null);
			xmlpullparser.nextTag();
			return parseFeed(xmlpullparser, frompost);
		} finally {
			inputstream.close();
		}
	}

	private List<PhotoEntry> parseFeed(XmlPullParser xmlpullparser,
			boolean frompost) throws IOException, XmlPullParserException {
		ArrayList<PhotoEntry> entries = new ArrayList<PhotoEntry>();
		// j equals the index of the entry just added, so the log lines read that same entry back.
		int j = 0;

		// This throws if the root element is not "feed".
		xmlpullparser.require(XmlPullParser.START_TAG, namespace, "feed");
		do {
			// Children are consumed whole by parseEntry or skip, so the first END_TAG seen at this
			// level is the root's own end tag.
			if (xmlpullparser.next() == XmlPullParser.END_TAG)
				break;
			if (xmlpullparser.getEventType() == XmlPullParser.START_TAG)
				if (xmlpullparser.getName().equals("entry")) {
					entries.add(parseEntry(xmlpullparser, frompost));
					Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"29112012 entry counter = " + j);
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"29112012  id = " + entries.get(j).id);
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"01122012  title = " + entries.get(j).title);
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012d  link = " + entries.get(j).linkUrl);
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012d  thumbnail = " + entries.get(j).thumbnailUrl);
					j++;
				} else {
					skip(xmlpullparser);
				}
		} while (true);

		return entries;
	}

	private PhotoEntry parseEntry(XmlPullParser xmlpullparser, boolean frompost)
			throws IOException, XmlPullParserException {
		xmlpullparser.require(XmlPullParser.START_TAG, namespace, "entry");
		String imageUrl = null;
		String link = null;
		String id = null;
		String title = null;
		String thumbnailUrl = null;

		while (xmlpullparser.next() != XmlPullParser.END_TAG) {

			if (xmlpullparser.getEventType() == XmlPullParser.START_TAG) {

				String name = xmlpullparser.getName();
				// gphoto:name always sets title, but a title element is read only while no title
				// is set, so gphoto:name wins in either order; a title element that comes after it
				// goes to skip.
				if (name.equals("gphoto:name")) {
					title = readTextTag(xmlpullparser, "gphoto:name");
				} else if (name.equals("title") && title == null) {
					title = readTextTag(xmlpullparser, "title");
				} else if (name.equals("gphoto:id")) {
					id = readId(xmlpullparser);
				} else if (name.equals("link")) {
					link = readLink(xmlpullparser);
				} else if (name.equals("media:group")) {

					// With frompost the media URL becomes the image URL, otherwise the thumbnail URL.
					if (frompost) {
						// continue just returns to the loop test; this path leaves thumbnailUrl
						// null, and the other path leaves imageUrl null.
						imageUrl = parseMediaUrl(xmlpullparser, frompost);
						continue;
					}

					thumbnailUrl = parseMediaUrl(xmlpullparser, frompost);
				} else {

					skip(xmlpullparser);
				}
			}
		}
		// Fields whose elements never appeared stay null; link is the empty string when link
		// elements came but none had the feed rel.
		return new PhotoEntry(title, id, link, thumbnailUrl, imageUrl, null);
	}

	/**
	 * Entered on the media:group start tag, it returns on that element's end tag. Both frompost
	 * branches apply the same test: each media:content child with type image/jpeg, in any letter
	 * case, replaces url. So the last such child wins, and null means none matched.
	 */
	private String parseMediaUrl(XmlPullParser xmlpullparser, boolean frompost)
			throws IOException, XmlPullParserException {
		String url = null;
		do {
			if (xmlpullparser.next() == XmlPullParser.END_TAG)
				break;
			// The inner loop below then reads to the first END_TAG, which closes this child only
			// if the child has no elements inside it.
			if (xmlpullparser.getEventType() == XmlPullParser.START_TAG) {
				String s = xmlpullparser.getName();
				Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
						"30112012 media tag=" + s);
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
				while (xmlpullparser.next() != XmlPullParser.END_TAG) {
				}
				// The loop above exits only on END_TAG, so this switch always takes END_TAG. It
				// only logs.
				switch (xmlpullparser.getEventType()) {
				case XmlPullParser.START_TAG:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =starttype , name = " + xmlpullparser.getName());
					break;

				case XmlPullParser.END_TAG:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =endType , name = " + xmlpullparser.getName());
					break;

				case XmlPullParser.TEXT:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =TEXT , name = " + xmlpullparser.getName());
					break;

				case XmlPullParser.START_DOCUMENT:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =START_DOCUMENT , name = " + xmlpullparser.getName());
					break;

				case XmlPullParser.END_DOCUMENT:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =END_DOCUMENT , name = " + xmlpullparser.getName());
					break;

				default:
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"30112012c RCP eventType =" + xmlpullparser.getEventType() + " , name = " + xmlpullparser.getName());
					break;
				}
			}
		} while (true);
		
		return url;
	}

	private String readTextTag(XmlPullParser xmlpullparser, String s)
			throws IOException, XmlPullParserException {
		xmlpullparser.require(XmlPullParser.START_TAG, namespace, s);
		String s1 = readText(xmlpullparser);
		xmlpullparser.require(XmlPullParser.END_TAG, namespace, s);
		return s1;
	}

	/**
	 * Entered on a link start tag, it advances one event at a time while the current name is link.
	 * It keeps the href of the last link whose rel is the feed relation, or the empty string if
	 * none matched. It stops on the first event with another name, and skip then consumes that
	 * whole element, which must be a start tag or skip throws IllegalStateException.
	 */
	private String readLink(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		String href = "";
		boolean done = false;
		do {
			if (done)
				break;
			String name = xmlpullparser.getName();
			String rel = xmlpullparser.getAttributeValue(null, "rel");
			if (name.equals("link")) {
				if (rel.equals("http://schemas.google.com/g/2005#feed")) {
					href = xmlpullparser.getAttributeValue(null, "href");
					Log.d(
							"com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
							"tag 29112012  correct tag= " + name + "  link = " + href + " att = " + xmlpullparser.getAttributeValue(null, "rel"));
				}
				xmlpullparser.next();
			} else {
				done = true;
			}
		} while (true);
		skip(xmlpullparser);
		switch (xmlpullparser.getEventType()) {
		case XmlPullParser.START_TAG:
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					"30112012c eventType =starttype , name = " + xmlpullparser.getName());
			break;

		case XmlPullParser.END_TAG:
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					"30112012c eventType =endType , name = " + xmlpullparser.getName());
			break;

		default:
			Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
					"30112012c eventType =" + xmlpullparser.getEventType() + " , name = " + xmlpullparser.getName());
			break;
		}
		return href;
	}

	private String readId(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		xmlpullparser.require(XmlPullParser.START_TAG, namespace, "gphoto:id");
		String s = readText(xmlpullparser);
		xmlpullparser.require(XmlPullParser.END_TAG, namespace, "gphoto:id");
		return s;
	}

	/**
	 * Returns the empty string when the element has no text, as with an empty gphoto:id, leaving
	 * the parser on its end tag. Otherwise nextTag moves to the next tag, and the caller's require
	 * checks that it is the end tag.
	 */
	private String readText(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		String s = "";
		if (xmlpullparser.next() == XmlPullParser.TEXT) {
			s = xmlpullparser.getText();
			xmlpullparser.nextTag();
		}
		return s;
	}

	/**
	 * Counts depth to consume the current element with all its descendants, ending on its END_TAG.
	 * For element a with one empty child b, b's start makes depth 2, b's end makes 1, and a's end
	 * makes 0.
	 */
	private void skip(XmlPullParser xmlpullparser) throws IOException,
			XmlPullParserException {
		if (xmlpullparser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		int depth = 1;
		do {
			if (depth == 0)
				break;
			switch (xmlpullparser.next()) {
			default:
				break;

			case XmlPullParser.END_TAG:
				depth--;
				break;

			case XmlPullParser.START_TAG:
				depth++;
				Log.d("com.obvoTro.wallpaperApp.pro.social.GooglePhotoXmlParser",
						"29112012b skipped " + xmlpullparser.getName());
				break;
			}
		} while (true);
	}
}
