/*
 * Builds an ad request URL from playback parameters, device data and location, fetches a VAST
 * response over HTTP, and parses it into VastAdInfo entries. For each entry, wrapper tags are
 * followed to their third-party responses, and inline or wrapper data is flattened into the fields
 * the player reads. loadAds drives the whole path: fetch, then the parser, then resolveWrapper and
 * fillAdInfo for each ad in that order, because fillAdInfo reads the third-party ad that
 * resolveWrapper attaches. Backup ads come from the first ad's extensions and are matched to ads
 * by list position. The context and log sender given at creation are shared by every request and
 * notice.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixraren.ottplayer.ad.log.AdLogEntry;
import com.ixraren.ottplayer.ad.log.AdLogSender;
import com.ixraren.ottplayer.ad.entity.AdLocation;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.BaseLocalModel;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.AdOrder;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.ClickTracking;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.CreativeExtension;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.CreativeExtension.Macro;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.Extension;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.MediaFile;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.TrackingEvent;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.Wrapper;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.PlayMode;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.CookieUtils;
import com.ixraren.ottplayer.ad.utils.DataCommon;
import com.ixraren.ottplayer.ad.utils.HttpUtils;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.ad.utils.SystemUtil;
import com.ixraren.protocols.utils.DeviceInfo;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VastAdLoader {
	private Context context;
	/**
	 * Template for failure logs: each non-2xx response sends a clone of it, and when it is null
	 * failures are only recorded on the AdParam.
	 */
	private AdLogSender logSender;

	/**
	 * Private, so instances come only from create.
	 */
	private VastAdLoader(Context context, AdLogSender logSender) {
		this.context = context;
		this.logSender = logSender;
	}

	public static VastAdLoader create(Context context, AdLogSender logSender) {
		return new VastAdLoader(context, logSender);
	}

	/**
	 * fetch advertise data by url
	 * 
	 * @param url
	 *            string , advertise request url
	 * @return local data model
	 */
	public BaseLocalModel fetch(String url) {
		// Every ad and wrapper request goes through here, so all of them carry the same user-agent
		// header and the same fixed HttpUtils arguments.
		HashMap<String, String> requestProperties = new HashMap<String, String>();
		requestProperties.put("user-agent", NetworkUtils.USER_AGENT);
		return HttpUtils.httpGet(context, url, null, 5000, true,
				requestProperties, false, null, null, 0, false);
	}

	/**
	 * Returns null when the parser returns null or anything throws while the URL is finished,
	 * fetched or parsed. Otherwise it returns the ads whose ignoreAdvert stays 0, with playIndex
	 * renumbered to their position in the returned list.
	 */
	public ArrayList<VastAdInfo> loadAds(String adId, AdParam adParam) {
		StringBuilder adUrl = new StringBuilder(
				DataCommon.VAST_AD_INFO_BASE_URL);
		adUrl.append("?");
		adUrl.append("pos=" + adId);
		// Carousel preroll sends its own sid pair and maxl. Other positions send setId, falling
		// back to the channel id when setId is empty; for example, setId "" with chid "12" gives
		// sid=12.
		if (AdPosition.CARSOUSE_PREROLL_AD.equals(adId)) {
			adUrl.append("&sid=" + adParam.getcSid());
			adUrl.append("&sid2=" + adParam.getcSid2());
			adUrl.append("&maxl=" + adParam.maxl);
		} else {
			adUrl.append("&sid="
					+ (TextUtils.isEmpty(adParam.setId) ? adParam.getChid()
							: adParam.setId));
			if (!TextUtils.isEmpty(adParam.sectionId)) {
				adUrl.append("&sectionid=" + adParam.sectionId);
			}
			adUrl.append("&live=" + adParam.getMediaType());
		}
		if (!TextUtils.isEmpty(adParam.getTitle())) {
			adUrl.append("&title=" + adParam.getTitle());
		}
		// The midroll index is sent only for the midroll position.
		if (AdPosition.VAST_MIDROLL_AD.equals(adId)) {
			adUrl.append("&mrindex=" + adParam.getIndex());
		}
		adUrl.append("&vid=" + adParam.vid);
		adUrl.append("&vvid=" + adParam.getVvid());
		adUrl.append("&clid=" + adParam.getClid());
		adUrl.append("&chid=" + adParam.getChid());

		adUrl.append("&platform=" + DataService.getPlatform());
		adUrl.append("&latitude=" + AdLocation.getinstance().getLatitude());
		adUrl.append("&longitude=" + AdLocation.getinstance().getLongitude());
		adUrl.append("&accuracy=" + AdLocation.getinstance().getAccuracy());
		adUrl.append("&appid=" + adParam.appid);
		adUrl.append("&buildid=" + SystemUtil.getModelId());

		adUrl.append("&playedTime=" + adParam.getPlayedTime());
		ArrayList<VastAdInfo> vastAdInfos;
		// The outer try turns any exception from here to the end of parsing into a null result,
		// which the caller cannot tell apart from a null parse.
		try {
			// Only an UnsupportedEncodingException is caught here. Parameters appended before it
			// stay, the rest of this block is skipped, and the request still goes out.
			try {
				adUrl.append("&bra=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
				adUrl.append("&mod=" + URLEncoder.encode(Build.MODEL, "UTF-8"));
				adUrl.append("&ver=" + URLEncoder.encode(DeviceInfo.getAppVersionName(context), "UTF-8"));
				adUrl.append("&o=" + URLEncoder.encode(DataService.getChannel(), "UTF-8"));
				adUrl.append("&make=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
				adUrl.append("&language=" + URLEncoder.encode(DeviceInfo.getLanguage(), "UTF-8"));
				adUrl.append("&did=" + URLEncoder.encode(SystemUtil.getDidValue(context)));
				adUrl.append("&model=" + URLEncoder.encode(SystemUtil.getModelName(),"UTF-8"));
				adUrl.append("&rom=" + SystemUtil.getSystemVersion(context));
			} catch (UnsupportedEncodingException e) {
				LogUtils.w("Fresh_Ad", "encode vast url params error:" + e.toString());
				ThrowableExtension.printStackTrace(e);
			}
			adUrl.append("&dnt=0");
			adUrl.append("&carrier=" + DeviceInfo.getISP(context));
			adUrl.append("&os=android");
			adUrl.append("&osv=" + android.os.Build.VERSION.RELEASE);
			adUrl.append("&connectiontype="
					+ NetworkUtils.getConnectionType(context));
			adUrl.append("&devicetype=" + "3");
			adUrl.append("&mac=" + NetworkUtils.getMacAddressPure(context));
			adUrl.append("&js=" + "1");
			adUrl.append("&flashver=");
			adUrl.append("&player=" + DataService.sdkVer);
			adUrl.append("&vlen=" + adParam.getProgramVideoLength());
			// userkind must be non-null because equals is called on it; a username is sent only
			// for a userkind other than "0".
			if (!DataService.userkind.equals("0") && !TextUtils.isEmpty(DataService.username)) {
				adUrl.append("&username=" + DataService.username);
			}
			// isVip is sent only for the marquee position, with userkind "3" giving 1 and any
			// other value giving 0.
			if (AdPosition.VAST_MARQUEE_AD.equals(adId)) {
				if (DataService.userkind.equals("3")) {
					adUrl.append("&isVip=1");
				} else {
					adUrl.append("&isVip=0");
				}
			}
			adUrl.append("&resolution=" + DeviceInfo.getDisplayResolution(context));
			adUrl.append("&clientid=" + adParam.getClientId());
			String adUrlStr = adUrl.toString();
			LogUtils.i("Fresh_Ad", "adLog: ad url:" + adUrlStr);
			BaseLocalModel model = this.fetch(adUrlStr);
			// Stays empty when there is no model or no body, so the parser still runs and decides
			// what an empty response yields.
			String httpResponse = "";
			if(model != null) {
				if(model.getData() != null){
					httpResponse = model.getData();
				}
				// A value from 200 to 299 in getErrorCode counts as success. Both branches record
				// the request URL; success also stores getStatusCode, and failure stores
				// getErrorCode.
				if (model.getErrorCode() >= 200 && model.getErrorCode() < 300) {
					adParam.setRequestUrl(adUrlStr);
					adParam.setHttpStatusCode(""+model.getStatusCode());
				} else {
					if (logSender != null) {
						// A code of 0 gets its own log line with the URL before the failure log is
						// sent.
						if(model.getErrorCode() == 0){
							LogUtils.e("Fresh_Ad","adlog: request vast http status code is 0 happened, vast url : " + adUrlStr);
						}
						try {
							// The template is cloned and the clone, cast to AdLogEntry, is what
							// gets sent; a CloneNotSupportedException is only logged.
							AdLogEntry info = (AdLogEntry) logSender.clone();
							info.send(context);
						} catch (CloneNotSupportedException e) {
							LogUtils.e("Fresh_Ad", "clone error log obj fails");
						}
					}
					adParam.setRequestUrl(adUrlStr);
					adParam.setHttpErrorCode(""+model.getErrorCode());
				}
			}
			// Parsing runs even after a failed status, on whatever body came back.
			vastAdInfos = new VastAdInfoParser(httpResponse).parse();
		} catch (Exception e) {
			LogUtils.w("Fresh_Ad", e.toString());
			ThrowableExtension.printStackTrace(e);
			vastAdInfos = null;
		}
		ArrayList<VastAdInfo> finalAdInfoList = null;
		if (vastAdInfos == null) {
			finalAdInfoList = null;
		} else {
			// Starts empty and is replaced only from the first extension of the first ad, chosen
			// by that ad's order. The single list is shared by every ad, and ad i may take backup
			// i in fillAdInfo.
			List<VastAdInfo> backupAdList=new ArrayList<VastAdInfo>();
			if (!vastAdInfos.isEmpty()) {
				VastAdInfo firstAd = vastAdInfos.get(0);
				if (firstAd.getOrder() == AdOrder.INLINE_FIRST) {
					if(firstAd.getInLine() != null && firstAd.getInLine().getExtensions() != null && !firstAd.getInLine().getExtensions().isEmpty()){
						backupAdList = firstAd.getInLine().getExtensions().get(0).getBackupAdList();
					}
				} else if (firstAd.getOrder() ==  AdOrder.WRAPPER_FIRST) {
					if(firstAd.getWrapper()!= null && firstAd.getWrapper().getExtensions() != null && !firstAd.getWrapper().getExtensions().isEmpty()){
						backupAdList = firstAd.getWrapper().getExtensions().get(0).getBackupAdList();
					}
				}
			}
			
			
			// resolveWrapper must come before fillAdInfo, because the wrapper branch of fillAdInfo
			// needs the third-party ad attached by resolveWrapper.
			for (int i = 0; i < vastAdInfos.size(); i++) {
				VastAdInfo firstAd = vastAdInfos.get(i);
				LogUtils.d("Fresh_Ad", "adlog: " + firstAd.getId());
				resolveWrapper(firstAd, adParam);
				fillAdInfo(firstAd, backupAdList, i, false);
			}
			// An ad is dropped when fillAdInfo copied a nonzero ignoreAdvert from its creative
			// extension.
			finalAdInfoList = new ArrayList<VastAdInfo>();
			for(int i = 0; i < vastAdInfos.size(); i++){
				VastAdInfo ad = vastAdInfos.get(i);
				if(ad.ignoreAdvert == 0){
					finalAdInfoList.add(ad);
				}
			}
			// Backups were picked using the positions before filtering, but playIndex is
			// renumbered here for both the ad and its backup. For example, with three ads and the
			// middle one ignored, the third ad's index changes from 2 to 1.
			for(int i=0;i<finalAdInfoList.size();i++){
				VastAdInfo vastAdInfo=finalAdInfoList.get(i);
				vastAdInfo.playIndex=i;
				if(vastAdInfo.getBackupAd()!=null){
					vastAdInfo.getBackupAd().playIndex=i;
				}
			}
		}
		return finalAdInfoList;
	}

	/**
	 * Copies impressions, tracking, clicks, creative-extension flags, the first media file and its
	 * duration into the ad's own fields, then attaches a backup filled the same way. An exception
	 * is only logged, so fields set before it remain. The recursive call passes isBackupAd true,
	 * so a backup never takes a backup of its own.
	 */
	private void fillAdInfo(VastAdInfo vastAdInfo,List<VastAdInfo> backupAdList, int index,boolean isBackupAd) {
		vastAdInfo.playIndex = index;
		vastAdInfo.isbackup = isBackupAd;
		try {
			MediaFile mediaFile = null;
			int duration = 0;
			VastAdInfo backupAd = null;
			// In the inline branch only the first creative's linear and its first media file are
			// used.
			if (vastAdInfo.getOrder() == AdOrder.INLINE_FIRST && vastAdInfo.getInLine() != null) {
				List<String> impressions = vastAdInfo.getInLine().getImpressions();
				if (impressions != null && !impressions.isEmpty()) {
					vastAdInfo.impressions.addAll(impressions);
				}
				List<Creative> creatives = vastAdInfo.getInLine()
						.getCreatives();
				if (creatives != null && !creatives.isEmpty()) {
					Linear linear = creatives.get(0).getLinear();
					if (linear != null && linear.getMediaFiles() != null
							&& !linear.getMediaFiles().isEmpty()) {
						mediaFile = linear.getMediaFiles().get(0);
						if(linear.getDuration() != null){
							// Duration is converted to seconds and stays 0 when the linear gives
							// none.
							duration = TimeUtil.getSeconds(linear.getDuration());
						}
						if(null != linear.getTrackingEvents()){
							vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
						}
						if(null != linear.getClickTrackings()){
							vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
						}
						if(null != linear.getVideoClicks()){
							vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
						}
						if (linear.getCreativeExtensions() != null
								&& !linear.getCreativeExtensions().isEmpty()) {
							// Only the first creative extension is read; its values overwrite the
							// ad's fields.
							CreativeExtension creativeExtension = linear
									.getCreativeExtensions().get(0);
							vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();
							vastAdInfo.mute = creativeExtension.getMute();
							vastAdInfo.owner = creativeExtension.getOwner();
							vastAdInfo.ignoreAdvert = creativeExtension.getIgnoreAdvert();
							vastAdInfo.isOral = creativeExtension.isOraAd();
							vastAdInfo.adUi = creativeExtension.getUi();
							vastAdInfo.noAdReturnNoticeUrl = creativeExtension.getNoAdReturnNoticeUrl();
							vastAdInfo.macros = creativeExtension.getMacros();
						}
					}
					
				}
				// A backup is chosen only for a main, non-isOral ad whose index is inside the
				// list. For example, with two backups the ad at index 2 gets none.
				if(backupAdList!=null&&index<backupAdList.size()&&isBackupAd==false&&vastAdInfo.isOral==false){
					backupAd = backupAdList.get(index);
				}
			} else if (vastAdInfo.getOrder() == AdOrder.WRAPPER_FIRST && vastAdInfo.getWrapper() != null) {
				List<String> impressions = vastAdInfo.getWrapper().getImpressions();
				if (impressions != null && !impressions.isEmpty()) {
					vastAdInfo.impressions.addAll(impressions);
				}
				List<Creative> creatives = vastAdInfo.getWrapper()
						.getCreatives();
				if (creatives != null && !creatives.isEmpty()) {
					Linear linear = creatives.get(0).getLinear();
					if(linear != null){
						vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
						vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
						vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
						if (linear.getCreativeExtensions() != null
								&& !linear.getCreativeExtensions().isEmpty()) {
							CreativeExtension creativeExtension = linear
									.getCreativeExtensions().get(0);
							vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();
							vastAdInfo.mute = creativeExtension.getMute();
							vastAdInfo.owner = creativeExtension.getOwner();
							vastAdInfo.ignoreAdvert = creativeExtension.getIgnoreAdvert();
							
							vastAdInfo.isOral = creativeExtension.isOraAd();
							vastAdInfo.adUi = creativeExtension.getUi();
							vastAdInfo.noAdReturnNoticeUrl = creativeExtension.getNoAdReturnNoticeUrl();
							vastAdInfo.macros = creativeExtension.getMacros();
						}
					}
				}
				
				// the third-party ad behind the wrapper supplies the media; its urls get the wrapper's macros
				VastAdInfo thirdVastAdInfo = vastAdInfo.getThirdAdInfo();
				if (thirdVastAdInfo != null) {
					List<String> thirdImpressions = thirdVastAdInfo.getInLine().getImpressions();
					if (thirdImpressions != null && !thirdImpressions.isEmpty()) {
						// The wrapper macros read above are applied in place to the third-party
						// impression list before it is copied, so the extension must be read
						// first.
						replaceMacros(vastAdInfo.macros, thirdImpressions);
						vastAdInfo.impressions.addAll(thirdImpressions);
					}
					
					List<Creative> thirdCreatives = thirdVastAdInfo.getInLine()
							.getCreatives();
					if (thirdCreatives != null && !thirdCreatives.isEmpty()) {
						Linear linear = thirdCreatives.get(0).getLinear();
						if (linear != null && linear.getMediaFiles() != null
								&& !linear.getMediaFiles().isEmpty()) {
							mediaFile = linear.getMediaFiles().get(0);
							if(linear.getDuration() != null){
								duration = TimeUtil.getSeconds(linear.getDuration());
							}
							ArrayList<Macro> macros = vastAdInfo.macros;
							List<TrackingEvent> trackingEvents = linear.getTrackingEvents();
							// Each URL is wrapped in a one-element list so replaceMacros can be
							// reused. The rewritten URL is written back, which changes the
							// third-party event objects themselves.
							if(macros != null && trackingEvents != null) {
								int eventsCount = trackingEvents.size();
								for (int i = 0; i < eventsCount; i++) {
									TrackingEvent event = trackingEvents.get(i);
									if(event != null) {
										ArrayList<String> url = new ArrayList<String>();
										url.add(event.getTracking());
										replaceMacros(macros, url);
										event.setTracking(url.get(0));
									}
								}
							}
							// Adds every third-party event, including the ones rewritten above.
							vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
							
							macros = vastAdInfo.macros;
							List<ClickTracking> clickTrackings = linear.getClickTrackings();
							// Same in-place macro rewrite as for tracking events, applied to each
							// click-tracking URL.
							if(macros != null && clickTrackings != null) {
								int clickTrackingCount = clickTrackings.size();
								for (int i = 0; i < clickTrackingCount; i++) {
									ClickTracking tracking = clickTrackings.get(i);
									if(tracking != null) {
										ArrayList<String> url = new ArrayList<String>();
										url.add(tracking.getClickTrackingUrl());
										replaceMacros(macros, url);
										tracking.setClickTrackingUrl(url.get(0));
									}
								}
							}
							vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
							
							vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
						}
					}
				}
				if(backupAdList!=null&&index<backupAdList.size()&&isBackupAd==false&&vastAdInfo.isOral==false){
					backupAd = backupAdList.get(index);
				}
			}
			// When no media file was found, for example a wrapper without a third-party ad, the
			// media file, duration and play mode keep their previous values.
			if (mediaFile != null) {
				vastAdInfo.currentMediaFile = mediaFile;
				vastAdInfo.duration = duration;
				// A non-null valid URL is required. The image type is checked before the video
				// type, and anything else becomes UNKNOW.
				if (mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl())
						&& AdUtils.isImgAd(mediaFile.getType())) {
					vastAdInfo.playMode = PlayMode.IMAGE;
				} else if (mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl())
						&& AdUtils.isVideoAd(mediaFile.getType())) {
					vastAdInfo.playMode = PlayMode.VIDEO;
				} else {
					vastAdInfo.playMode = PlayMode.UNKNOW;
				}
			}
			// A zero duration on either side defaults to 15, and the backup is then capped at the
			// main ad's duration. For example, main 10 and backup 30 gives the backup 10; main 0
			// and backup 20 gives both 15.
			if (backupAd != null) {
				fillAdInfo(backupAd, backupAdList, index, true);
				if (vastAdInfo.duration == 0){
					vastAdInfo.duration = 15;
				}
				if (backupAd.duration == 0){
					backupAd.duration =  15;
				}
				backupAd.duration = vastAdInfo.duration > backupAd.duration ? backupAd.duration : vastAdInfo.duration;
				vastAdInfo.setBackupAd(backupAd);
			}
		} catch (Exception e) {
			// Logged only; the ad keeps whatever was filled before the failure.
			LogUtils.e("Fresh_Ad", e.toString());
		}
	}
	
	/**
	 * 替换url中Macro
	 */
	private void replaceMacros(ArrayList<Macro> macros, List<String> urlList) {
		// Each macro name, prefixed with (?i), is used as a case-insensitive regular expression,
		// and its value is used as a replaceAll replacement, where $ and backslash have special
		// meaning. Macros are applied in order across every URL, so later macros see earlier
		// replacements. The list is changed through set and must accept it, and null macros leave
		// it unchanged.
		if(macros != null) {
			int size = macros.size();
			for(int i=0;i< size;i++){
				int urlSize = urlList.size();
				for(int j=0;j< urlSize;j++){
					urlList.set(j, urlList.get(j).replaceAll("(?i)" + macros.get(i).name, macros.get(i).value));
				}
			}
		}
	}

	/**
	 * For a wrapper ad, fetches its tag URI, attaches the first parsed ad as the third-party ad,
	 * sends the matching notice, then recurses into the first backup of the wrapper's first
	 * extension. For an inline ad it only recurses into that first backup, so backups of backups
	 * are resolved as deep as they are nested.
	 */
	public void resolveWrapper(VastAdInfo vastAdInfo, AdParam adParam) {
		Wrapper wrapper = vastAdInfo.getWrapper();
		if (wrapper != null) {
			String httpResponse = "";
			String thirdUrl = wrapper.getVastAdTagUri();
			BaseLocalModel model = this.fetch(thirdUrl);
			if(model != null) {
				if(model.getData() != null){
					httpResponse = model.getData();
				}
				// Non-2xx results send a clone of the failure log, and any exception from the
				// clone or send is only logged.
				if (model.getErrorCode() < 200 || model.getErrorCode() >= 300) {
					if (logSender != null) {
						try {
							AdLogEntry info = (AdLogEntry) logSender.clone();
							info.send(context);
						} catch (Exception e) {
							LogUtils.e("Fresh_Ad", "clone error log obj fails");
						}
					}
				}
			}

			// Parses even an empty body; only a non-empty result sets the third-party ad.
			ArrayList<VastAdInfo> thirdVastAdInfos = new VastAdInfoParser(httpResponse).parse();
			if (thirdVastAdInfos != null && !thirdVastAdInfos.isEmpty()) {
				vastAdInfo.setThirdAdInfo(thirdVastAdInfos.get(0));
			}
			
			try{
				// The no-ad notice goes out when the body is empty or nothing parsed, and only if
				// the tag URI was set. Its URL is read from the wrapper's first creative
				// extension, and a missing level throws and is only logged.
				if ((TextUtils.isEmpty(httpResponse) || (thirdVastAdInfos == null || thirdVastAdInfos.size() == 0)) && !TextUtils.isEmpty(thirdUrl)) {
					String urlString = vastAdInfo.getWrapper().getCreatives().get(0).getLinear().getCreativeExtensions().get(0).getNoAdReturnNoticeUrl();
					sendNoReturnNotice(adParam, urlString, vastAdInfo);
				}
			}catch(Exception e){
				LogUtils.i("Fresh_Ad", "adlog: send no return url error : " + e.getMessage());
			}
			try{
				// On a successful fill the fill notice is sent. Otherwise, even when the tag URI
				// is empty, the backup notice is sent only if its query has existBackupAd=1, in
				// any letter case. For example, "a=1&existBackupAd=1" sends it.
				if(!TextUtils.isEmpty(thirdUrl) && !TextUtils.isEmpty(httpResponse) && thirdVastAdInfos != null && thirdVastAdInfos.size() != 0) {
					String urlString = vastAdInfo.getWrapper().getCreatives().get(0).getLinear().getCreativeExtensions().get(0).getWrapperFillNoticeUrl();
					sendNoReturnNotice(adParam, urlString, vastAdInfo);
				}else{
					String wrapperBackup =  vastAdInfo.getWrapper().getCreatives().get(0).getLinear().getCreativeExtensions().get(0).getWrapperBackupNoticeUrl();
					// A null or malformed URL throws here and ends this block through the catch
					// below.
					URI uri=new URI(wrapperBackup);
					LogUtils.e("Fresh_Ad", "uri--query: " + uri.getQuery());
					String queryString=uri.getQuery();
					if(!TextUtils.isEmpty(queryString)){
						String[] queryArray=queryString.split("&");
						if(queryArray!=null){
							for(int i=queryArray.length-1;i>=0;i--){
								if(queryArray[i].equalsIgnoreCase("existBackupAd=1")){
									sendNoReturnNotice(adParam, wrapperBackup, vastAdInfo);
									break;
								}
							}
						}
					}
				} 
			}catch(Exception e){
				LogUtils.i("Fresh_Ad", "adlog: send wrapper url error : " + e.getMessage());
			}
			
			// The wrapper's own first backup is resolved too, so its third-party ad is ready
			// before fillAdInfo.
			List<Extension> extensions = wrapper.getExtensions();
			if (extensions != null && !extensions.isEmpty()) {
				List<VastAdInfo> listBackup = extensions.get(0).getBackupAdList();
				if (listBackup != null && !listBackup.isEmpty()) {
					VastAdInfo backup = listBackup.get(0);
					LogUtils.d("Fresh_Ad", "adlog: " + backup.getId());
					resolveWrapper(backup, adParam);
				}
			}	
		}else{
			InLine inline = vastAdInfo.getInLine();
			if(inline != null){
				List<Extension> extensions = inline.getExtensions();
				if (extensions != null && !extensions.isEmpty()) {
					List<VastAdInfo> listBackup = extensions.get(0).getBackupAdList();
					if (listBackup != null && !listBackup.isEmpty()) {
						VastAdInfo backup = listBackup.get(0);
						LogUtils.d("Fresh_Ad", "adlog: " + backup.getId());
						resolveWrapper(backup, adParam);
					}
				}	
			}
		}
	}

	/**
	 * Does nothing when adParam is null. Preroll gets a fresh AdLogEntry, and other positions pass
	 * a null log entry to the notice sender.
	 */
	protected void sendNoReturnNotice(AdParam adParam, String url,
			VastAdInfo mVastAdInfo) {
		if (adParam != null) {
			AdLogEntry noReturnAdLog = null;
			// getAdId must be non-null here because equals is called on it.
			if (adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD)) {
				noReturnAdLog = new AdLogEntry();
				String uid = CookieUtils.getCookieByKey(context,
						DataCommon.VAST_AD_INFO_BASE_URL, "aduid");
				String vid = adParam.getVvid();
				String os = Build.VERSION.RELEASE;
				String appVersion = DeviceInfo.getAppVersionName(context);
				String phoneTypeCode = Build.MANUFACTURER;
				String districtCode = AdLocation.getinstance().getCityCode();
			}
			LogUtils.i("Fresh_Ad", "adlog: send no return url : " + url);
			String sdkMonitor = "";
			// The monitor value comes from the wrapper's first creative extension, so this needs a
			// wrapper ad; the only caller is resolveWrapper's wrapper branch, where a throw is
			// caught.
			CreativeExtension extension = mVastAdInfo.getWrapper().getCreatives().get(0).getLinear().getCreativeExtensions().get(0);
			if(extension != null){
				sdkMonitor = extension.getSdkMonitor();
			}
			// The notice is sent with the URL, the monitor value, the ad, and a fixed false flag.
			AdNoticeSender.sendNotice(context, noReturnAdLog, url, sdkMonitor, false, mVastAdInfo);
		}
	}
}
