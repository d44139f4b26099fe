/*
 * Turns a play-info XML string into a BoxPlay2 object by SAX parsing, with this handler as the
 * content handler. startElement builds objects from tag attributes and adds them to result;
 * endElement copies buffered element text into the object currently being filled. preTag, dt,
 * drag, ext and mPrograms carry state between these callbacks, so that a nested item or text
 * element is credited to the container opened before it. parseXMLforStreamSDK drives the whole
 * parse and returns result even when parsing fails part way.
 */
package com.zalnera.qos.xml;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalnera.qos.utils.ParseUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BoxPlayHandler2 extends BaseXmlHandler<Bundle, BoxPlay2> {

	/**
	 * Name of the last container tag opened (file, channel, dt, drag, stream, point, logo, e or
	 * lang); end tags never clear it, so it selects where a following item or text element goes.
	 */
	private String preTag;
	/**
	 * Latest dt created; the sh, st, bwt, bh, port and key texts that follow are written into it.
	 */
	private BoxPlay2.Dt dt;
	private BoxPlay2.Drag drag;
	/**
	 * ext attribute of the current logo url, kept until that url closes and then used as the key
	 * for its text.
	 */
	private String ext;
	private BoxPlay2.Programs mPrograms;
	/**
	 * Text of the current element, restarted at every start tag.
	 */
	private StringBuilder sb;

	public BoxPlayHandler2(Context mContext) {
		super(null);

		result = new BoxPlay2();
		result.mContext = mContext;
		// Taken when the handler is built, on the monotonic clock that does not jump when the wall
		// clock is changed.
		result.boxplayRequestTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) {

		// A namespace-aware parser puts the bare tag name in localName; otherwise it is empty and
		// qName is used.
		if (!TextUtils.isEmpty(localName)) {
			qName = localName;
		}

		if ("error".equalsIgnoreCase(qName)) {
			result.error = attrs.getValue("code");
			result.pay = attrs.getValue("pay");
		} else if ("channel".equalsIgnoreCase(qName)) {
			BoxPlay2.Channel channel = new BoxPlay2.Channel();
			result.channel = channel;
			channel.id = attrs.getValue("id");
			channel.dur = ParseUtil.parseInt(attrs.getValue("dur"));
			channel.vt = attrs.getValue("vt");
			channel.nm = attrs.getValue("nm");
			channel.mv = attrs.getValue("mv");
			// 单位----->毫秒
			channel.serverTime = ParseUtil.parseLong(attrs.getValue("ts")) * 1000;
			channel.share_slogan = attrs.getValue("share_slogan");
			channel.pno = attrs.getValue("pno");
			// The branches below for point, file and stream, and their items, write into
			// result.channel, so a channel element must have opened before them.
			channel.pt = ParseUtil.parseInt(attrs.getValue("pt"));
		} else if ("point".equalsIgnoreCase(qName)) {
			// 剧点
			result.channel.point = new BoxPlay2.Channel.Point();
		} else if (preTag != null && "point".equalsIgnoreCase(preTag)
				&& "item".equalsIgnoreCase(qName)) {
			BoxPlay2.Channel.Point.Item mItem = new BoxPlay2.Channel.Point.Item();
			mItem.type = attrs.getValue("type");
			mItem.time = ParseUtil.parseInt(attrs.getValue("time"));
			mItem.title = attrs.getValue("title");
			result.channel.point.itemList.add(mItem);
		} else if ("file".equalsIgnoreCase(qName)) {
			result.channel.file = new BoxPlay2.Channel.File();
			result.channel.file.cur = ParseUtil.parseInt(attrs.getValue("cur"));
		} else if (preTag != null && "file".equalsIgnoreCase(preTag)
				&& "item".equalsIgnoreCase(qName)) {
			BoxPlay2.Channel.Item mItem = new BoxPlay2.Channel.Item();
			mItem.bitrate = attrs.getValue("bitrate");
			mItem.ft = ParseUtil.parseInt(attrs.getValue("ft"));
			mItem.rid = attrs.getValue("rid");
			mItem.width = ParseUtil.parseInt(attrs.getValue("width"));
			mItem.height = ParseUtil.parseInt(attrs.getValue("height"));
			mItem.vip = ParseUtil.parseInt(attrs.getValue("vip"));
			result.channel.file.itemList.add(mItem);
		} else if ("stream".equalsIgnoreCase(qName)) {
			BoxPlay2.Channel.Stream stream = new BoxPlay2.Channel.Stream();
			stream.delay = attrs.getValue("delay");
			stream.interval = attrs.getValue("interval");
			stream.cft = ParseUtil.parseInt(attrs.getValue("cft"));
			result.channel.stream = stream;
		} else if (preTag != null && "stream".equalsIgnoreCase(preTag)
				&& "item".equalsIgnoreCase(qName)) {
			BoxPlay2.Channel.Item item = new BoxPlay2.Channel.Item();
			item.rid = attrs.getValue("rid");
			item.width = ParseUtil.parseInt(attrs.getValue("width"));
			item.height = ParseUtil.parseInt(attrs.getValue("height"));
			item.bitrate = attrs.getValue("bitrate");
			item.ft = ParseUtil.parseInt(attrs.getValue("ft"));
			item.vip = ParseUtil.parseInt(attrs.getValue("vip"));
			result.channel.stream.itemList.add(item);
		} else if ("dt".equalsIgnoreCase(qName)) {
			dt = new BoxPlay2.Dt();
			// Without an ft attribute, dt.ft keeps its default value.
			if (attrs.getValue("ft") != null) {
				dt.ft = ParseUtil.parseInt(attrs.getValue("ft"));
			}
			result.dtList.add(dt);
		} else if ("img".equalsIgnoreCase(qName)) {
			BoxPlay2.Image image = new BoxPlay2.Image();
			image.c = ParseUtil.parseInt(attrs.getValue("c"));
			image.h = ParseUtil.parseInt(attrs.getValue("h"));
			image.r = ParseUtil.parseInt(attrs.getValue("r"));
			image.i = ParseUtil.parseInt(attrs.getValue("i"));
			result.image = image;
		} else if ("logo".equalsIgnoreCase(qName)) {
			BoxPlay2.Logo logo = new BoxPlay2.Logo();
			result.logo = logo;
			logo.align = attrs.getValue("align");
			logo.ax = ParseUtil.parseDouble(attrs.getValue("ax"));
			logo.ay = ParseUtil.parseDouble(attrs.getValue("ay"));
			logo.width = ParseUtil.parseDouble(attrs.getValue("width"));
		} else if ("logo".equalsIgnoreCase(preTag)
				&& "url".equalsIgnoreCase(qName)) {
			// Matches only while logo is the latest container; the url text itself is stored in
			// endElement.
			ext = attrs.getValue("ext");
		} else if ("drag".equalsIgnoreCase(qName)) {
			drag = new BoxPlay2.Drag();
			drag.ft = ParseUtil.parseInt(attrs.getValue("ft"));
			result.dragList.add(drag);
		} else if ("drag".equalsIgnoreCase(preTag)
				&& "sgm".equalsIgnoreCase(qName)) {
			// A sgm that comes before any drag is ignored.
			if (drag != null) {
				BoxPlay2.Drag.Sgm sgm = new BoxPlay2.Drag.Sgm();
				sgm.no = attrs.getValue("no");
				sgm.hl = attrs.getValue("hl");
				sgm.dur = attrs.getValue("dur");
				sgm.fs = attrs.getValue("fs");
				drag.sgmList.add(sgm);
			}
		} else if ("e".equals(qName)) {
			mPrograms = new BoxPlay2.Programs();
			result.programList.add(mPrograms);

		} else if (preTag != null && "lang".equalsIgnoreCase(preTag)
				&& "item".equalsIgnoreCase(qName)) {
			BoxPlay2.LangItem item = new BoxPlay2.LangItem();
			item.langtitle = attrs.getValue("title");
			item.langcid = attrs.getValue("cId");
			result.langList.add(item);
		} else if ("barrage".equalsIgnoreCase(qName)) {
			result.default_display = attrs.getValue("default_display");
		}

		// A new buffer for each start tag means endElement sees only the text after the most
		// recent opening tag, which is a leaf element's own text.
		sb = new StringBuilder();

		if ("file".equalsIgnoreCase(qName) || "channel".equalsIgnoreCase(qName)
				|| "dt".equalsIgnoreCase(qName)
				|| "drag".equalsIgnoreCase(qName)
				|| "stream".equalsIgnoreCase(qName)
				|| "point".equalsIgnoreCase(qName)
				|| "logo".equalsIgnoreCase(qName)
				|| "drag".equalsIgnoreCase(qName) || "e".equalsIgnoreCase(qName)
				|| "lang".equalsIgnoreCase(qName)) {
			// Only these container names replace preTag; leaf tags such as item or url leave it
			// unchanged, so consecutive items all resolve against the same parent.
			preTag = qName;
		}
	}

	@Override
	public void characters(final char ch[], final int start, final int length) {
		if (sb != null) {
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, final String qName) {
		String name = qName;
		if (localName.length() > 0) {
			name = localName;
		}

		if (sb != null) {

			// These branches are tried in order, and only the first that matches the current
			// preTag takes the text.
			if (preTag != null && "dt".equalsIgnoreCase(preTag) && dt != null) {
				if ("sh".equalsIgnoreCase(name)) {
					dt.sh = sb.toString().trim();
				} else if ("st".equalsIgnoreCase(name)) {
					dt.st = sb.toString().trim();
				} else if ("bwt".equalsIgnoreCase(name)) {
					dt.bwt = sb.toString().trim();
				} else if ("bh".equalsIgnoreCase(name)) {
					dt.bh = sb.toString().trim();
				} else if ("port".equalsIgnoreCase(name)) {
					dt.port = sb.toString().trim();
				} else if ("key".equalsIgnoreCase(name)) {
					dt.k = sb.toString().trim();
				}
			} else if (preTag != null && "e".equalsIgnoreCase(preTag)
					&& mPrograms != null) {
				if ("liveEndTime".equalsIgnoreCase(name)) {
					mPrograms.liveEndTime = sb.toString().trim();
				} else if ("sectionID".equalsIgnoreCase(name)) {
					mPrograms.sectionId = sb.toString().trim();
				}
			} else if ("logo".equalsIgnoreCase(preTag)
					&& "url".equalsIgnoreCase(name) && ext != null
					&& result.logo != null) {
				// The text of the url is stored under the ext read at its start tag.
				result.logo.urlMap.put(ext, sb.toString().trim());
			} else if (preTag != null && "lang".equalsIgnoreCase(preTag)) {
				if ("start".equalsIgnoreCase(name)) {
					result.startTime = sb.toString().trim();
				} else if ("end".equalsIgnoreCase(name)) {
					result.endTime = sb.toString().trim();
				}
			} else if (preTag != null && "stream".equalsIgnoreCase(name)) {
				for (int i = 0; i < result.channel.stream.itemList.size(); i++) {
					result.fts.add(result.channel.stream.itemList.get(i).ft);
				}
			} else if (preTag != null && "file".equalsIgnoreCase(name)) {
				for (int i = 0; i < result.channel.file.itemList.size(); i++) {
					result.fts.add(result.channel.file.itemList.get(i).ft);
				}
			}
			// uh is checked apart from the chain above, so it is read under any container.
			if ("uh".equalsIgnoreCase(name)) {
				result.uh = sb.toString().trim();
			}
		}

	}

	@Override
	public void endDocument() {
		// Stores the raw XML that parseXMLforStreamSDK saved before parsing began.
		result.setRawXML(mRawXML);
	}

	/**
	 * result is created only in the constructor, so calling this twice on one handler adds to the
	 * same lists.
	 */
	public BoxPlay2 parseXMLforStreamSDK(String rawXML) {

		try {
			mRawXML = rawXML;

			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser()
					.getXMLReader();
			xmlReader.setContentHandler(this);
			// getBytes with no argument encodes with the platform default charset.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(mRawXML.getBytes());
			xmlReader.parse(new InputSource(inputStream));

		} catch (ParserConfigurationException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (SAXException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}

		// After an error part way through, this object holds only the data read before that point.
		return result;
	}

}
