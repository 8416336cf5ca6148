// Stand-in for PictureSelector 2.x: the image engine handed to the picker (the app's GlideEngine).
// The system picker used here draws its own thumbnails, so the engine is only carried.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
