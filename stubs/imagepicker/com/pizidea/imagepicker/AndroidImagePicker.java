// Stand-in for the image picker library's AndroidImagePicker (com.pizidea.imagepicker), which no
// Maven registry serves. It holds the picker settings and the images chosen in ImagesGridActivity.
package com.pizidea.imagepicker;

import com.pizidea.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AndroidImagePicker {
    /** One image per pick; a tap on an image ends the pick. */
    public static final int SELECT_MODE_SINGLE = 0;
    /** Several images per pick, up to the select limit, confirmed with the done button. */
    public static final int SELECT_MODE_MULTI = 1;

    private static AndroidImagePicker instance;

    private int selectLimit = 9;
    private int selectMode = SELECT_MODE_MULTI;
    private boolean shouldShowCamera = true;
    private List<ImageItem> selectedImages = new ArrayList<>();

    public static AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    /** The images of the last finished pick. */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(List<ImageItem> images) {
        selectedImages = new ArrayList<>(images);
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setShouldShowCamera(boolean shouldShowCamera) {
        this.shouldShowCamera = shouldShowCamera;
    }

    public boolean isShouldShowCamera() {
        return shouldShowCamera;
    }
}
