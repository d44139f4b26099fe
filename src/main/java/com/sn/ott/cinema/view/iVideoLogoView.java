/*
 * Contract for logo overlays that relayout for normal or full-screen mode and can hide.
 */
package com.sn.ott.cinema.view;

public interface iVideoLogoView {
    void normalStyle();

    void fullStyle();

    void hide();
}
