/*
 * Caches assist rankings per competition in the rank_assists table through the content URI
 * returned by getContentUri, which the inherited delete, bulkInsert and loader calls all target.
 * Rows are written in one bulk insert, each stamped with the current time, and read back per
 * competition in rank order through a CursorLoader.
 */
package com.ixraren.tvsports.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.ixraren.tvsports.home.model.AssistsModel;
import com.ixraren.tvsports.provider.RankProvider;
import com.sn.ott.support.db.BaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class AssistsDatabase extends BaseDatabase {

    public AssistsDatabase(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return RankProvider.rankAssistsUri;
    }

    /**
     * Removes every row of one competition and returns the count. String.valueOf turns a null id
     * into the text "null" rather than throwing.
     */
    public int deleteByCompetitionId(String competitionId, boolean notify) {
        return delete(getContentUri(), "competition_id= ?" + (notify ? "BaseDatabase.NOTIFY" : ""),
                new String[]{String.valueOf(competitionId)});
    }

    /**
     * Converts each model and inserts the whole list in one bulkInsert, returning its count. An
     * empty list sends an empty array, and a null list throws.
     */
    public int insertAll(List<AssistsModel> list) {
        List<ContentValues> contentValues = new ArrayList<>();
        for (AssistsModel assistsModel : list) {
            contentValues.add(toContentValues(assistsModel));
        }
        return bulkInsert(contentValues.toArray(new ContentValues[contentValues.size()]));
    }

    /**
     * The sort string also carries "limit 4". Where the provider places it at the end of an ORDER
     * BY clause, only the four lowest ranks come back.
     */
    public CursorLoader loaderByCompetition(String competitionId) {
        return new CursorLoader(getContext(), getContentUri(), null,
                "competition_id=?", new String[]{String.valueOf(competitionId)},
                "rank ASC limit 4 ");
    }

    private ContentValues toContentValues(AssistsModel model) {
        ContentValues values = new ContentValues();
        values.put("team_id", model.getTeamId());
        values.put("team_logo", model.getTeamLogo());
        values.put("team_name", model.getTeamName());
        values.put("competition_id", model.getCompetitionId());
        values.put("assists", model.getAssists());
        values.put("player_id", model.getPlayerId());
        values.put("player_name", model.getPlayerName());
        values.put("player_logo", model.getPlayerLogo());
        values.put("rank", model.getRank());
        // Each row gets a timestamp taken as it is converted, so rows from one insertAll call may
        // differ by a few milliseconds.
        values.put("data_time", System.currentTimeMillis());
        return values;
    }
}
