package cn.symetix.gallavia.imageprocessing.acface;

/** The face shaping that a face resource package brings (see ACFaceShapeFilter for the settings). */
public class FaceShapeFilter extends ACFaceShapeFilter {
    public FaceShapeFilter(String resourcePath) {
        super(resourcePath);
    }
}
