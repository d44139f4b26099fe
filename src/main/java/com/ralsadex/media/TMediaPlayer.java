/*
 * Extends MMediaPlayer so that internal and external subtitles are chosen through one track index,
 * and reads player metadata to report codec details. setDataSource records the media path.
 * getAllSubtitleTrackInfo then counts the internal tracks from the base class and scans the
 * media's directory for matching subtitle files, keeping both counts and the file list in fields.
 * setSubtitleTrack reads that saved state, so it should follow getAllSubtitleTrackInfo for its
 * counts to match the current source. The audio, video and Dolby queries read Metadata from the
 * base player and turn codec names into integer codes.
 */
package com.ralsadex.media;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.a.a.a.a.a.a_2;

import java.io.File;
import java.io.IOException;

public class TMediaPlayer extends MMediaPlayer {

    private static final int KEY_PARAMETER_DEMUX_RESET = 2000;
    private static final int KEY_PARAMETER_SET_SEAMLESS_MODE = 2001;
    private static final int KEY_PARAMETER_DATASOURCE_SWITCH = 2002;
    private static final int KEY_PARAMETER_PAYLOAD_SHOT = 2003;
    private static final int KEY_PARAMETER_SWITCH_TO_PUSH_DATA_MODE = 2004;
    private static final int KEY_PARAMETER_CHANGE_PROGRAM = 2005;
    private static final int KEY_PARAMETER_MEDIA_CREATE_THUMBNAIL_MODE = 2006;

    private static final int MEDIA_INFO_SUBTITLE_UPDATA = 1000;
    public static final int INTPUT_SOURCE_KTV = 3;
    public static final int SOURCE_PREMIXER_KTV_MIC_IN = 0;
    public static final int SOURCE_PREMIXER_KTV_MP3_IN = 1;
    private static final String TAG = "TMediaPlayer";

    private static final native void native_init();

    private int mDataSourcePlayerType = 0;
    private int mDataSourceContentType = 0;
    private int mDataSourceVideoCodec = 0;
    private int mDataSourceAudioCodec = 0;
    private int mDataSourceMediaFormat = 0;
    private int mDataSourceAppType = 0;
    private int mStreamNum = 1;
    /**
     * External subtitle files found next to the media file; getExterSubNum refreshes this list,
     * and setSubtitleTrack indexes it after subtracting the internal count.
     */
    private File[] mExSubtiesPath;
    private Rect m_rect;
    private int mEnable = 0;
    private int mTextEncoding = 1000;
    private int mTextColor = 0;
    private int mFontSize = 16;
    /**
     * Media path saved by setDataSource; getExterSubNum uses it to find subtitle files beside the
     * media, and it stays null until a path source is set.
     */
    private String mPath = null;
    /**
     * Subtitle counts saved by getAllSubtitleTrackInfo; setSubtitleTrack uses the internal count
     * to split its combined index.
     */
    private int mSubTitleInternNum = 0;
    private int mSubTitleExtNum = 0;
    private Surface mSurface = null;
    private SurfaceHolder mSurfaceHolder = null;
    private int mNaticeSubtitleSurfaceTexture;
    private SurfaceHolder mSubtitleSurfaceHolder;
    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(listener);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The frame rectangle is read from the holder before delegating, so a null holder fails
        // here, before the base class sees it.
        mSurfaceHolder = holder;
        m_rect = mSurfaceHolder.getSurfaceFrame();
        super.setDisplay(holder);
        // Runs after the base setDisplay and passes the current mSurface field as the subtitle
        // surface.
        super._setSubtitleSurface(mSurface);
    }

    @Override
    public void setSubtitleDisplay(SurfaceHolder holder) {
        Log.i(TAG, "setSubtitleDisplay out");
        super.setSubtitleDisplay(holder);
        Log.i(TAG, "setSubtitleDisplay out");
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // The path is stored before delegating, so it is kept even if the base call throws.
        mPath = path;
        Log.i(TAG, "setDataSource = " + mPath);
        super.setDataSource(path);
    }

    public AudioTrackInfo getAudioTrackInfo() {
        // Stays 0 when the metadata is missing, lacks the key, or reading it throws, so in those
        // cases the track info is set up with zero tracks.
        int infonum = 0;
        try {
            // Metadata is requested with both flags true here, whereas the video and Dolby queries
            // pass false, false.
            Metadata meta = super.getMetadata(true, true);
            // key 35 holds the track count
            if (meta != null && meta.has(35)) {
                infonum = meta.getInt(35);
            }
        } catch (Exception e) {
            a_2.a(e);
        }

        // The no-argument form always asks the base class for non-external stream info, then
        // passes it this player and the count from metadata.
        AudioTrackInfo info = super.getAudioTrackInfo(false);
        info.initAudioTrackInfo(this, infonum);
        Log.i(TAG, "AudioTrack num =  " + infonum);
        return info;
    }

    @Override
    public AudioTrackInfo getAudioTrackInfo(boolean isExtStream) {
        int infonum = 0;
        try {
            Metadata meta = super.getMetadata(true, true);
            if (meta != null && meta.has(35)) {
                infonum = meta.getInt(35);
            }
        } catch (Exception e) {
            a_2.a(e);
        }
        // Same as the no-argument form, except that the caller's flag is passed through and no
        // count is logged.
        AudioTrackInfo info = super.getAudioTrackInfo(isExtStream);
        info.initAudioTrackInfo(this, infonum);
        return info;
    }

    @Override
    public SubtitleTrackInfo getAllSubtitleTrackInfo() {
        SubtitleTrackInfo info = super.getAllSubtitleTrackInfo();
        // The total passed to initSubtitleTrackInfo counts internal tracks first and external
        // files after them; for example, 2 internal tracks and 3 files give 5.
        mSubTitleInternNum = info.getAllInternalSubtitleCount();
        // getExterSubNum also rescans the directory and replaces mExSubtiesPath, so the file list
        // stays in step with the external count.
        mSubTitleExtNum = getExterSubNum();
        info.initSubtitleTrackInfo(this, mSubTitleInternNum + mSubTitleExtNum);
        Log.i(TAG, "SubtitleTrack InternNum =  " + mSubTitleInternNum);
        Log.i(TAG, "SubtitleTrack ExtNum =  " + mSubTitleExtNum);
        return info;
    }

    @Override
    public void setAudioTrack(int streamNum) {
        // Callers pass a 1-based number that is shifted to 0-based, so 1 selects base track 0, and
        // 0 or any negative value is ignored.
        streamNum--;
        Log.i(TAG, "setAudioTrack  =  " + streamNum);
        if (streamNum >= 0) {
            super.setAudioTrack(streamNum);
        }
    }

    @Override
    public void setSubtitleTrack(int streamNum) {
        Log.i(TAG, "setSubtitleTrack  =  " + streamNum);
        // Converts the 1-based combined index to 0-based; values below the internal count pick an
        // internal track, and the rest pick an external file.
        streamNum--;
        if (mSubTitleInternNum > 0) {
            Log.i(TAG, "setSubtitleTrack:  have internal subtitle");
            if (streamNum < mSubTitleInternNum) {
                Log.i(TAG, "setSubtitleTrack:  set internal subtite");
                // Each switch turns subtitles off and then on again before selecting the new
                // track.
                super.offSubtitleTrack();
                super.onSubtitleTrack();
                super.setSubtitleTrack(streamNum);
            } else {
                Log.i(TAG, "setSubtitleTrack:  set external subtite");
                // Example: with 2 internal tracks and three files, caller value 4 becomes 3, then
                // 3 - 2 = 1, which selects mExSubtiesPath[1].
                streamNum = streamNum - mSubTitleInternNum;
                // If there is no file list, or the index is past its end, the current subtitle is
                // left unchanged.
                if (mExSubtiesPath != null && mExSubtiesPath.length > streamNum) {
                    String path = mExSubtiesPath[streamNum].getAbsolutePath();
                    super.offSubtitleTrack();
                    super.onSubtitleTrack();
                    super.setSubtitleDataSource(path);
                    Log.i(TAG, "setSubtitleDataSource " + path);
                }
            }
        } else {
            Log.i(TAG, "setSubtitleTrack:  have external subtitle");
            // With no internal tracks, the 0-based index addresses the file list directly.
            if (mExSubtiesPath != null && mExSubtiesPath.length > streamNum) {
                String path = mExSubtiesPath[streamNum].getAbsolutePath();
                super.offSubtitleTrack();
                super.onSubtitleTrack();
                super.setSubtitleDataSource(path);
                Log.i(TAG, "setSubtitleDataSource " + path);
            }
        }

    }

    @Override
    public void setSubtitleDataSource(String path) {
        super.setSubtitleDataSource(path);
    }

    @Override
    public void onSubtitleTrack() {
        super.onSubtitleTrack();

    }

    @Override
    public void offSubtitleTrack() {
        super.offSubtitleTrack();
    }

    private void updateSubtitleSurfaceScreenOn() {
        // Clears keep-screen-on on the subtitle holder, and does nothing when no holder is set.
        if (mSubtitleSurfaceHolder != null) {
            mSubtitleSurfaceHolder.setKeepScreenOn(false);
        }
    }

    private File[] getExtSubPath(String path) {
        if (path == null) {
            return null;
        }
        String subtitlePrefix;
        // For /mnt/usb/movie.mkv the prefix is movie, taken between the last slash and the last
        // dot, and the directory is /mnt/usb.
        int movie_begin = path.lastIndexOf("/") + 1;
        int movie_path = path.lastIndexOf(".");
        subtitlePrefix = path.substring(movie_begin, movie_path);

        final String subtitleDir;
        movie_path = path.lastIndexOf("/");
        subtitleDir = path.substring(0, movie_path);
        File tempFile;
        tempFile = new File(subtitleDir);
        File[] subties;

        // Returns null instead of an empty array when the directory is missing, listing fails, or
        // no file passes the filter, so callers need only a null check.
        if (!tempFile.exists() || !tempFile.isDirectory())
            return null;
        // VideoExtSubtitleFilter is given the base name, so only files it accepts for that prefix
        // are listed.
        subties = tempFile.listFiles(new VideoExtSubtitleFilter(subtitlePrefix));
        if (subties == null)
            return null;
        for (int i = 0; i < subties.length; i++) {
            Log.i(TAG, "getExtSubPath = " + subties[i].getAbsolutePath());
        }
        if (subties.length <= 0)
            return null;
        return subties;
    }

    private int getExterSubNum() {
        Log.i(TAG, "getExterSubNum mPath = " + mPath);
        int subTitleExtNum = 0;
        // Sources starting with http or rtsp are not scanned; in that case mExSubtiesPath keeps
        // its previous value while the count returned is 0.
        if (mPath != null && !mPath.startsWith("http") && !mPath.startsWith("rtsp")) {
            mExSubtiesPath = getExtSubPath(mPath);
            Log.i(TAG, "getExterSubNum mExSubtiesPath = " + mExSubtiesPath);
            if (mExSubtiesPath != null && mExSubtiesPath.length > 0) {
                subTitleExtNum += mExSubtiesPath.length;
            }
        }
        Log.i(TAG, "getExterSubNum = " + subTitleExtNum);
        return subTitleExtNum;
    }

    public void _setPlaySeamless(boolean mode) {
        Log.i(TAG, "---_setPlaySeamless---");
    }

    public boolean openTTvSoundManager() {
        return true;// do nothing;
    }

    private void closeTTvSoundManager() {
        // do nothing
    }

    public boolean setMicrophoneMute(boolean muteOnOff) {
        return false;// do nothing
    }

    public boolean setInputLevel(int inputLevel, int type) {
        boolean ret = false;
        return ret;
    }

    public int getInputLevel(int type) {
        int inputGainIndex = 0;
        return inputGainIndex;
    }

    public int getAudioTrackNs() {
        return 0;
    }

    public boolean setInputSource(int inputInterface) {
        boolean ret = false;
        return ret;
    }

    /**
     * Returns the array from tclGetVideoInfo_2 after logging each entry; the loop bound of 9
     * matches that method's fixed array length.
     */
    public int[] tclGetVideoInfo() {
        Log.i(TAG, "tclGetVideoInfo data in ");
        int[] ret = tclGetVideoInfo_2();
        for (int i = 0; i < 9; i++) {
            Log.i(TAG, "tclGetVideoInfo->data[" + i + "]:" + ret[i]);
        }
        return ret;
    }

    private int[] tclGetVideoInfo_2() {
        // Every slot starts at 0; only index 2 (codec code), 5 (width) and 6 (height) are filled,
        // and only when metadata is present.
        int[] data = new int[9];

        for (int i = 0; i < 9; i++) {
            data[i] = 0;
        }

        try {
            String video_codec = null;
            Metadata metadata = super.getMetadata(false, false);

            if (metadata != null) {
                Log.i(TAG, "getVideoInfo Metadata != null");
                // key 27 holds the video codec name
                video_codec = metadata.getString(27);
                Log.i(TAG, "getVideoInfo Metadata video_codec" + video_codec);

                // Names are matched exactly and case-sensitively; HEVC, for example, gives 17, and
                // any name not listed maps to 100.
                if (video_codec.equals("MPEG 4"))
                    data[2] = 2;
                else if (video_codec.equals("DIVX"))
                    data[2] = 4;
                else if (video_codec.equals("motion JPG"))
                    data[2] = 3;
                else if (video_codec.equals("H263"))
                    data[2] = 7;
                else if (video_codec.equals("H264"))
                    data[2] = 6;
                else if (video_codec.equals("RealVideo"))
                    data[2] = 5;
                else if (video_codec.equals("MPEG 1/2"))
                    data[2] = 1;
                else if (video_codec.equals("VC1"))
                    data[2] = 8;
                else if (video_codec.equals("Audio Video Standard"))
                    data[2] = 11;
                else if (video_codec.equals("VP6"))
                    data[2] = 9;
                else if (video_codec.equals("VP8"))
                    data[2] = 10;
                else if (video_codec.equals("FLV"))
                    data[2] = 15;
                else if (video_codec.equals("MVC"))
                    data[2] = 16;
                else if (video_codec.equals("HEVC"))
                    data[2] = 17;
                else
                    data[2] = 100;

                data[5] = super.getVideoWidth();
                data[6] = super.getVideoHeight();
            } else {
                Log.i(TAG, "getVideoInfo Metadata == null");
            }

        } catch (IllegalStateException e) {
            Log.i(TAG, "getVideoInfo Metadata IllegalStateException");
            a_2.a(e);
        }

        return data;
    }

    /**
     * Metadata is read without a try block, so unlike tclGetVideoInfo_2, any exception from
     * getMetadata reaches the caller.
     */
    public int checkCurrentStreamIsDolby() {
        int tempaudio_Codec = 0;
        String audio_codec = null;
        Metadata metadata = super.getMetadata(false, false);

        // key 26 holds the audio codec name
        if (metadata != null && metadata.has(26)) {
            audio_codec = metadata.getString(26);
            Log.i(TAG, "getVideoInfo Metadata audio_codec" + audio_codec);
        } else {
            Log.e(TAG, "getAudioCodecType getMetadata return null!!");
        }

        // Returns 1 for AC3, 2 for EAC3, 3 for DTS, and 0 for anything else, including missing
        // metadata or a missing key.
        if (audio_codec != null && audio_codec.equals("AC3"))
            tempaudio_Codec = 1;
        else if (audio_codec != null && audio_codec.equals("EAC3"))
            tempaudio_Codec = 2;
        else if (audio_codec != null && audio_codec.equals("DTS"))
            tempaudio_Codec = 3;
        return tempaudio_Codec;
    }
}
