/*
 * Checks ActorUtil's static conversions between level-file and world coordinates for an area with
 * and without a start offset. It also checks the category and mask bits of ActorUtil's static
 * collision filters. ActorUtil.init runs once for the class, before any test.
 */
package com.taltavik.gameobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.taltavik.gameplay.Position;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level-file/world coordinate conversions and the collision filters.
 */
public class ActorUtilTest {

    @BeforeClass
    public static void init() {
        ActorUtil.init();
    }

    @Test
    public void theFirstAreaKeepsFileCoordinates() {
        GameContext area = new GameContext("levels/1", "level.txt", 1);
        // Area 1 is left without a start offset, and adjustX and adjustY return the file
        // coordinates unchanged.
        assertEquals(300f, ActorUtil.adjustX(300f, area), 0f);
        assertEquals(650f, ActorUtil.adjustY(650f, area), 0f);
    }

    @Test
    public void aStreamedAreaIsShiftedAndConvertedBack() {
        GameContext area = new GameContext("levels/2", "level.txt", 2);
        // With this offset, x goes 300 + 3840 = 4140 and y goes 650 + (-200) = 450, the offset
        // being added on both axes; convertX and convertY take it off again.
        area.startOffset = new Position(3840f, -200f);
        float x = ActorUtil.adjustX(300f, area);
        float y = ActorUtil.adjustY(650f, area);
        assertEquals(4140f, x, 0f);
        assertEquals(450f, y, 0f);
        assertEquals(300f, ActorUtil.convertX(x, area), 0f);
        assertEquals(650f, ActorUtil.convertY(y, area), 0f);
    }

    @Test
    public void thePlayerHitsGroundAndFreeBodiesButNotHisPets() {
        short player = ActorUtil.playerFilter.categoryBits;
        // Box2D lets two fixtures collide only when each one's mask includes the other's category,
        // so a zero AND on either side rules the pair out.
        assertEquals(0, ActorUtil.playerFilter.maskBits & ActorUtil.laserFilter.categoryBits);
        assertNotEquals(0, ActorUtil.playerFilter.maskBits & ActorUtil.terrainFilter.categoryBits);
        assertNotEquals(0, ActorUtil.terrainFilter.maskBits & player);
        // probes treat ground and free bodies as solid, never the player
        assertNotEquals(0, ActorUtil.solidFilter.maskBits & ActorUtil.terrainFilter.categoryBits);
        assertEquals(0, ActorUtil.solidFilter.maskBits & player);
        // a summoned snail carries the player, an unsummoned one does not
        assertNotEquals(0, ActorUtil.summonedFilter.maskBits & player);
        assertEquals(0, ActorUtil.laserFilter.maskBits & player);
    }
}
