/*
 * Serializable data holder for a channel whose vt chooses between file and stream item lists, with
 * start and end markers, per-ft Dt entries, drag segments, logo and image data, and programme and
 * language lists. The lookup methods scan these lists by the integer ft value, compared with the
 * FT_ constants, and take the first match. getDt alone falls back to the first entry when no ft
 * matches; the item lookups return null instead.
 */
package com.zalnera.qos.xml;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoxPlay2 implements Serializable{

	private static final long serialVersionUID = 3932606927980147718L;
	public static final String TYPE_CLOUD = ".cloudplay";
	public static final String TYPE_VIP = ".vip";
	public static final String TYPE_DLNA = "dlnapptv";
	public static final String TYPE_DEVICE_PAD = "pad.android";
	public static final String TYPE_DEVICE_PHONE = "phone.android";
	public static final String TYPE_DEVICE_TV = "tv.android";
	public static final int FT_LOW = 0;
	public static final int FT_DVD = 1;
	public static final int FT_HD = 2;
	public static final int FT_BD = 3;
	public static final int FT_BASELINE = 5;
	public static final int FT_UNKNOWN = -1;
	

	/**
	 * Error codes are strings, not ints, so compare them with equals.
	 */
	public static final String ERROR_CONNECT = "102";
	public static final String ERROR_CONNECT_VIRTUAL = "103";
	public static final String ERROR_UNKNOWN_HOST = "101";
	public static final String ERROR_LACK = "100";
	public static final String ERROR_DETAIL = "108";
	public static final String ERROR_PLAYLINK = "107";
	public static final String ERROR_PARSE = "106";
	public static final String ERROR_OTHER = "105";

	public String type;
	public String default_display;
	/**
	 * Lists start empty rather than null, so the lookups below can iterate them without null
	 * checks; channel, logo and image stay null until assigned.
	 */
	public ArrayList<Integer> fts = new ArrayList<Integer>();
	public ArrayList<Dt> dtList = new ArrayList<Dt>();
	public ArrayList<Drag> dragList = new ArrayList<Drag>();
	public Channel channel;
	public String sv;
	public List<Programs> programList = new ArrayList<Programs>();
	public Logo logo;
	public Image image;
	public String pay;
	public String endTime;
	public String startTime;
	public String uh;
	public List<LangItem> langList = new ArrayList<LangItem>();
	public String vvid;
	public String error;
	public String boxPlayType;
	public long boxplayRequestTime;
	public Context mContext;

	private String mRawXML;

	public BoxPlay2() {
		super();
	}
	
	public void setRawXML(final String xml) {
		mRawXML = xml;
	}

	public String getRawXML() {
		return mRawXML;
	}

	// 当前节目开始时间
	public int getStartTime() {
		// Scans the channel's point items for the first one of START_TYPE and returns its time.
		// With no channel, no point or no such item, the result is 0, the same as a real start at
		// time 0.
		int start_time = 0;
		if (channel != null && channel.point != null) {
			for (Channel.Point.Item item : channel.point.itemList) {
				if (Channel.Point.Item.START_TYPE.equals(item.type)) {
					start_time = item.time;
					break;
				}
			}
		}
		return start_time;
	}

	// 当前节目结束时间
	public int getEndTime() {
		// Same scan for END_TYPE; here too, 0 can mean that no end marker was found.
		int end_time = 0;
		if (channel != null && channel.point != null) {
			for (Channel.Point.Item item : channel.point.itemList) {
				if (Channel.Point.Item.END_TYPE.equals(item.type)) {
					end_time = item.time;
					break;
				}
			}
		}
		return end_time;
	}

	public Dt getDt(int formatType) {
		// Returns the entry whose ft equals formatType, else the first entry, so the result's ft
		// can differ from the request. E.g. with fts 1 and 2 and a request for 3, the ft 1 entry
		// comes back. Null only when dtList is empty.
		Dt dt = null;
		if (dtList.isEmpty()) {
			return dt;
		}
		for (Dt s : dtList) {
			if (formatType == s.ft) {
				dt = s;
				break;
			}
		}
		if (dt == null) {
			dt = dtList.get(0);
		}
		return dt;
	}

	public Channel.Item getItem(int formatType) {
		Channel.Item item = null;
		if (channel != null) {
			// vt "3" reads file items and vt "4" reads stream items; any other vt, or a null
			// channel, gives null.
			if (Channel.VT_PPVOD.equals(channel.vt)) {
				item = getFileItem(formatType);
			} else if (Channel.VT_ZALNERA2.equals(channel.vt)) {
				item = getStreamItem(formatType);
			}
		}
		return item;

	}

	public Channel.Item getFileItem(int formatType) {
		// Exact ft match only, with no fallback, unlike getDt; null when nothing matches or there
		// is no file.
		Channel.Item fileItem = null;
		if (channel != null && channel.file != null) {
			for (Channel.Item i : channel.file.itemList) {
				if (formatType == i.ft) {
					fileItem = i;
					break;
				}
			}
		}
		return fileItem;
	}

	private Channel.Item getStreamItem(int formatType) {
		// Same exact-match scan as getFileItem, but over channel.stream.
		Channel.Item streamItem = null;
		if (channel != null && channel.stream != null) {
			for (Channel.Item i : channel.stream.itemList) {
				if (formatType == i.ft) {
					streamItem = i;
					break;
				}
			}
		}
		return streamItem;
	}

	public boolean isZalneRa2() {
		return channel != null && Channel.VT_ZALNERA2.equals(channel.vt);
	}

	public boolean isPPVod() {
		return channel != null && Channel.VT_PPVOD.equals(channel.vt);
	}

	public static class Channel {

		public static final String VT_ZALNERA2 = "4";
		public static final String VT_PPVOD = "3";

		public String pno;
		public String id;
		public int pt;
		public String nm;
		public String vt;
		public int dur;
		public String mv;
		public String share_slogan;
		public Point point;
		public File file;
		public Stream stream;
		public long serverTime = 0;

		public static class Point implements Serializable {
			private static final long serialVersionUID = -3250391857943511876L;
			public ArrayList<Item> itemList = new ArrayList<Item>();

			/**
			 * type is compared with START_TYPE or END_TYPE by the start and end lookups, and time
			 * is the int they return.
			 */
			public static class Item implements Serializable {
				private static final long serialVersionUID = -2331832431070549217L;
				public static final String START_TYPE = "1";
				public static final String END_TYPE = "2";

				public String title;
				public String type;
				public int time;
			}
		}

		public static class File implements Serializable {
			private static final long serialVersionUID = -2772810467001303072L;
			public int cur;
			public ArrayList<Item> itemList = new ArrayList<Item>();
		}

		public static class Stream implements Serializable {
			private static final long serialVersionUID = 4529624840585079521L;

			public ArrayList<Item> itemList = new ArrayList<Item>();
			public int cft;
			public String interval;
			public String delay;
			public String jump;
		}

		/**
		 * Used by the file, stream and Dt lists alike; ft is the only field the lookups match on.
		 */
		public static class Item implements Serializable {
			private static final long serialVersionUID = 650303036124233260L;
			public int ft;
			public String rid;
			public int vip;
			public int width;
			public int height;
			public String bitrate;
		}
	}

	public static class Logo implements Serializable {
		private static final long serialVersionUID = -1388270783031925232L;
		
		public static final String ALIGN_LEFTTOP = "lefttop";
		public static final String ALIGN_RIGHTTOP = "righttop";
		public static final String ALIGN_LEFTBOTTOM = "left_bottom";
		public static final String ALIGN_RIGHTBOTTOM = "rightbottom";
		public static final String URL_EXT_PNG = "png";
		public double width;
		public double ax;
		public double ay;
		public String align;
		public HashMap<String, String> urlMap = new HashMap<String, String>();
	}
	
	public static class Image implements Serializable {
		private static final long serialVersionUID = 932802237016356966L;
		/**
		 * Format string for String.format that takes one string and then four ints, in that order.
		 */
		public static final String IMAGE_URL = "http://panoimage.ixraren.com/0/%s_%d_%dx%d_0_%d.jpg";
		public int r;
		public int c;
		public int h;
		public int i;
	}

	public static class Drag implements Serializable {
		private static final long serialVersionUID = -538628760893825656L;
		
		public int ft;
		public ArrayList<Sgm> sgmList = new ArrayList<Sgm>();

		public static class Sgm implements Serializable {
			private static final long serialVersionUID = -6622951968111042800L;
			public String dur;
			public String no;
			public String hl;
			public String fs;
		}
	}

	public static class Programs implements Serializable {

		private static final long serialVersionUID = 9095706344068432633L;
		public String sectionId;
		public String liveEndTime;
	}

	/**
	 * Each Dt carries its own Channel.Item list, separate from the channel's file and stream
	 * lists; getDt picks a Dt by its own ft, not by its items.
	 */
	public static class Dt implements Serializable {

		private static final long serialVersionUID = -4786090718311781014L;
		public ArrayList<Channel.Item> itemList = new ArrayList<Channel.Item>();

		public int ft;
		public String st;
		public String sh;
		public String k;
		public String bh;
		public String bwt;
		public String port;
	}
	
	public static class LangItem implements Serializable {

		private static final long serialVersionUID = 6242079179040480464L;

		public String langcid;
		public String langtitle;
	}
}
