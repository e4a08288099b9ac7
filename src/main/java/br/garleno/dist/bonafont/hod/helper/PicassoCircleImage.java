package br.garleno.dist.bonafont.hod.helper;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Crops the loaded image to a circle; the work is done by CropCircleTransformation.
 */
public class PicassoCircleImage extends CropCircleTransformation {
}
