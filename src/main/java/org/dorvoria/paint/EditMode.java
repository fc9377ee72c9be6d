package org.dorvoria.paint;

/**
 * The mode the application is in, from the UI perspective.
 */
enum EditMode {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
     */
    PAINT_MODE, SMUDGE_MODE, COLOR_PICKER_MODE, ERASER_MODE, PAN_MODE, FILL_MODE, CROP_MODE
}
