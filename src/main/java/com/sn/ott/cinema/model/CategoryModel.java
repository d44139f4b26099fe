/*
 * Holds one carousel channel (a category) and builds it either from a database Cursor row or from
 * a CarouselResult response. The response path reads only the first carousel link. It turns each
 * channel into a CategoryModel plus its ProgramModels, and stamps every program with the channel's
 * id, title, shifted rank, a per-channel sequence id and the backup program. All categories and
 * one flattened program list come back together in a Pair. equals treats two categories as the
 * same when their id, backup program id and title match.
 */
package com.sn.ott.cinema.model;

import android.database.Cursor;
import android.util.Pair;

import com.sn.ott.cinema.result.CarouselResult;
import com.sn.ott.cinema.utils.It;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel implements BaseModel {
    private String id;
    private int rank;
    private String title;
    private String backupProgramId;
    private String backupProgramTitle;
    private String programTitle;
    private int programId;

    /**
     * Id of the carousel link the category came from; every category built in one
     * from(CarouselResult) call shares it.
     */
    private String carouselId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBackupProgramId() {
        return backupProgramId;
    }

    public void setBackupProgramId(String backupProgramId) {
        this.backupProgramId = backupProgramId;
    }

    public String getBackupProgramTitle() {
        return backupProgramTitle;
    }

    public void setBackupProgramTitle(String backupProgramTitle) {
        this.backupProgramTitle = backupProgramTitle;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public String getCarouselId() {
        return carouselId;
    }

    public void setCarouselId(String carouselId) {
        this.carouselId = carouselId;
    }

    public static CategoryModel from(Cursor cursor) {
        CategoryModel model = new CategoryModel();
        // Columns are looked up by name, so they must match the table schema, and the cursor must
        // already sit on a row. programId is not read here and keeps its default of 0.
        model.setId(cursor.getString(cursor.getColumnIndex("id")));
        model.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        model.setBackupProgramId(cursor.getString(cursor.getColumnIndex("backup_id")));
        model.setBackupProgramTitle(cursor.getString(cursor.getColumnIndex("backup_title")));
        model.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        model.setProgramTitle(cursor.getString(cursor.getColumnIndex("program_title")));
        model.setCarouselId(cursor.getString(cursor.getColumnIndex("carousel_id")));
        return model;
    }

    /**
     * Returns null when the result, its responseData or its link list is missing or empty, or when
     * the first link has no channels. Otherwise it returns a Pair, and links after the first are
     * ignored. Example: two channels with 3 and 2 programs give 2 categories and a program list of
     * 5, in channel order.
     */
    public static Pair<List<CategoryModel>, List<ProgramModel>> from(CarouselResult result) {
        Pair<List<CategoryModel>, List<ProgramModel>> value = null;
        if (null != result && null != result.responseData && !It.isEmpty(result.responseData.cataLinkCarousels)) {
            CarouselResult.CarouselLink cataLinkCarousels = result.responseData.cataLinkCarousels.get(0);
            if (!It.isEmpty(cataLinkCarousels.carousels)) {
                String carouselId = cataLinkCarousels.id;
                List<CategoryModel> modelList = new ArrayList<>();
                List<ProgramModel> programModelList = new ArrayList<>();
                for (CarouselResult.Channel carousel : cataLinkCarousels.carousels) {
                    Pair<CategoryModel, List<ProgramModel>> channelValue = from(carousel, carouselId);
                    // A null entry in the channel list converts to null and is skipped, so no null
                    // reaches either list.
                    if (null != channelValue) {
                        CategoryModel model = channelValue.first;
                        List<ProgramModel> programModels = channelValue.second;
                        modelList.add(model);
                        programModelList.addAll(programModels);
                    }
                }
                value = new Pair<>(modelList, programModelList);
            }
        }
        return value;
    }

    /**
     * The stored rank is the response rank minus one (rank 1 becomes 0), and that shifted value is
     * also copied into each program's categoryRank.
     */
    private static Pair<CategoryModel, List<ProgramModel>> from(CarouselResult.Channel carousel, String carouselId) {
        Pair<CategoryModel, List<ProgramModel>> value = null;
        if (null == carousel) return null;
        CategoryModel model = new CategoryModel();
        List<ProgramModel> modelList = new ArrayList<>();
        model.setRank(carousel.rank - 1);
        model.setId(carousel.id);
        model.setTitle(carousel.title);
        model.setCarouselId(carouselId);
        CarouselResult.BackUpProgram backupProgram = carousel.backupProgram;
        // A channel without a backup program leaves the category's and programs' backup fields
        // null.
        if (null != carousel.backupProgram) {
            model.setBackupProgramId(carousel.backupProgram.id);
            model.setBackupProgramTitle(carousel.backupProgram.title);
        }
        // With no programs the method returns a new empty list, so the caller's addAll adds
        // nothing.
        if (It.isNotEmpty(carousel.programs)) {
            int id = 0;
            // The program objects from the response are changed in place, and the returned list is
            // that same carousel.programs list. Sequence ids restart at 0 for each channel, so 3
            // programs get 0, 1 and 2, and the ids are unique only within a channel.
            for (ProgramModel programModel : carousel.programs) {
                programModel.setCategoryId(model.getId());
                programModel.setCategoryTitle(model.getTitle());
                programModel.setCategoryRank(model.getRank());
                programModel.setId(id++);
                if (null != backupProgram) {
                    programModel.setBackupProgramId(backupProgram.id);
                    programModel.setBackupProgramTitle(backupProgram.title);
                }
            }
            modelList = carousel.programs;
        }
        value = new Pair<>(model, modelList);
        return value;
    }

    @Override
    public String toString() {
        return "CategoryModel{" +
                "id='" + id + '\'' +
                ", rank=" + rank +
                ", title='" + title + '\'' +
                ", backupProgramId='" + backupProgramId + '\'' +
                ", backupProgramTitle='" + backupProgramTitle + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", programId=" + programId +
                ", carouselId='" + carouselId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a CategoryModel falls back to Object identity through
        // super.equals.
        if (null != obj && obj instanceof CategoryModel) {
            return (this.getId().equals(((CategoryModel) obj).getId()) &&
                    this.getBackupProgramId().equals(((CategoryModel) obj).getBackupProgramId()) &&
                    this.getTitle().equals(((CategoryModel) obj).getTitle()));
        }
        return super.equals(obj);
    }
}
