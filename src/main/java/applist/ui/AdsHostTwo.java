/*
 * Inherits the whole Pictures page. It changes only the root folder, the video flag that turns on
 * play badges and video placeholders, and which static field register() fills.
 */
package applist.ui;

import smart.calculator.gallerylock.GalleryUtils;

/**
 * The Videos page of the vault home: the albums under <vault>/Videos1769.
 */
public class AdsHostTwo extends AdsHostOne {

    public static AdsHostTwo instance;

    @Override
    protected String albumRoot() {
        return GalleryUtils.vaultPath + "/Videos1769";
    }

    @Override
    protected boolean videoPage() {
        return true;
    }

    @Override
    protected void register() {
        instance = this;
    }
}
