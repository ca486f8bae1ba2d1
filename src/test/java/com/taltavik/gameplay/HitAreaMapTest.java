/*
 * Builds a one-bone skeleton in code with two rectangular bounding boxes and checks HitAreaMap's
 * point tests against them. The map keeps the box corners it last computed. After the skeleton
 * moves, it answers from the old place until update is called.
 */
package com.taltavik.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * The promo animation is touched only inside its bounding boxes, and a touch on "boundingbox2"
 * is told apart by the box's name; the boxes follow the skeleton after update.
 */
public class HitAreaMapTest {

    /**
     * Box 1 spans x 0 to 100 and y 0 to 50, and box 2 spans x 200 to 260 and y 0 to 40. Both hang
     * on the root bone at the origin, so their world corners equal these local ones.
     */
    private static Skeleton skeleton() {
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        Skin skin = new Skin("default");
        String[] names = {"boundingbox1", "boundingbox2"};
        float[][] boxes = {{0, 0, 100, 0, 100, 50, 0, 50}, {200, 0, 260, 0, 260, 40, 200, 40}};
        for (int i = 0; i < names.length; i++) {
            SlotData slot = new SlotData(i, names[i], root);
            // Slot, skin entry and attachment share one name, so each slot shows its box and
            // getBoxNameAt can report that name.
            slot.setAttachmentName(names[i]);
            data.getSlots().add(slot);
            BoundingBoxAttachment box = new BoundingBoxAttachment(names[i]);
            box.setVertices(boxes[i]);
            // Eight floats hold four x, y corners.
            box.setWorldVerticesLength(boxes[i].length);
            skin.addAttachment(i, names[i], box);
        }
        data.setDefaultSkin(skin);
        Skeleton skeleton = new Skeleton(data);
        // Bone world transforms must be computed before any box corner can be placed in world
        // space.
        skeleton.updateWorldTransform();
        return skeleton;
    }

    @Test
    public void touchesCountOnlyInsideTheBoxes() {
        HitAreaMap map = new HitAreaMap(skeleton());
        assertTrue(map.contains(50, 25));
        assertTrue(map.contains(230, 20));
        // x 150 lies in the gap between the boxes, and y 60 is above box 1's height of 50.
        assertFalse(map.contains(150, 25));
        assertFalse(map.contains(50, 60));
    }

    @Test
    public void boxNameAtAPointOrNothing() {
        HitAreaMap map = new HitAreaMap(skeleton());
        assertEquals("boundingbox2", map.getBoxNameAt(230, 20));
        assertEquals("boundingbox1", map.getBoxNameAt(10, 10));
        // A point in neither box yields the empty string rather than null.
        assertEquals("", map.getBoxNameAt(150, 25));
    }

    @Test
    public void boxesFollowTheSkeletonAfterUpdate() {
        Skeleton skeleton = skeleton();
        HitAreaMap map = new HitAreaMap(skeleton);
        skeleton.setPosition(1000, 0);
        skeleton.updateWorldTransform();
        // The map still holds the corners from construction, so the old spot counts until update;
        // afterwards box 1 sits at x 1000 to 1100.
        assertTrue(map.contains(50, 25));
        map.update();
        assertFalse(map.contains(50, 25));
        assertTrue(map.contains(1050, 25));
    }
}
