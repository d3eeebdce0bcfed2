/*
 * Holds the intent keys, preference key, request codes, counts and remote frame address shared by
 * the app's activities and helpers.
 */
package com.mellavio.familyphotoframes;

public class MyConstants {

    public static final int TOTAL_FRAME_IN_DRAWABLE = 6;

    /**
     * Intent extra keys under which SelectImageActivity passes the chosen image URI, and whether
     * it came from the camera, to MainActivity.
     */
    public static final String SELECTED_IMAGE_URI_KEY = "SELECTED_IMAGE_URI_KEY";
    public static final String SELECTED_IMAGE_FROM_CAMERA_KEY = "SELECTED_IMAGE_FROM_CAMERA_KEY";
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_TEXT = 3;
    public static final int FRAME_PICKER_REQUEST_CODE = 700;
    public static final String SELECTED_FRAME_KEY = "SELECTED_FRAME_KEY";
    public static final String FRAME_NUMBER_KEY = "FRAME_NUMBER_KEY";
    public static final String TEXT_BITMAP_KEY = "TEXT_BITMAP_KEY";
    /**
     * Prefix for downloaded frames. Callers append the frame number and ".png", so frame 7 becomes
     * this prefix followed by "7.png".
     */
    public static final String FRAME_ADDRESS = "https://frames.example/data/PhotoFrames/FamilyPhotoFrames/frame_";
    public static final int[] locations = {0, 1, 2, 1, 1, 1, 1, 1, 1, 1, 2, 0, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static final int TOTAL_STICKERS = 140;
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE = 2001;
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write = 2002;

    /**
     * Unlike the rest, these two are mutable and stay 0 until some code assigns them.
     */
    public static int FRAMES_GRID_ITEM_WIDTH = 0;
    public static int FRAME_GRID_COLUMNS = 0;

    public static final int DAYS_UNTIL_PROMPT = 2;
    public static final int LAUNCHES_UNTIL_PROMPT = 7;
}
