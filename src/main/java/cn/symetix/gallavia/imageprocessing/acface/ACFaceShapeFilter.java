package cn.symetix.gallavia.imageprocessing.acface;

import java.util.EnumMap;
import java.util.Map;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * The app's face shaping of the camera image: cheek and jaw positions and the eye and chin shapes,
 * each at a level set by the beauty panel (0 = unchanged), driven by its face tracking; a face
 * resource package may bring its own setting (its path).
 */
public class ACFaceShapeFilter extends BasicFilter {

    public enum FacePositionType {
        Cheek, Jaw
    }

    public enum FaceShapeType {
        EYES, CHIN
    }

    private final Map<FacePositionType, Integer> mPositions = new EnumMap<>(FacePositionType.class);
    private final Map<FaceShapeType, Integer> mShapes = new EnumMap<>(FaceShapeType.class);
    protected final String mResourcePath;

    public ACFaceShapeFilter() {
        this(null);
    }

    public ACFaceShapeFilter(String resourcePath) {
        mResourcePath = resourcePath;
    }

    public void setFacePosition(FacePositionType type, int level) {
        mPositions.put(type, level);
    }

    public void setFaceShape(FaceShapeType type, int level) {
        mShapes.put(type, level);
    }
}
