package live.wallpaper.video;

import org.rajawali3d.materials.Material;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.scene.Scene;

/**
 * Planes for the video renderers. They are seen through a Camera2D, so a scale of 1 spans the
 * whole view in x and in y.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /** A unit plane with a texture-only material, added to the scene; transparent ones blend. */
    public static Plane createPlane(Scene scene, String name, boolean transparent) {
        // Unit size with one segment each way; the scale from computeScale sizes it.
        Plane plane = new Plane(1f, 1f, 1, 1);
        Material material = new Material();
        // Zero color influence leaves only the texture visible.
        material.setColorInfluence(0);
        plane.setMaterial(material);
        plane.setName(name);
        plane.setTransparent(transparent);
        scene.addChild(plane);
        return plane;
    }

    /**
     * The x and y scale of a plane that shows media of mediaAspect (width / height) in a view of
     * viewAspect: whole inside the view when fit, else covering it.
     */
    public static double[] computeScale(double mediaAspect, double viewAspect, boolean fit) {
        // Media of 1.78 in a view of 0.5625: fit gives {1, 0.316}, cover gives {3.16, 1}.
        if ((mediaAspect > viewAspect) == fit) {
            return new double[]{1d, viewAspect / mediaAspect};
        }
        return new double[]{mediaAspect / viewAspect, 1d};
    }
}
