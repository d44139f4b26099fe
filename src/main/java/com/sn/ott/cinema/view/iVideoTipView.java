/*
 * Contract for tip panels, with normal, full-screen and hide callbacks; implementations may leave
 * them empty.
 */
package com.sn.ott.cinema.view;

public interface iVideoTipView {
    void normalStyle();

    void fullStyle();

    void hide();
}
