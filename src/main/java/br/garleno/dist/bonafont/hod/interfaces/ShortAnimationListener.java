/*
 * Animation.AnimationListener adapter with empty start and repeat handlers, so subclasses
 * implement only onAnimationEnd, which stays abstract.
 */
package br.garleno.dist.bonafont.hod.interfaces;

import android.view.animation.Animation;

public abstract class ShortAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
