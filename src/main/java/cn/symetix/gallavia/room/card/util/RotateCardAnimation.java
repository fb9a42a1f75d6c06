package cn.symetix.gallavia.room.card.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips a card about its vertical axis through the given centre. Half way (edge on) the card
 * turns to its other face: the direction changes and the listener swaps the picture.
 */
public class RotateCardAnimation extends Animation {

    public enum Direction {
        Front, Back
    }

    public interface DirectionChange {
        void onDirectionChange(Direction direction);
    }

    private final Camera camera = new Camera();
    private Direction direction = Direction.Front;
    private float centerX, centerY;
    private boolean reverse;
    private boolean turned;
    private DirectionChange directionChange;

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setDirectionChange(DirectionChange directionChange) {
        this.directionChange = directionChange;
    }

    /** Turn to the other face (the flip ends showing the face it didn't start on). */
    public void reverse() {
        reverse = true;
        turned = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        if (reverse && !turned && interpolatedTime >= 0.5f) {
            turned = true;
            direction = direction == Direction.Front ? Direction.Back : Direction.Front;
            if (directionChange != null) {
                directionChange.onDirectionChange(direction);
            }
        }
        // The second half shows the new face, turned the right way round.
        if (degrees > 90f) {
            degrees -= 180f;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
