// Stand-in for MultiPicker's ImagePickerCallback (Java, so Kotlin callers may use nullable or non-null types).
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import java.util.List;

public interface ImagePickerCallback {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
