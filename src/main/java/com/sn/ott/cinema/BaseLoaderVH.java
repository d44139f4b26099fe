/*
 * RecyclerView holder base that binds a model and drives a cursor Loader keyed by the subclass's
 * loader id. Binding stores the model and position, then starts the loader through the
 * LoaderManager it was given, with the holder itself as the callbacks. Subclasses register their
 * image views so that recycling and detaching can pass each one to i.a.
 */
package com.sn.ott.cinema;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.i;
import com.sn.ott.cinema.model.BaseModel;

import java.util.List;

public abstract class BaseLoaderVH<T extends BaseModel> extends RecyclerView.ViewHolder implements LoaderManager.LoaderCallbacks<Cursor> {
    protected Context mContext;
    protected LoaderManager mLoaderManager;
    protected T mModel;
    protected int mPosition;
    private ImageView[] imageViews;

    public BaseLoaderVH(Context context, @NonNull View itemView,LoaderManager loaderManager) {
        super(itemView);
        mContext=context;
        mLoaderManager = loaderManager;
    }

    public abstract int getLoaderId();

    /**
     * Skipped when the id is 0 or no model is bound. An unknown id gets initLoader; a known one is
     * restarted so the query reruns for the newly bound model instead of returning the old result.
     * The manager keys loaders by id, so holders returning the same id share one loader.
     */
    protected void startLoader(){
        if(getLoaderId()!=0 && mModel!=null) {
            Loader loader = mLoaderManager.getLoader(getLoaderId());
            if (loader == null) {
                mLoaderManager.initLoader(getLoaderId(), null, this);
            } else {
                mLoaderManager.restartLoader(getLoaderId(), null, this);
            }
        }
    }

    public void changeLoadManager(LoaderManager loaderManager){
        mLoaderManager = loaderManager;
    }

    /**
     * onRestoreView runs before mModel is replaced, so subclasses still see the outgoing model; it
     * is skipped on the holder's first bind.
     */
    public void onBind(int position, T model){
        if(mModel!=null){
            onRestoreView();
        }
        mModel=model;
        mPosition = position;
        startLoader();
    }

    /**
     * Keeps the current model and position and ignores the payloads; it only reruns the loader.
     */
    public void onBind(int position, T model,List payloads){
        startLoader();
    }

    protected void onRestoreView(){}

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Replaces any previously registered views rather than adding to them.
     */
    protected void addImageView(ImageView... imageViews){
        this.imageViews=imageViews;
    }

    public void onViewRecycled() {
        if(this.imageViews!=null){
            for (ImageView imageView : imageViews) {
                if(imageView!=null)
                    i.a(imageView);
            }
        }
    }

    public void onViewDetach(){
        if(this.imageViews!=null){
            for (ImageView imageView : imageViews) {
                if(imageView!=null)
                    i.a(imageView);
            }
        }
    }
}
