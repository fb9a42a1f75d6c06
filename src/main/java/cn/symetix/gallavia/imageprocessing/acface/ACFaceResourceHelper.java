package cn.symetix.gallavia.imageprocessing.acface;

import java.io.File;

/**
 * Tells what a downloaded face resource package holds and makes its filter: a FaceU sticker
 * (faceu config), a face shape setting (faceshape config), or both.
 */
public class ACFaceResourceHelper {
    static final String FACEU_CONFIG = "faceu.json";
    static final String FACESHAPE_CONFIG = "faceshape.json";

    public enum FaceResourceType {
        None, FaceU, FaceShape, FaceU_FaceShape
    }

    public FaceResourceType parseType(String path) {
        if (path == null) {
            return FaceResourceType.None;
        }
        File dir = new File(path);
        boolean faceu = new File(dir, FACEU_CONFIG).isFile();
        boolean shape = new File(dir, FACESHAPE_CONFIG).isFile();
        if (faceu && shape) {
            return FaceResourceType.FaceU_FaceShape;
        }
        if (shape) {
            return FaceResourceType.FaceShape;
        }
        return faceu ? FaceResourceType.FaceU : FaceResourceType.None;
    }

    /** The app's face shaping with no package. */
    public ACFaceShapeFilter createFilterForFaceShape() {
        return new ACFaceShapeFilter();
    }

    /** The face shaping of a package (ac: tracked by the app's own face tracking, the only one here). */
    public FaceShapeFilter createFilterByPath(String path, boolean ac) {
        return new FaceShapeFilter(path);
    }
}
