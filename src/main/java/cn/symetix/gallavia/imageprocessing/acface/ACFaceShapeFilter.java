package cn.symetix.gallavia.imageprocessing.acface;

/** The app's own face shaping, driven by its face tracking (see FaceShapeFilter for the settings). */
public class ACFaceShapeFilter extends FaceShapeFilter {
    public ACFaceShapeFilter() {
        super();
    }

    public ACFaceShapeFilter(String resourcePath) {
        super(resourcePath);
    }
}
