/*
 * Program subclass handed to the player. Besides the inherited url, videoParams and startOffset,
 * it carries a title, start, end and current times, and match and competition ids.
 * constructProgram builds one from a bare url or from a LiveParamMap, and both paths fill
 * videoParams with account, user type and ad-position parameters through addPublicParam. refresh
 * reapplies those parameters to an existing program and, for media_type "0", restores a recorded
 * start offset from CinemaRecorder. isProgramStarted and isProgramFinished compare the stored
 * times with currentTime, or with the remote config clock when currentTime is not positive.
 */
package com.sn.ott.cinema.model;

import android.text.TextUtils;

import com.ixraren.ottplayer.ad.AdPosition;
import com.ixraren.ottplayer.app.DataConfig;
import com.ixraren.protocols.iplayer.Program;
import com.sn.ott.cinema.AccessToken;
import com.sn.ott.cinema.Cinema;
import com.sn.ott.cinema.hall.LiveParamMap;
import com.sn.ott.cinema.player.CinemaRecorder;
import com.sn.ott.cinema.utils.They;

import java.net.URLEncoder;
import java.util.HashMap;

public class CinemaProgram extends Program {
    private String title;
    private long startTime;
    private long endTime;
    private long currentTime;
    private String matchId;

    private String competitionId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A startTime of 0 means unknown and counts as started. Otherwise the comparison is strict.
     * Example: with start 100, currentTime 0 and a remote clock of 150, the program has started;
     * at exactly 100 it has not.
     */
    public boolean isProgramStarted() {
        boolean started = true;
        if (0 != this.startTime) {
            long curTime = (currentTime <= 0 ? Cinema.getRemoteConfig().getTime() : currentTime);
            started = (startTime < curTime);
        }
        return started;
    }

    /**
     * An endTime of 0 means the program never finishes. An end equal to the clock is not yet
     * finished, because the comparison is strict.
     */
    public boolean isProgramFinished() {
        boolean finished = false;
        if (0 != this.endTime) {
            long curTime = (currentTime <= 0 ? Cinema.getRemoteConfig().getTime() : currentTime);
            finished = (endTime < curTime);
        }
        return finished;
    }

    /**
     * Writes into the passed map and returns that same map, overwriting existing keys, which lets
     * refresh replace stale values. The user name is URL-encoded and the other account values are
     * stored as they are. A VIP account gets the configured vipType, or "tv.sports.vip" when that
     * is empty. Other accounts, or no account at all, get the configured type, or "tv.sports" when
     * that is empty.
     */
    private static HashMap<String, String> addPublicParam(HashMap<String, String> params) {
        AccessToken accessToken = Cinema.getAccessToken();
        if (null != accessToken) {
            params.put("username", URLEncoder.encode(accessToken.getName()));
            params.put("token", accessToken.getToken());
            params.put("userType", accessToken.getUserType());
            params.put("userid", accessToken.getId());
        }
        if (null != accessToken && accessToken.isVip()) {
            String vipType = Cinema.getLocalConfig().vipType;
            params.put("type", TextUtils.isEmpty(vipType) ? "tv.sports.vip" : vipType);
        } else {
            String type = Cinema.getLocalConfig().type;
            params.put("type", TextUtils.isEmpty(type) ? "tv.sports" : type);
        }
        params.put("position", AdPosition.VAST_PREROLL_AD);
        return params;
    }

    public static CinemaProgram constructProgram(String url) {
        CinemaProgram program = new CinemaProgram();
        // This path sets no media_type, so a later addStartOffsetInVod applies no offset unless
        // media_type "0" is added elsewhere.
        program.url = url;

        HashMap<String, String> videoParams = new HashMap<>();
        addPublicParam(videoParams);
        program.videoParams = videoParams;
        return program;
    }

    public static CinemaProgram constructProgram(LiveParamMap map) {
        CinemaProgram program = new CinemaProgram();
        HashMap<String, String> videoParams = new HashMap<>();
        addPublicParam(videoParams);

        // The map's cid becomes the play url. Times are taken as resolved by LiveParamMap, so a
        // missing time arrives here as 0.
        program.url = map.getCid();
        program.startTime = map.getStartTime();
        program.endTime = map.getEndTime();
        program.currentTime = map.getCurrentTime();
        program.title = map.getTitle();
        program.matchId = map.getMid();
        program.competitionId = map.getCompetitionId();
        program.videoParams = videoParams;

        // media_type "1" means addStartOffsetInVod, which acts only on "0", never sets an offset
        // for these programs. sectionId is null when no sid was set.
        program.videoParams.put("media_type", "1");
        program.videoParams.put("sectionId", map.getSid());

        return program;
    }

    public static void refresh(CinemaProgram cinemaProgram) {
        // The params map is created on demand so addPublicParam and the offset lookup both have a
        // map to read.
        if (null == cinemaProgram.videoParams) cinemaProgram.videoParams = new HashMap<>();
        addPublicParam(cinemaProgram.videoParams);
        addStartOffsetInVod(cinemaProgram);
    }

    /**
     * Callers must supply a non-null videoParams, which refresh guarantees. The offset is looked
     * up by url, and a negative value is clamped to 0 (so -1 becomes 0). The recorder is cleared
     * right after the read.
     */
    public static void addStartOffsetInVod(CinemaProgram program) {
        boolean isVOD = They.areEquals(program.videoParams.get("media_type"), "0");
        if (isVOD) {
            int offset = CinemaRecorder.get(program.url);
            program.startOffset = offset < 0 ? 0 : offset;
            CinemaRecorder.clear();
        }
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    @Override
    public String toString() {
        // Global player settings from DataConfig are printed ahead of the program's own fields.
        return "default_ft='" + DataConfig.defaultFt + "', " +
                "h265_enable='" + DataConfig.h265_enabled + "', " +
                "CinemaProgram{" +
                "title='" + title + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", currentTime=" + currentTime +
                ", matchId='" + matchId + '\'' +
                ", id='" + id + '\'' +
                ", videoParams=" + videoParams +
                ", url='" + url + '\'' +
                ", vvid='" + vvid + '\'' +
                ", startOffset=" + startOffset +
                ", loop=" + loop +
                '}';
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }
}
